/*
 * Shows the definition of one word in a web view and lets the user move back and forward through
 * words seen before. loadEntryInternal records a word in the recent history and starts a
 * WordLoadTask, which builds the HTML in the background and then swaps in a fresh ContentWebView.
 * The loading flag is set before each task and cleared when it ends, and navigation entry points
 * return early while it is set. Back history comes from the recent list and forward history from
 * RecentHistory's static stack; each entry's count holds a scroll position. A word may also come
 * from the clipboard, read at once below API 29 and on window focus from API 29.
 */
package com.fenvezo.android.wordweb.activity;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.PreferenceStore;
import app.data.WordEntry;
import app.data.WordFilterSettings;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.ViewIds;
import app.model.Suggestion;
import app.wordlist.store.RecentHistory;

import com.fenvezo.android.wordweb.activity.fragment.DescriptionWebView;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.util.List;

public class DescriptionActivity extends BaseActivity
        implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Runs buildDescriptionHtml off the main thread and renders the result on it; each load gets a
     * new instance from loadEntryInternal.
     */
    private class WordLoadTask extends AsyncTask<String, Void, Void> {
        private StringBuilder html = null;
        private String word;

        @Override
        protected Void doInBackground(final String... params) {
            word = params[0];
            // buildDescriptionHtml also sets currentWordEntry, so that field is written from the
            // background thread.
            html = buildDescriptionHtml(params[0]);
            return null;
        }

        /**
         * Any exception from dismiss is ignored, and the reference is cleared only when dismiss
         * succeeds.
         */
        private void dismissProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (final Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(final Void result) {

            // Clearing loading re-enables swipes, link clicks and menu navigation; removing
            // message 0 keeps the busy dialog from appearing after the load has ended.
            loading = false;
            handler.removeMessages(0);

            if (DescriptionActivity.this != null) {
                dismissProgress();
                // A new web view is created for every word instead of reusing the old one.
                resetWebView();

                webView.setEnabled(true);
                homeLayout.invalidate();

                // The asset base URL lets relative references in the generated HTML resolve
                // against the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/",
                        html.toString(), "text/html", "utf-8", null);

                webView.invalidate();

                lastWord = word;

                // Old sense labels are removed before the new view fills the layout again.
                if (senseLabelLayout != null) {
                    senseLabelLayout.removeAllViews();
                    webView.setSenseLabels(senseLabelLayout);
                }
                // Skipped when word is null; otherwise the finished word is stored in the
                // preference store.
                if (preferenceStore != null && word != null) {
                    preferenceStore.setLastDefinition(word);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A task already replaced by a newer load leaves that load's state alone.
            if (loadTask != this)
                return;
            // Cancelling also clears loading, so the screen accepts navigation again.
            handler.removeMessages(0);

            if (DescriptionActivity.this != null) {
                loading = false;
            }
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dismissProgress();
            html = null;
            if (DescriptionActivity.this != null) {
                // Queues message 0 two seconds ahead; onPostExecute and onCancelled remove it, so
                // onHandlerMessage only sees it for loads still running after that delay.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    }

    /**
     * Web view whose callbacks drive the rest of the screen: page completion, horizontal swipes
     * and clicks on word links.
     */
    private class ContentWebView extends DescriptionWebView {
        public ContentWebView(final BaseActivity activity) {
            super(activity);
            setPronLayout(homeLayout);
        }

        @Override
        protected void onPageLoaded() {

            // Nothing is shown until an entry has been loaded.
            if (currentEntry == null)
                return;

            webView.displaySense(currentEntry, currentWordEntry);

            refreshNavigation();

            // resetWebView empties bodyLayout, which detaches the sense labels if they were in it,
            // so they are added back here.
            if (senseLabelLayout.getParent() == null) {
                bodyLayout.addView(senseLabelLayout);
            }

            headingText.setText(currentEntry.getText());
        }

        @Override
        protected void onHorizontalSwipe(final int horizontalDiff) {
            if (currentWordEntry == null || loading) {
                return;
            }

            // A positive swipe goes forward only if the forward stack has entries; a negative one
            // goes back only when the recent list holds more than the current word.
            if (horizontalDiff > 0 && !RecentHistory.history.isEmpty()) {
                goForward();
            } else if (horizontalDiff < 0 && history.count() > 1) {
                goBack();
            }
        }

        @Override
        protected void onWordLinkClicked(final String word) {
            if (loading)
                return;

            // The current word and its scroll position are recorded before the link is followed,
            // so going back returns to the same spot.
            history.flushPending();
            history.addRecent(currentWord, webView.getScrollY());

            openWordText(word);
        }
    }

    private String currentWord;
    public WordEntry currentWordEntry;
    private PreferenceStore preferenceStore;
    /**
     * Entry on screen: its text is the word and its count is the scroll position to restore.
     */
    private Suggestion currentEntry;
    /**
     * Recent-word list used for going back; goBack treats index 1 of queryRecent as the word
     * before the current one.
     */
    private RecentHistory history;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private TextView headingText;
    private LinearLayout senseLabelLayout;
    private FrameLayout bodyLayout;

    /**
     * True from the start of a load until its task finishes or is cancelled; navigation methods
     * return early while it is set.
     */
    private boolean loading = false;
    private WordLoadTask loadTask = null;
    private LinearLayout homeLayout;
    private String lastWord;
    /**
     * Set when a clipboard check must wait for window focus; onWindowFocusChanged consumes it from
     * API 29 on.
     */
    private boolean needsClipboardCheck = false;

    /**
     * Set when another app sent the word: the first focus takes the clipboard word without
     * opening it.
     */
    private boolean keepSentWord = false;

    private ProgressDialog progressDialog = null;
    private ContentWebView webView;

    private final Handler handler = new MessageHandler(this);

    //Method cancelLoading(): Cancels the current load task, if any, and stops webpage loading.
    private void cancelLoading() {
        if (loadTask != null) {
            // Cancels with interruption; any exception from get(), the cancellation included, is
            // ignored.
            loadTask.cancel(true);
            try {
                loadTask.get();
            } catch (final Exception e) {
            }
        }
        if (webView != null)
            webView.stopLoading();
    }

    /**
     * Loads a random word from bookmarks list.
     * Uses getHelper().randomBookmark() to fetch a random bookmark.
     */
    private void openRandomBookmark() {
        if (loading) return;

        final String word = getHelper().randomBookmark();

        // An empty or null result means there is no bookmark to open.
        if (!TextUtils.isEmpty(word)) {
            openWord(word);
        } else {
            Toast.makeText(this, "No bookmarks yet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads a random word from database.
     *
     * @param isCommon Whether to use a common word or not.
     */
    private void openRandomWord(final boolean isCommon) {

        if (loading) return;

        final WordDatabase helper = WordDatabase.getInstance();
        final String word = helper.getRandomWord(isCommon);

        if (!TextUtils.isEmpty(word)) {
            openWord(word);
        } else {
            Toast.makeText(getApplicationContext(), "Random word not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Goes forward in word history.
     * Retrieves next history entry, loads it, enables/disables forward button based on history availability.
     */
    private void goForward() {

        if (loading) return;

        Suggestion entry = null;

        if (!RecentHistory.history.isEmpty()) {
            // Forward history is a stack, so the entry goBack pushed last comes back first.
            entry = RecentHistory.history.pop();
        }

        boolean enable = false;
        if (entry == null) {
            enable = false;
        } else {
            // loadEntry re-adds the entry to the recent list, with its saved scroll position as
            // the count.
            loadEntry(entry);
            enable = !RecentHistory.history.isEmpty();
        }
        setButtonState(forwardButton, enable);
    }

    /**
     * Goes backward in word history.
     * Saves current word to forward history, loads previous word, enables/disables backward button based on history availability.
     */
    private void goBack() {
        if (loading) return;

        //Save current entry's scroll position.
        if (currentEntry != null) {
            // A copy holding the current scroll position goes onto the forward stack so goForward
            // can restore the same spot.
            final Suggestion entry = new Suggestion();
            entry.setText(currentEntry.getText());
            entry.setScrollY(webView.getScrollY());

            RecentHistory.history.push(entry);
        }
        //NOTE: Until here, The current word is pushed to forward history.
        String nextWord = null;
        final Suggestion entry = new Suggestion();
        final List<Suggestion> list = this.history.queryRecent();
        //At least 2 entries are required to show the last but first entry. And this is one below the current word in history.
        if (list != null && list.size() > 1) {
            // Example: if queryRecent returns [cat, dog, owl] while cat is shown, dog is loaded
            // with the scroll position saved for it.
            nextWord = list.get(1).getText();
            final int scroll = list.get(1).getScrollY();
            entry.setText(nextWord);
            entry.setScrollY(scroll);
        }
        if (nextWord == null) {
            setButtonState(backButton, false);
        } else {
            // The current word is dropped from the recent list and the previous one is loaded
            // without being added again, so the list head becomes the word now shown.
            this.history.removeRecent(currentWord);
            loadEntryInternal(entry, false);
            setButtonState(forwardButton, !RecentHistory.history.isEmpty());
        }
    }

    /**
     * Gets WordEntry from the word and converts it to HTML to display in webpage.
     *
     * @param word
     * @return StringBuilder containing the HTML.
     */
    private StringBuilder buildDescriptionHtml(final String word) {

        // Runs on the task's background thread.
        currentWordEntry = WordEntry.of(word);

        return WordDatabase.getInstance().buildDefinitionHtml(
                currentWordEntry, false, this);
    }

    /**
     * Resets the WebView on top of bodyLayout.
     */
    private void resetWebView() {
        // The constructor also hands homeLayout to the view as its pronunciation layout.
        webView = this.new ContentWebView(this);
        registerForContextMenu(webView);

        // Alpha 1 out of 255 makes the background almost fully transparent, so the layout behind
        // shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        bodyLayout.removeAllViews();
        bodyLayout.addView(webView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Commits pending changes to the recent history and then opens the specified word.
     *
     * @param word The word to be opened.
     */
    private void openWord(String word) {
        history.flushPending();
        openWordText(word);
    }

    /**
     * Loads the specified word into Suggestion object and loads it into requested entry.
     *
     * @param word The word to be loaded.
     */
    private void openWordText(final String word) {
        final Suggestion entry = new Suggestion();
        entry.setText(word);
        entry.setScrollY(0);

        loadEntry(entry);
    }

    /*
     * Send the request to load the entry
     */
    private void loadEntry(final Suggestion entry) {
        loadEntryInternal(entry, true);
    }

    /*
     * Load the entry into webview
     */
    private void loadEntryInternal(final Suggestion entry,
                                   final boolean savelast) {
        // When the storage check fails, the method returns before loading is set, so the screen
        // state is unchanged.
        if (!AppUtils.checkExternalStorage(this))
            return;
        loading = true;
        currentWord = entry.getText();
        boolean checked = false;

        currentEntry = entry;

        if (currentWord != null) {
            checked = true;
        }

        // A null word cannot be loaded, so the activity shows a toast and closes.
        if (!checked) {
            Toast.makeText(getApplicationContext(), "Error: unable to find the description.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Back navigation and reloads pass false because the word is already in the list.
        if (savelast) {
            history.addRecent(entry.getText(), currentEntry.getScrollY());
        }

        // Only the newest task renders; any earlier one is cancelled before the new one starts.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = this.new WordLoadTask();
        loadTask.execute(currentWord);
    }

    /*
     * Load a new search activity by clearing the stack.
     */
    private void openSearch() {
        cancelLoading();

        final Intent intent_back = new Intent(this, HomeActivity.class);
        intent_back.putExtra("tab_selected", 0);

        if (currentEntry != null && webView != null) {
            intent_back.putExtra("last_def", currentEntry.getText());
            intent_back.putExtra("last_def_pos", webView.getScrollY());
        }
        // CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity, closes the activities
        // above it and delivers these extras to that instance.
        intent_back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent_back);
        this.finish();
    }

    private void setButtonState(final ImageButton v, final boolean state) {
        // Enabled buttons are drawn at 60% opacity and disabled ones at 10%.
        v.setAlpha((float) (state ? 0.6 : 0.1));
        v.setEnabled(state);
    }

    /*
     * Refresh forward/backward history buttons
     */
    private void refreshNavigation() {

        // Backward button
        setButtonState(backButton, history.count() > 1);

        // Forward button
        setButtonState(forwardButton, !RecentHistory.history.isEmpty());

        // Back is enabled only with more than one recent entry, since the first is the word on
        // screen; the bookmark state then follows currentWord.
        updateFavorite(currentWord);
    }

    @Override
    protected String getSearchWord() {
        return currentWord;
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Any failure while building or showing the dialog is ignored.
        try {
            // Show busy dialog only if the entry has
            // not yet being loaded
            if (loadTask != null && !loadTask.isCancelled()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                // Clearing the dim flag keeps the definition visible behind the dialog.
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.show();
            }
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 runs restartIfNeeded and reloads the current entry without adding it to
        // history again; request 4 reloads the references.
        if (requestCode == 1) {
            restartIfNeeded();
            loadEntryInternal(currentEntry, false);
        } else if (4 == requestCode) {
            loadReferences(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the load and finishes directly, without calling super.onBackPressed.
        cancelLoading();

        backPressedFlag = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityHelper.initApp(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.screen_description);

        setTitleRes(0);

        actionBar.setDisplayShowTitleEnabled(false);

        backButton = findViewById(ViewIds.description_back_arrow);
        forwardButton = findViewById(ViewIds.description_forward_arrow);
        headingText = findViewById(ViewIds.description_heading_text);
        headingText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                openSearch();
            }
        });

        senseLabelLayout = findViewById(ViewIds.sense_label_layout);
        homeLayout = findViewById(ViewIds.description_home);
        bodyLayout = findViewById(ViewIds.description_body_layout);

        preferenceStore = PreferenceStore.getInstance();

        // A theme restart (restartIfNeeded) hands its saved state on in the "bundle" extra, which
        // counts as a saved state here too, as in BaseActivity.onCreate.
        if (getIntent().hasExtra("bundle") && savedInstanceState == null)
            savedInstanceState = getIntent().getExtras().getBundle("bundle");

        Bundle bundle;
        // Pick the source bundle; both the launch extras and the saved state carry scroll_pos.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }
        int scrollPos = bundle.getInt("scroll_pos", 0);
        currentWord = null;
        needsClipboardCheck = false;
        // Below API 29 the clipboard is read now; from API 29 it can only be read while focused,
        // so the check is left to onWindowFocusChanged.
        if (null != savedInstanceState) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                currentWord = getClipboardWord();//BaseActivity method.
            } else {
                // Handled in onWindowFocusChanged()
                needsClipboardCheck = true;
            }
        } else if (bundle.getBoolean("fromXref", false)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The returned word is not used here, so currentWord still comes from wordText.
                getClipboardWord();
            } else {
                // Taken on focus without being opened, as above.
                needsClipboardCheck = true;
                keepSentWord = true;
            }
        }

        // With no clipboard word, the word from the bundle is used; after recreation or a theme
        // restart this is the value onSaveInstanceState stored.
        if (null == currentWord) currentWord = bundle.getString("wordText");
        currentEntry = new Suggestion();
        currentEntry.setText(currentWord);
        currentEntry.setScrollY(scrollPos);

        // History has to exist before the loadEntry call below, which records the word in it.
        history = new RecentHistory(this);

        bindViews();

        drawerToggle.setDrawerIndicatorEnabled(false);

        loadReferences(false);

        hideSoftInput();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                goForward();
            }
        });

        // Starts the first load, which also records the word in the recent list.
        loadEntry(currentEntry);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(MenuIds.description_menu, menu);

        final MenuItem item = menu.findItem(ViewIds.random_common_word_menu);
        item.setVisible(WordDatabase.showWebsiteLink);

        menu.findItem(ViewIds.menu_item_copy_to_clipboard).setVisible(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);//Minimum for this option
        // The audio item is shown only when showWebsiteLink is set and useExpansion is not.
        if (WordDatabase.showWebsiteLink)
            if (!WordDatabase.useExpansion)
                menu.findItem(ViewIds.menu_get_wordweb_audio).setVisible(true);
        favoriteMenuItem = menu.findItem(ViewIds.add_to_bookmark_menu);

        if (favorite) {
            updateFavoriteIcon();
        }
        return true;
    }

    @Override
    protected void onDestroy() {

        // Loading stops before the base teardown; pending history is flushed afterwards, and then
        // the references are dropped.
        cancelLoading();//cancels the loading of a word.

        super.onDestroy();

        history.flushPending();

        backButton = null;
        forwardButton = null;
        webView = null;
        headingText = null;
        senseLabelLayout = null;
        bodyLayout = null;
        history = null;
        currentWord = null;
        currentWordEntry = null;
        preferenceStore = null;
        currentEntry = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Copy is handled only once a web view exists; otherwise the item falls through to the
        // branches below.
        if (item.getItemId() == ViewIds.menu_item_copy_to_clipboard && webView != null) {
            webView.shareDefinitions(this, currentWordEntry, true);
            return true;
        }
        if (item.getItemId() == ViewIds.add_to_bookmark_menu) {
            // setFavorite receives the result of addBookmark.
            final boolean action = getHelper().add(getSearchWord(),
                    true);
            setFavorite(action);
        } else if (item.getItemId() == ViewIds.random_word_menu) {
            openRandomWord(false);
        } else if (item.getItemId() == ViewIds.random_common_word_menu) {
            openRandomWord(true);
        } else if (item.getItemId() == ViewIds.random_bookmark_menu) {
            openRandomBookmark();
        } else if (item.getItemId() == ViewIds.action_search) {
            openSearch();
        } else {
            handleMenuItem(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.stopLoading();
        }

        if (WordFilterSettings.useClipboard && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getClipboardWord();
        }
        super.onPause();
    }

    @Override
    public void onPrimaryClipChanged() {
        getClipboardWord();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        needsClipboardCheck = false;
        // From API 29, or with clipboard use turned off, nothing is read here and needsClipboardCheck is
        // set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !WordFilterSettings.useClipboard) {
            needsClipboardCheck = true;
            return;
        } // Handled in onWindowFocusChanged()

        // A null result leaves the current definition in place.
        final String word = getClipboardWord();

        if (word != null)
            openWordText(word);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back as wordText and scroll_pos in onCreate from the saved bundle.
        outState.putString("wordText", currentWord);
        if (webView != null) outState.putInt("scroll_pos", webView.getScrollY());
    }

    @Override
    public boolean onSearchRequested() {
        openSearch();
        // Opens the search screen and returns false.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The buttons are brought in line with the history each time the screen starts.
        refreshNavigation();
        hideSoftInput();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On regaining focus with a check pending, a word found on the clipboard is opened,
            // unless it would replace a word that another app has just sent.
            if (needsClipboardCheck && hasFocus && WordFilterSettings.useClipboard) {
                final String word = getClipboardWord();
                if (word != null && !keepSentWord)
                    openWordText(word);
            }
            if (hasFocus) keepSentWord = false;
            // Losing focus arms the next check so a return to the screen looks at the clipboard
            // again; gaining focus clears it.
            needsClipboardCheck = !hasFocus && WordFilterSettings.useClipboard;
            ClipboardManager clipboard = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
            // The clip-change listener is registered only while the window has focus.
            if (hasFocus) clipboard.addPrimaryClipChangedListener(this);
            else clipboard.removePrimaryClipChangedListener(this);
        }
    }

}
