/*
 * Shows the words that match the typed text in a list, loading them one page at a time, and shows
 * spelling hints as links in a web view above the list. Typed text goes through onQueryChanged,
 * which posts a delayed message to LookupHandler. While a load is flagged, the handler retries
 * every 200 ms, then calls search, which builds a new SearchManager and adapter and fetches the
 * first page. Scrolling to the end of the list starts a background thread running loadMoreTask,
 * which hands its page to appendWordsTask on the UI thread. After the first start, search also
 * schedules spellCheckFirstWord, whose hints reach showSuggestionsTask either through
 * onGetSuggestions or directly. The loading, paused and cancelled flags are shared by all these
 * tasks, and cancelPending and the lifecycle methods set them to stop pending work.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvezo.android.wordweb.activity.DescriptionActivity;
import com.fenvezo.android.wordweb.activity.HomeActivity;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.activity.WordListAdapter;
import com.fenvezo.android.wordweb.activity.WordWebActivity;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.AppUtils;
import com.fenvezo.android.wordweb.util.SpellCheckHelper;

import app.data.PreferenceStore;
import app.data.SearchManager;
import app.data.WordFilterSettings;
import app.suggest.SuggestionFinder;
import dict.android.app.core.ids.ColorIds;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.model.WordMatch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Word lookup screen: the list of matching words, with spelling hints and
 * cross-reference links shown above it.
 */

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(14)
public class LookupFragment extends BaseFragment implements View.OnTouchListener {

  private View rootView;
  private LinearLayout suggestionsContainer;
  private WebView suggestionView;
  private ListView wordList;
  private PreferenceStore preferenceStore;
  private ArrayList<WordMatch> words;
  private List<String> suggestions;
  private String currentWord;
  private SearchManager wordSearch;
  private WordListAdapter wordAdapter;
  /**
   * Set by search and cleared by onQueryChanged for text without wildcards; while it is true,
   * onQueryUpdated does nothing.
   */
  private boolean skipSearch;
  /**
   * Rows fetched per page; it starts at pageLimit in onCreateView and onScroll raises it to the
   * visible row count when that is larger.
   */
  private int pageSize;
  /**
   * Smallest page size: 10, or 20 on a tablet (set in onCreateView).
   */
  private int pageLimit;
  /**
   * Total number of results from the last search.
   */
  private int wordCount;
  /**
   * Index of the next result to fetch; each page load sets it to one past the last index fetched.
   */
  private int offset;
  /**
   * True while a page load or spell check runs; LookupHandler delays typed-text searches and
   * onScroll starts no new load while it is set.
   */
  private boolean loading;
  private Handler handler;
  /**
   * Set by cancelPending and cleared by search; background tasks drop their results while it or
   * paused is set.
   */
  private boolean cancelled;
  private boolean paused = false;
  /**
   * Stays true until the first onStart completes; while it is true, search schedules no spell
   * check.
   */
  private boolean firstStart = true;
  
  /**
   * Constructor.
   */
  public LookupFragment() {
    this.pageLimit = 10;
    this.loading = false;
    this.cancelled = false;
    this.preferenceStore = PreferenceStore.getInstance();
    // The default Handler constructor binds LookupHandler to the looper of the thread that
    // constructs the fragment, and all delayed searches and spell checks run there.
    this.handler = new LookupHandler(this);
  }

  /**
   * Cancels any pending operations.
   */
  private void cancelPending() {
    // Passing null removes every queued message and runnable on the handler: the pending
    // typed-text search, the scheduled spell check and the delayed reveal of the suggestions box.
    handler.removeCallbacksAndMessages(null);
    cancelled = true;
    if (spellTask != null) {
      // The checker is closed and dropped, so the next spell check creates a new one.
      spellTask.close();
      spellTask = null;
    }
  }

  /**
   * Restores the word from the last query, or else the last word looked up.
   */
  private void restoreLastWord() {
    String selectedWord;
    try {
      // The static lastQuery is consumed here; a known word is searched and its definition opened,
      // while an unknown word is only searched, with the search box focused for editing.
      selectedWord = WordDatabase.lastQuery;
      if (!TextUtils.isEmpty(selectedWord)) {
        if (WordDatabase.wordExists(selectedWord)) {
          preferenceStore.setLastLookupWord(selectedWord);
          if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet)activity).setSearchText(selectedWord);
          } else {
            ((HomeActivity)activity).lookupRestored = true;
          }
          search(selectedWord);
          lookupWord(selectedWord);
        } else {
          preferenceStore.setLastLookupWord(selectedWord);
          if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet)activity).setSearchText(selectedWord);
            ((HomeActivityTablet)activity).focusSearch();
          } else {
            ((HomeActivity)activity).setSearchQuery(selectedWord);
            ((HomeActivity)activity).scheduleSearchOpen();
          }
          search(selectedWord);
        }
      } else {
        // With no pending query, the last looked-up word is put back in the search box and the
        // list, but no definition is opened.
        selectedWord = preferenceStore.getLastLookupWord();
        if (!TextUtils.isEmpty(selectedWord)) {
          if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet)activity).setSearchText(selectedWord);
            ((HomeActivityTablet)activity).focusSearch(); 
          } else {
            ((HomeActivity)activity).setSearchQuery(selectedWord);
            ((HomeActivity)activity).scheduleSearchOpen();
          }
          search(selectedWord);
        }
      }
    } catch (Exception e) {
      // not a problem
    }
    // This runs after every path, including a swallowed exception, so the same query is not
    // restored again on the next onStart.
    WordDatabase.lastQuery = null;
  }

  /**
   * Fetches one page of matching words.
   */
  private ArrayList<WordMatch> fetchWords(SearchManager searcher, String token,
      int start, int end) {
    ArrayList<WordMatch> results = null;
    // Returns null when there is no searcher or strategy, or when the fetch throws, and callers
    // treat null as an empty page.
    if ((searcher != null) && (searcher.getStrategy() != null)) {
      try {
        // start and end are inclusive indices, since callers set offset to end + 1 afterwards.
        results = searcher.getStrategy().fetchResults(start, end, activity);
      } catch (Exception e) {
        results = null;
      }
    }
    return results;
  }

  /**
   * Inflates a fresh suggestions box into its container, still hidden.
   */
  private void showSuggestions(Context context) {
    View content;
    boolean isTablet = activity instanceof HomeActivityTablet;
    // The container is looked up once and cached: on a tablet it sits in the activity's layout,
    // and on a phone it sits in this fragment's root view.
    if (suggestionsContainer == null) {
    	suggestionsContainer = (LinearLayout)(isTablet ? activity.findViewById(ViewIds.suggestions_container_tablet) : rootView.findViewById(ViewIds.suggestions_container));
    }
    if (isTablet) {
      LayoutInflater layoutInflater = LayoutInflater.from(activity);
      content = layoutInflater.inflate(LayoutIds.suggestions_tablet, suggestionsContainer, false);
    } else {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      content = layoutInflater.inflate(LayoutIds.suggestions, suggestionsContainer, false);
    }
    // The box stays hidden here; SuggestionWebViewClient.onPageFinished makes it visible once its
    // HTML has loaded.
    suggestionsContainer.setVisibility(View.INVISIBLE);
    // Any earlier box is replaced, so each call inflates a new WebView.
    suggestionsContainer.removeAllViews();
    suggestionsContainer.addView(content);
    suggestionsContainer.setFocusable(false);
    suggestionView = content.findViewById(ViewIds.lookup_suggestion_view);
    suggestionView.setFocusable(false);
    if (!isTablet) {
      // On a phone the box is a dark grey with alpha 210 of 255; on a tablet it follows the
      // dark-background filter option.
      suggestionView.setBackgroundColor(Color.argb(210, 50, 50, 50));
    } else {
      if (WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.DARKBACKGROUND).booleanValue()) {
        suggestionView.setBackgroundColor(getResources().getColor(ColorIds.search_box_background_dark));
      } else {
        suggestionView.setBackgroundColor(getResources().getColor(ColorIds.search_box_background));
      }
      suggestionView.getSettings().setUseWideViewPort(true);
    }
    suggestionView.getSettings().setJavaScriptEnabled(true);
    // This client intercepts every link tap in the hint page.
    suggestionView.setWebViewClient(new SuggestionWebViewClient());
  }

  /**
   * Searches for and opens a word picked from a suggestion link.
   */
  private void openWordFromLink(String word) {
    // A null word is ignored; otherwise the word is listed, its definition opened and the word put
    // in the search box.
    if (word != null) {
      search(word);
      lookupWord(word);
      if (activity instanceof HomeActivityTablet) {
        ((HomeActivityTablet)activity).setSearchText(word);
        ((HomeActivityTablet)activity).focusSearch();
        ((HomeActivityTablet)activity).hideSoftInput();
      } else {
        ((HomeActivity)activity).setSearchQuery(word);
        ((HomeActivity)activity).selectSearchText();
      }
    }
  }

  /**
   * Schedule the spelling check of the first matching word.
   */
  private void scheduleSpellCheck(int delay) {
    // Removing the earlier pending run first means only the latest scheduled check runs.
    handler.removeCallbacks(spellCheckFirstWord);
    handler.postDelayed(spellCheckFirstWord, delay);
  }

  /**
   * Loads further pages of words when the list is scrolled to its end.
   */
  private void setupScrollListener() {
    wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        // Empty lists report scroll events too, and these are ignored.
        if (totalItemCount == 0) {
          return;
        }
        int last = firstVisibleItem + visibleItemCount;
        // Example: 14 visible rows with pageLimit 10 give pageSize 14.
        pageSize = Math.max(visibleItemCount, pageLimit);
        // With no search yet, or after onDestroy, the first scroll event runs a search for
        // currentWord unless the fragment is paused or cancelled.
        if (wordSearch == null) {
          if (!(paused || cancelled)) {
            search(currentWord);
          }
        } else {
          if (last == totalItemCount) {
            // The load starts only when the last row is visible, at least pageLimit rows were
            // fetched, more results remain and no load is running; loading is set before the
            // thread starts, so later scroll events do not start a second one.
            if (offset >= pageLimit
                && offset < wordCount && !loading) {
              loading = true;
              new Thread(null, loadMoreTask).start();
            }
          }
        }
      }
    });
  }

  /**
   * Opens the definition of a word.
   */
  private void lookupWord(String word) {
    openDescription(word, 0);
  }

  /**
   * Hide the keyboard until the next user input.
   * 
   * @param view
   */
  public void hideKeyboard(View view) {
    // A null view is ignored.
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Hide the suggestions box.
   */
  public void hideSuggestions() {
    if (suggestionsContainer != null) {
      suggestionsContainer.setVisibility(View.INVISIBLE);
      // The WebView is removed too, so showSuggestions must inflate a new one before hints can
      // show again.
      suggestionsContainer.removeAllViews();
    }
  }

  /**
   * Starts a new search and shows the first page of matching words.
   */
  public void search(String query) {
    // Tells onQueryUpdated to ignore the next update until onQueryChanged clears this.
    skipSearch = true;
    // The listener is detached while the list is rebuilt, so no scroll callback starts a page load
    // or a nested search, and it is reattached below.
    wordList.setOnScrollListener(null);
    cancelled = false;
    // While this is set, LookupHandler re-queues typed-text searches instead of running them.
    loading = true;
    words = new ArrayList<WordMatch>(pageSize + 1);
    // The list given to the adapter is not the one filled below; rows reach the adapter only
    // through add.
    wordAdapter = new WordListAdapter(activity, LayoutIds.list_layout, ViewIds.item_name, words, query);
    offset = 0;
    currentWord = query;
    wordSearch = new SearchManager(activity);
    if (wordSearch != null) {
      wordSearch.search(currentWord);
      wordCount = wordSearch.getResultCount();
      words = new ArrayList<WordMatch>();
      // Example: pageSize 10 and wordCount 25 give end 10, so indices 0 to 10 (11 words) are
      // fetched and offset becomes 11. With no results, end is -1 and offset stays 0.
      int end = Math.min(pageSize + 1, wordCount) - 1;
      ArrayList<WordMatch> found = fetchWords(wordSearch, currentWord, offset, end);
      offset = end + 1;
      if (found != null) {
        words.addAll(found);
      }
      for (int i = 0; i < words.size(); i++) {
        wordAdapter.add(words.get(i));
      }
    }
    wordList.setAdapter(wordAdapter);
    loading = false;
    setupScrollListener();
    hideSuggestions();
    // On the first start, no spell check follows; otherwise it runs 800 ms later.
    if (!firstStart) {
      // check the spelling of the first match
      scheduleSpellCheck(800);
    }
  }

  /**
   * Opens the definition of the last word looked up.
   */
  public void lookupLastWord() {
    // Opens the stored last definition, not the last word searched.
    lookupWord(preferenceStore.getLastDefinition());
  }

  /**
   * Task to fetch another page of matching words.
   */
  private Runnable loadMoreTask = new Runnable() {
    // Runs on the thread started in onScroll; synchronized locks only this Runnable, so it only
    // keeps two runs of this task from overlapping.
    public synchronized void run() {
      if (wordSearch != null) {
        loading = true;
        words = new ArrayList<WordMatch>(pageSize + 1);
        // Example: offset 11, pageSize 10, wordCount 25 give end 20 and then offset 21; the next
        // page is 21 to 24, and offset 25 equals wordCount, so onScroll loads no more.
        int end = Math.min(offset + pageSize, wordCount) - 1;
        ArrayList<WordMatch> found = fetchWords(wordSearch, currentWord, offset,
            end);
        offset = end + 1;
        // A paused or cancelled load drops its page and clears loading here; otherwise
        // appendWordsTask adds the page on the UI thread and clears loading there.
        if (paused || cancelled) {
          loading = false;
        } else {
          if (found != null) {
            words.addAll(found);
          }
          activity.runOnUiThread(appendWordsTask);
        }
        return;
      }
      // Without this, loading would stay true and LookupHandler would keep re-queuing searches.
      loading = false;
    }
  };

  /**
   * Created on first use by spellCheckFirstWord, and closed and nulled by cancelPending.
   */
  private SpellCheckHelper.SpellChecker spellTask = null;

  /**
   * spellcheck the first word in list, for 'Did you mean?' hints
   */
  private Runnable spellCheckFirstWord = new Runnable() {
    // Runs on the handler's thread, posted by scheduleSpellCheck.
    public synchronized void run() {
      if (wordSearch != null) {
        loading = true;
        suggestions = null;
        if (paused || cancelled) {
          loading = false;
          return;
        }
        // With no matches, suggestions stays null, so showSuggestionsTask hides the box.
        if (!words.isEmpty()) {
          if (spellTask == null) {
            spellTask = SpellCheckHelper.create(LookupFragment.this);
          }
          // With a checker, the result comes later through onGetSuggestions, which posts
          // showSuggestionsTask itself, so nothing is posted here.
          if (spellTask != null) {
            spellTask.cancel();
            spellTask.checkSentence(currentWord, 5, words.get(0).getWord());
            loading = false;
            return;
          } else {
            // When SpellCheckHelper.create gives no checker, SuggestionFinder computes the hints
            // on this thread instead.
            SuggestionFinder finder = new SuggestionFinder(activity);
            suggestions = finder.findSuggestions(currentWord, words.get(0).getWord());
          }
        }
        if (paused || cancelled) {
          loading = false;
          return;
        }
        activity.runOnUiThread(showSuggestionsTask);
      }
      loading = false;
    }
  };

  /**
   * Add a page of word search results to the word list.
   */
  private Runnable appendWordsTask = new Runnable() {
    public synchronized void run() {
      // Adds the page that loadMoreTask left in words, then clears loading so the next page may
      // load.
      if (words != null && words.size() > 0) {
        for (int i = 0; i < words.size(); i++) {
          wordAdapter.add(words.get(i));
        }
      }
      if (wordAdapter != null) {
        wordAdapter.notifyDataSetChanged();
      }
      loading = false;
    }
  };

  /**
   * Runs on UI thread to show suggestions for incomplete input.
   */
  private Runnable showSuggestionsTask = new Runnable() {
    public synchronized void run() {
      // A null or empty hint list hides the box instead.
      if (suggestions != null && !suggestions.isEmpty()) {
        showSuggestions(activity);
        String html;
        // The text colour matches the box background: light on a tablet with a dark background,
        // black on a tablet without one, and white on the phone's dark grey.
        if (activity instanceof HomeActivityTablet) {
          if (WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.DARKBACKGROUND).booleanValue()) {
            html = "<html><head><style type=\"text/css\">body{color: #F8F8F8; text-decoration: none; font-size: 12pt;}a{color: #F8F8F8; text-decoration: none; font-size: 12pt;}</style></head><body>";
          } else {
            html = "<html><head><style type=\"text/css\">body{color: black; text-decoration: none; font-size: 12pt;}a{color: black; text-decoration: none; font-size: 12pt;}</style></head><body>";
          }
        } else {
          html = "<html><head><style type=\"text/css\">body{color: white; text-decoration: none; font-size: 12pt;}a{color: white; text-decoration: none; font-size: 12pt;}</style></head><body>";
        }
        html += WordDatabase.joinLinks(suggestions, false) + "</body></html>";
        // Link taps in this page are handled by SuggestionWebViewClient.
        suggestionView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
      } else {
        hideSuggestions();
      }
      // The scroll listener is attached again, unless the fragment is cancelled or paused.
      if (!(cancelled || paused)) {
        setupScrollListener();
      }
    }
  };

  /**
   * Opens words from suggestion links, and shows the suggestions box 100ms
   * after its page has loaded.
   */
  private class SuggestionWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
      // Example: "w:colour" yields "colour", the text after the first "w:", decoded with
      // WordFilterSettings.urlDecode.
      if (url.contains("w:")) {
        String word = url.substring(url.indexOf("w:") + 2);
        word = WordFilterSettings.urlDecode(word);
        openWordFromLink(word);
      }
      // Returns true for every URL, so the WebView never navigates away from the hint page.
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Posted on the fragment's handler, so cancelPending also drops a reveal that has not run
      // yet.
      handler.postDelayed(new Runnable() {
        public synchronized void run() {
          if (suggestionsContainer != null) {
            suggestionsContainer.setVisibility(View.VISIBLE);
          }
        }
      }, 100);
    }
  }

  /**
   * Receives the spell checker's suggestions for the typed word and shows the
   * ones that differ from the first match.
   */
  public void onGetSuggestions(ArrayList<String> list) {
    if (!paused && !cancelled) {
      if (words != null && !words.isEmpty()) {
        try {
          suggestions = new ArrayList<String>();
          String first = words.get(0).getWord();
          for (String suggestion : list) {
            // Drops the first match, its plural with "s", and hints 4 or more characters longer
            // than the typed word. Example: typing "recieve" (7 letters) keeps hints of up to 10
            // letters.
            if (!suggestion.equals(first) && suggestion.length() < currentWord.length() + 4
                && !suggestion.equals(first + "s")) {
              suggestions.add(suggestion);
            }
          }
          // Homonyms of the typed word are removed, and the rest is passed through
          // WordDatabase.findSimilarWords before it is shown.
          List<String> excluded = WordDatabase.getHomonyms(currentWord);
          suggestions.removeAll(excluded);
          suggestions = WordDatabase.findSimilarWords(suggestions, currentWord);
          if (!paused && !cancelled) {
            activity.runOnUiThread(showSuggestionsTask);
          }
        } catch (Exception e) {
          Log.e("Spelling", "onGetSuggestions ");
        }
      }
    }
  }

  /**
   * The text from the search box has changed.
   */
  public void onQueryChanged(String query) {
    // currentWord is updated even for wildcard text, which is not searched here.
    currentWord = query;
    String trimmed = query.trim();
    if (preferenceStore == null) {
      preferenceStore = PreferenceStore.getInstance();
    }
    // Each keystroke cancels the previous queued search and any spell check.
    cancelPending();
    if (!(trimmed.contains("*") || trimmed.contains("?"))) {
      skipSearch = false;
      if (!TextUtils.isEmpty(trimmed)) {
        Message msg = new Message();
        msg.obj = trimmed;
        msg.what = 0;
        // This debounces typing: only text left unchanged for 500 ms is searched. Example: typing
        // "cat" quickly runs one search, for "cat".
        handler.sendMessageDelayed(msg, 500);
      } else {
        hideSuggestions();
      }
    } else {
      // wild cards in the text so open the search screen
      preferenceStore.setLastSearchedText(trimmed);
      // Wildcard text is saved and the search screen is requested only when the activity is a
      // HomeActivity.
      if (activity instanceof HomeActivity) {
        ((HomeActivity)activity).requestSearchOpen();
      }
    }
  }

  /**
   * Shows the definition of a word, in the tablet pane or a new activity.
   */
  public void openDescription(String word, int scrollPos) {
    if (activity instanceof HomeActivityTablet) {
      ((HomeActivityTablet)activity).showWord(word, false, false);
      ((HomeActivityTablet)activity).hideSoftInput();
    } else {
      // On a phone, pending work is cancelled before the definition activity opens, and the word
      // and scroll position go in the "wordText" and "scroll_pos" extras.
      cancelPending();
      Intent intent = new Intent(activity, DescriptionActivity.class);
      ((HomeActivity)activity).lookupRestored = false;
      intent.putExtra("wordText", word);
      intent.putExtra("scroll_pos", scrollPos);      
      startActivity(intent);
    }
  }

  /**
   * Runs the delayed search for typed text, retrying later while a load is
   * in progress.
   */
  static class LookupHandler extends Handler {

    /**
     * Holds the fragment weakly, so queued messages do not keep it reachable; once it is
     * collected, messages are dropped.
     */
    WeakReference<LookupFragment> owner;

    LookupHandler(LookupFragment fragment) {
      owner = new WeakReference<LookupFragment>(fragment);
    }

    @Override
    public void handleMessage(Message message) {
    	LookupFragment lookupFragment = owner.get();
      if (lookupFragment == null) {
        return;
      }
      if (lookupFragment.loading) {
      // try again later
        Message msg = Message.obtain();
        // The Looper recycles a message after handleMessage returns, so a copy is sent instead of
        // the original.
        msg.copyFrom(message);
        sendMessageDelayed(msg, 200);
        return;
      }
      String q = (String)message.obj;
      // The word is saved as the last lookup before the list is rebuilt.
      lookupFragment.preferenceStore.setLastLookupWord(q);
      lookupFragment.search(q); // Update the word list as user types
    }
  };

  /**
   * Searches the trimmed text at once, unless skipSearch is still set from the last search; empty
   * text only hides the hints.
   */
  public void onQueryUpdated(String query) {
    if (skipSearch) return;
    if (!TextUtils.isEmpty(query)) {
      cancelPending();
      // add to the history
      String q = query.trim();
      preferenceStore.setLastLookupWord(q);
      // now search
      search(q);
    } else {
      hideSuggestions();
    }
  }

  /**
   * Perform search on submit
   */
  public void submitQuery(String query) {
    String word = query.trim();
    currentWord = word;
    if (word.length() > 0) {
      if ((wordAdapter != null) && (wordAdapter.getCount() > 0)) {
        // The definition opens when the first row matches the typed text, ignoring case; otherwise
        // it opens only for a word in the database, so empty text or an unknown word opens
        // nothing.
        if (wordAdapter.getItem(0).getWord().equalsIgnoreCase(currentWord)) {
          word = currentWord.replaceAll("<b>", "").replaceAll("</b>", "");
          lookupWord(word);
        } else {
          if (WordDatabase.wordExists(word)) {
            lookupWord(word);
          }
        }
      } else {
        if (WordDatabase.wordExists(word)) {
          lookupWord(word);
        }
      }
    }
    // This runs even when no definition was opened: a tablet hides the keyboard, and a phone moves
    // focus to the list.
    if (activity instanceof HomeActivityTablet) {
      ((HomeActivityTablet)activity).hideSoftInput();
    } else {
      wordList.requestFocus();
    }
  }

  @Override
  protected void initViews() {
    RelativeLayout homeLayout = rootView.findViewById(ViewIds.lookup_home_layout);
    // Touches on the layout reach onTouch, which hides the keyboard.
    homeLayout.setOnTouchListener(this);
    preferenceStore = PreferenceStore.getInstance();

    // search and setupScrollListener use wordList, so they need this to have run first.
    wordList = rootView.findViewById(ViewIds.lookup_word_list);
    wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String query;
        query = wordAdapter.getItem(position).getWord();
        lookupWord(query);
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (container == null) {
      // With no container there is no view, and rootView stays null.
      return null;
    }
    rootView = inflater.inflate(LayoutIds.screen_lookup, container, false);

    if (activity instanceof HomeActivityTablet) {
      pageLimit = 20;
    }
    // Until this runs, pageSize is 0.
    pageSize = pageLimit;
    return rootView;
  }

  @Override
  public void onDestroy() {
    // Pending work is cancelled before the references are dropped, so no queued task runs against
    // nulled fields.
    cancelPending();
    rootView = null;
    spellTask = null;
    suggestionsContainer = null;
    wordList = null;
    preferenceStore = null;
    wordSearch = null;
    words = null;
    suggestions = null;
    wordAdapter = null;
    suggestionView = null;
    activity = null;

    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops queued work; background tasks that are already running check paused and drop their
    // results.
    cancelPending();
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
  }

  @Override
  public void onStart() {
    super.onStart();
    // When this flag is set, only the unlicensed dialog is shown: no word is restored and
    // firstStart stays true.
    if (AppUtils.isStorageChecked) {
      WordWebActivity.showUnlicensedDialog(activity);
      return;
    }
    if (WordDatabase.lastQuery != null) {
      restoreLastWord();
    } else if (firstStart) {
      // On the first start, a current word longer than 2 characters gets a spell check after 100
      // ms.
      if (currentWord != null && currentWord.length() > 2) {
        scheduleSpellCheck(100);
      }
    }
    firstStart = false;
  }

  @Override
  public void onStop() {
    cancelPending();
    super.onStop();
    paused = true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    hideKeyboard(v);
    // Returns false, so the touch still reaches other handlers.
    return false;
  }
}
