package com.fenvezo.android.wordweb.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.data.AudioPlayer;
import app.data.WordEntry;
import app.data.WordFilterSettings;
import app.lib.common.core.ids.DimenIds;
import app.ids.IntegerIds;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.model.Suggestion;

import com.fenvezo.android.wordweb.activity.BaseActivity;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.ClipboardHelper;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.io.IOException;
import java.io.StringReader;

public abstract class DescriptionWebView extends WebView
{
  /**
   * Its visible area sets the popup width; no pronunciation popup is shown until this is set.
   */
  private View pronLayout;

  private BaseActivity activity;
  /**
   * The touch start point and time are recorded on ACTION_DOWN and compared on ACTION_UP to detect
   * swipes.
   */
  private float touchStartX;
  private float touchStartY;
  private long touchStartTime;
  /**
   * A saved scroll offset held until the next picture is drawn; 0 means none is pending.
   */
  private int pendingScrollY;

  /**
   * A sense button's label text is used as the sense id, so a button labelled "2" scrolls to the
   * element with id "sense2".
   */
  private final View.OnClickListener senseClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      Button button = (Button)view;
      String senseId = button.getText().toString();
      scrollToSense(senseId);
    }
  };

  public DescriptionWebView(BaseActivity ref)
  {
    super(ref);
    initWebView(ref);
  }

  private void initWebView(BaseActivity ref)
  {
    this.activity = ref;

    final WebSettings webSettings = getSettings();
    // JavaScript is needed for the scroll script in scrollToAnchor and for evaluateJavascript in
    // shareDefinitions.
    webSettings.setJavaScriptEnabled(true);

    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    setScrollbarFadingEnabled(true);

    setWebViewClient(new DescriptionWebViewClient());
  }

  private void showPronunciation(String pron)
  {
    if (pronLayout == null) return;

    // The link text is decoded before the subword lookup.
    pron = WordFilterSettings.urlDecode(pron);

    StringBuilder s = WordDatabase.getInstance().buildSubwordHtml(activity, pron);

    if (s != null)
    {
      String html = s.toString();
      // Nothing is shown when the database returns no HTML or only whitespace.
      if (html != null && !html.trim().equals(""))
      {
        Dialog dlg = new Dialog(activity);

        Rect frameRect = new Rect();
        this.pronLayout.getLocalVisibleRect(frameRect);

        // Uses the shorter side of the visible area, so a 1000 by 600 area gives 600 and a dialog
        // 480 pixels wide.
        int width = Math.min(frameRect.width(), frameRect.height());

        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(LayoutIds.dialog_pron);
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.getWindow().setLayout(width * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The screen behind the popup is not dimmed.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WebView webView = dlg.findViewById(ViewIds.pron_view);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.show();
      }
    }
  }

  protected void onPageLoaded()
  {
  }

  protected void onHorizontalSwipe(int offset)
  {
  }

  protected void onWordLinkClicked(String link)
  {
  }

  private class DescriptionWebViewClient extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Any URL containing "w:" takes this branch. The word is the text after the first "w:",
      // decoded, with non-breaking spaces turned into spaces. If the word is not found, a trailing
      // "'s" is dropped and then only the text after the first hyphen is kept: "well-being's"
      // becomes "well-being" and then "being". The hook is called only if a lookup succeeds.
      if (url.contains("w:"))
      {
        url = url.substring(url.indexOf("w:") + 2);
        url = WordFilterSettings.urlDecode(url).replaceAll("\u00A0", " ");
        boolean exists = WordDatabase.wordExists(url);
        if (!exists)
        {
          if (url.endsWith("'s"))
          {
            url = url.substring(0, url.length() - 2);
          }
          if (url.contains("-"))
          {
            url = url.substring(url.indexOf("-") + 1, url.length());
          }
          exists = WordDatabase.wordExists(url);
        }
        if (exists)
        {
          onWordLinkClicked(url);
        }
      }
      else if (url.contains("pron://"))
      {
        final String prefix = "pron://";
        final int startPos = url.indexOf(prefix) + prefix.length();
        url = url.substring(startPos);
        showPronunciation(url);
      }
      else if (url.contains("soundfile://"))
      {
        final String prefix = "soundfile://";
        final int startPos = url.indexOf(prefix) + prefix.length();
        url = url.substring(startPos);
        // The rest of the URL must be a decimal integer, which is passed to the player as the
        // offset.
        AudioPlayer.playFromOffset(activity, Integer.parseInt(url));
      }

      // This is not part of the else-if chain, so it is tested on the URL as the branches above
      // may have trimmed it.
      if (url.contains("lnk://"))
      {
        final String prefix = "lnk://";
        final int startPos = url.indexOf(prefix) + prefix.length();
        url = url.substring(startPos);
        // Link to a numbered line
        int senseId = Integer.parseInt(url);

        // Remembered so that displaySense can scroll to this line
        WordDatabase.pendingSenseId = senseId;

        WordDatabase db = WordDatabase.getInstance();
        String word = db.getSenseWord(senseId);
        onWordLinkClicked(word);
      }

      // Always returns true, so the WebView never loads any clicked URL itself.
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      onPageLoaded();
    }
  }

  private class PictureScrollListener implements PictureListener
  {
    @Override
    public void onNewPicture(WebView view, Picture picture)
    {
      // One shot: the scroll is applied on the first new picture, then the pending value is
      // cleared and the listener removed.
      if (pendingScrollY != 0)
      {
        scrollTo(0, pendingScrollY);
      }
      pendingScrollY = 0;
      setPictureListener(null);
    }
  }

  private void scrollToAnchor(String anchor)
  {
    // findPosY adds up offsetTop along the offsetParent chain, and the page then scrolls to that
    // y. The anchor is pasted inside a single-quoted string.
    final String script = "javascript:function findPosY(obj){var top=0;if(obj && obj.offsetParent){do {top += obj.offsetTop;} while (obj = obj.offsetParent);}return top};window.scrollTo(0,findPosY(document.getElementById('" + anchor + "')))";
    loadUrl(script);
  }

  private void scrollToSense(String sense)
  {
    scrollToAnchor("sense" + sense);
  }

  public void displaySense(Suggestion wordSuggestion, WordEntry selectedEntry)
  {
    // A scrollY of 0 means there is no saved position. In that case a pending numbered line is
    // scrolled to first: pendingSenseId 12 gives anchor "L12", and it is reset so this happens
    // only once.
    final int scrollY = wordSuggestion.getScrollY();
    if (scrollY == 0)
    {
      if (WordDatabase.pendingSenseId > 0)
      {
        scrollToAnchor("L" + WordDatabase.pendingSenseId);
        WordDatabase.pendingSenseId = 0;
      }

      // A selected entry scrolls to "sense" plus the id; otherwise a positive id is used as a bare
      // anchor such as "7". Both this and the line scroll above can run in one call.
      int senseId = WordDatabase.inflectedSenseId;
      if (selectedEntry.selected)
      {
        scrollToSense(String.valueOf(senseId));
      }
      else if (senseId > 0)
      {
        scrollToAnchor("" + senseId);
      }
    }
    else
    {
      // A saved position is applied once the new page has drawn.
      pendingScrollY = scrollY;
      setPictureListener(new PictureScrollListener());
    }
  }

  @SuppressLint("NewApi")
  public void shareDefinitions(final BaseActivity ref, final WordEntry entry, final boolean copyToClipboard)
  {
    // Below KitKat evaluateJavascript is unavailable and nothing is shared.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      evaluateJavascript("(function() { return document.body.innerText; })();", new ValueCallback<String>()
      {
        @Override
        public void onReceiveValue(String value)
        {
          final boolean showFull = true;
          // The script's result arrives JSON-encoded, so it is decoded as a string; a JSON null
          // skips sharing.
          JsonReader reader = new JsonReader(new StringReader(value));
          reader.setLenient(true);

          try
          {
            if (reader.peek() != JsonToken.NULL)
            {
              if (reader.peek() == JsonToken.STRING)
              {
                String txt = reader.nextString();
                if (txt != null)
                {
                  // The title is the page text up to the first U+21D0 arrow when that arrow
                  // appears past index 1; otherwise the whole text is kept.
                  int index = txt.indexOf("\u21d0");
                  if (index > 1)
                  {
                    txt = txt.substring(0, index);
                  }
                  String title = txt;

                  WordDatabase db = WordDatabase.getInstance();
                  // The shared body is rebuilt from the database entry rather than taken from the
                  // page.
                  StringBuilder body = db.buildDefinitionHtml(entry, showFull, ref);
                  ref.shareText(title, body.toString(), "Share definitions", copyToClipboard);
                }
              }
            }
          }
          catch (IOException e)
          {
            Toast.makeText(ref, "Failed to copy definition", Toast.LENGTH_SHORT).show();
          }
          finally
          {
            try
            {
              // The reader is closed whether or not decoding failed.
              reader.close();
            }
            catch (IOException e)
            {
            }
          }
        }
      });
    }
  }

  @Override
  protected void onCreateContextMenu(ContextMenu contextMenu)
  {
    super.onCreateContextMenu(contextMenu);
    WebView.HitTestResult result = getHitTestResult();
    int hitType = result.getType();
    // For link-like hits, the word after "w:" is decoded and copied to the clipboard the same way
    // word links are resolved, but without any lookup.
    if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE || hitType == WebView.HitTestResult.ANCHOR_TYPE || hitType == WebView.HitTestResult.UNKNOWN_TYPE)
    {
      final String url = result.getExtra();
      if (url != null)
      {
        final String part = "w:";
        int pos = url.indexOf(part);
        if (pos > -1)
        {
          String word = WordFilterSettings.urlDecode(url.substring(pos + part.length())).replaceAll("\u00A0", " ");
          ClipboardHelper.ClipboardAccess helper = ClipboardHelper.createClipboardAccess(activity);
          helper.setText(word);
          Toast.makeText(activity, "Copied \"" + word + "\" to clipboard", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // super runs first so normal WebView scrolling still works; swipes are checked only while the
    // view is clickable.
    final boolean consumed = super.onTouchEvent(event);
    final boolean clickable = isClickable();

    if (clickable)
    {
      switch (event.getAction())
      {
        case MotionEvent.ACTION_DOWN:
        {
          touchStartY = event.getY();
          touchStartX = event.getX();
          touchStartTime = event.getEventTime();
          break;
        }
        case MotionEvent.ACTION_UP:
        {
          float endY = event.getY();
          float endX = event.getX();
          long millisDiff = event.getEventTime() - touchStartTime;

          float delta = Math.abs(touchStartY - endY);
          float deltaX = Math.abs(touchStartX - endX);

          final int SWIPE_THRESHOLD_DP = 150;
          final float DELTA_THRESHOLD = AppUtils.dpToPx(activity, SWIPE_THRESHOLD_DP);
          final long MILLIS_THRESHOLD = 400L;

          // If 150 dp comes out as 300 px, a release 350 px to the right within 400 ms with 40 px
          // vertical movement calls onHorizontalSwipe(-1). The same move to the left calls
          // onHorizontalSwipe(1).
          if (deltaX > DELTA_THRESHOLD && millisDiff < MILLIS_THRESHOLD)
          {
            // A quick horizontal swipe with little vertical movement moves to the previous or next word
            if (delta < DELTA_THRESHOLD)
            {
              if (touchStartX < endX)
              {
                onHorizontalSwipe(-1);
              }
              else if (touchStartX > endX)
              {
                onHorizontalSwipe(1);
              }
            }
          }
          break;
        }
        default:
        {
          break;
        }
      }
    }

    // Returning true while clickable keeps the rest of the gesture's events coming to this view.
    return consumed || isClickable();
  }

  /**
   * @param layout The pronunciation layout container
   */
  public void setPronLayout(View layout)
  {
    pronLayout = layout;
  }

  /**
   * @param layout the "senses" column container
   */
  public void setSenseLabels(LinearLayout layout)
  {
    // The layout is always cleared; buttons are added only when there is more than one
    // part-of-speech label.
    layout.removeAllViews();

    if (WordDatabase.partOfSpeechLabels.size() > 1)
    {
      final Resources res = activity.getResources();

      for (String label : WordDatabase.partOfSpeechLabels)
      {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(res.getDimensionPixelSize(DimenIds.sense_labels_width), LinearLayout.LayoutParams.WRAP_CONTENT);
        Button button = new Button(activity);
        button.setText(Html.fromHtml(label));
        button.setBackgroundColor(Color.TRANSPARENT);

        // Light gray text is used on a dark background and dark gray otherwise.
        int color = WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.DARKBACKGROUND) ? Color.LTGRAY : Color.DKGRAY;
        button.setTextColor(color);
        button.setTextSize(res.getInteger(IntegerIds.sense_label_size));

        button.setPadding(5, 8, 4, 8);

        // Every button shares one listener, which reads the sense id from the button's text.
        button.setOnClickListener(senseClickListener);
        layout.addView(button, params);
      }
    }
  }
}
