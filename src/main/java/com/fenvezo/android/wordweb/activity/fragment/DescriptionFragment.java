/*
 * Shows a word's definition as HTML in a web view, with back and forward navigation between words.
 * Searches, link clicks, swipes, bookmarks and random picks all reach loadEntry, which starts a
 * LoadDescriptionTask. That task builds the HTML off the main thread, then replaces the web view
 * and loads the page. Back uses the recent list in RecentHistory, while forward pops the static
 * RecentHistory.history stack that goBack pushes onto. The loading flag makes navigation, swipe,
 * link, bookmark and random-word calls return early while a load runs, and a delayed message shows
 * a progress dialog only for slow loads.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.data.PreferenceStore;
import app.data.WordEntry;
import app.model.Suggestion;
import app.wordlist.store.RecentHistory;

import com.fenvezo.android.wordweb.activity.BaseActivity;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The Description Fragment displays description of a word in tagged format as a HTML
 */

public class DescriptionFragment extends BaseFragment {

    /**
     * Word shown or last requested; it survives recreation through the saved instance state, and
     * initViews shows it once the views exist.
     */
    private String currentWord;
    private String lastWord;
    /**
     * Set on the background thread by loadDescriptionHtml; null until the first load, which keeps
     * swipes ignored.
     */
    private WordEntry searchKey;
    /**
     * Recent-word list where a count above one means back is possible; goBack treats index 1 as
     * the previous word.
     */
    private RecentHistory history;
    /**
     * Entry being loaded, with its scroll position; onPageLoaded passes it to displaySense after
     * the page finishes.
     */
    private Suggestion historyItem;
    private PreferenceStore preferenceStore;
    private boolean loading = false;
    private View fragmentView;
    private RelativeLayout rootLayout;
    private FrameLayout descriptionBodyLayout;
    private LinearLayout senseLabelLayout;



    /**
     * Replaced by a new instance by addWebView after every finished load.
     */
    private DescriptionView webView;
    private LoadDescriptionTask loadTask = null;

    public boolean active = false;

    private ProgressDialog progressDialog = null;

    /**
     * Queues the delayed show-progress message; the handler holds this fragment only weakly.
     */
    private final Handler progressHandler = new MessageHandler(this);

    /**
     * The framework recreates fragments through this public no-argument constructor, so state must
     * come back through the saved instance state.
     */
    public DescriptionFragment(){ }


    /**
     * Display entry
     */
    private void showEntry(Suggestion hItem) {
            // User-driven displays record the word in recent history; goBack calls loadEntry with
            // false instead, so stepping back does not re-add the word.
            loadEntry(hItem, true);
    }
    /**
     * Load entry and display definitions
     */

    private void loadEntry(Suggestion hItem, boolean addToHistory) {
        // If the storage check fails, nothing is changed: loading stays false and the current
        // entry remains.
        if (!AppUtils.checkExternalStorage(activity)) {
            return;
        }


        this.active = true;
        this.loading = true;
        currentWord = hItem.getText();
        historyItem = hItem;

        // A suggestion without text shows a toast and starts no task.
        if (currentWord == null) {
            Toast.makeText(activity, "Error: unable to find the description.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (addToHistory) {
            // The scroll position is stored with the word so returning to it can restore where the
            // reader was.
            history.addRecent(hItem.getText(), historyItem.getScrollY());
        }

        // A cancelled task's onCancelled runs later on the main thread, when loadTask already
        // points at the new task, so it leaves loading set for this load.
        if (this.loadTask != null) {
            // An outstanding task exists, so cancel it
            this.loadTask.cancel(true);
        }

        // Always recreate the task as it may have been used before
        this.loadTask = new LoadDescriptionTask();
        // The word reaches doInBackground as params[0].
        this.loadTask.execute(currentWord);
    }

    /**
     * Cancel any outstanding loading activities.
     */
    private void cancelLoading() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            try {
                // Any exception from get(), including the one a cancelled task raises, is
                // swallowed.
                this.loadTask.get();
            } catch (Exception e) {
                // Ignore this
            }
        }

        if (webView != null) {
            webView.stopLoading();
        }
    }

    public String getCurrentWord() {
        return currentWord;
    }

    /**
     * Pops the stack that goBack fills; with two saved words, one is shown and forward stays
     * enabled because one remains.
     */
    public void goForward(){
        if (loading) { return; }

        Suggestion hItem = null;

        if (!RecentHistory.history.isEmpty()) {
            hItem = RecentHistory.history.pop();
        }
        boolean enableForward = false;

        if (hItem != null) {
            showEntry(hItem);
            if (!RecentHistory.history.isEmpty()) {
                enableForward = true;
            }
        }

        setForwardEnabled(enableForward);
    }
    /**
     * Go back by one entry in the history
     */
    public void goBack() {

        if (loading) { return; }

        // The word being left is pushed with its scroll offset, so goForward can return to it.
        if (historyItem != null) {
        // remember the one we are leaving
            if (!TextUtils.isEmpty(currentWord)) {
                Suggestion nextItem = new Suggestion();
                nextItem.setText(currentWord);
                nextItem.setScrollY(webView.getScrollY());
                RecentHistory.history.push(nextItem);
            }
        }

        String previousWord = null;
        int previousScrollY = 0;
        Suggestion hItem = new Suggestion();

        // Example: recent [cat, dog] gives previous word dog, so cat is removed from recent and
        // dog loads at its saved scroll, with forward enabled.
        List<Suggestion> items = history.queryRecent();
        if (items != null && items.size() > 1) {
            previousWord = items.get(1).getText();
            previousScrollY = items.get(1).getScrollY();
            hItem.setText(previousWord);
            hItem.setScrollY(previousScrollY);
        }

        // With fewer than two recent entries, nothing loads and back is disabled.
        if (previousWord == null) {
            setBackEnabled(false);
        } else {
            history.removeRecent(currentWord);
            loadEntry(hItem, false);
            setForwardEnabled(!RecentHistory.history.isEmpty());
        }
    }
    /**
     * Same word with onPageLoading false does nothing. A user search with views ready goes through
     * showWord. Before views exist, the word is only stored for initViews. Otherwise it loads at
     * scroll 0 and is recorded unless onPageLoading is true.
     */
    public void displayWord(String entry, boolean userSearch, boolean onPageLoading) {
        if (currentWord != null && currentWord.equals(entry) && !onPageLoading) {

        } else {
            if (descriptionBodyLayout != null && userSearch) {
                showWord(entry);
            } else if (descriptionBodyLayout == null) {
                currentWord = entry;
            } else {
                historyItem = new Suggestion();
                historyItem.setText(entry);
                historyItem.setScrollY(0);

                loadEntry(historyItem, !onPageLoading);

            }
        }
    }

    public void shareDefinitions(boolean copyToClipboard) {

        if (webView != null) {
            // Shares the entry last built by loadDescriptionHtml, not necessarily currentWord if a
            // load is still running.
            webView.shareDefinitions(activity, searchKey, copyToClipboard);
        }
    }
    /**
     * Uses the same enabling rule as onStart and also updates the favorite state for the current
     * word.
     */
    public void refreshNavigation() {
        setBackEnabled(history.count() > 1);
        setForwardEnabled(!RecentHistory.history.isEmpty());
        activity.updateFavorite(currentWord);
    }

    /**
     * Show a word after clearing the history.
     */
    private void showWord(String word) {
        // Pending history work is flushed before showEntry records the new word.
        history.flushPending();
        searchWord(word);
    }

    /**
     * Show a word.
     */

    private void searchWord(String word) {
        // Newly requested words start scrolled to the top.
        Suggestion sug = new Suggestion();
        sug.setText(word);
        sug.setScrollY(0);

        showEntry(sug);
    }


    /**
     * Runs inside doInBackground; the searchKey it assigns is read later on the main thread by
     * sharing, swipes and onPageLoaded.
     */
    private StringBuilder loadDescriptionHtml(String queryWord) {
        searchKey = WordEntry.of(queryWord);
        return  WordDatabase.getInstance().buildDefinitionHtml(searchKey, false, activity);
    }

    /**
     * WebView which displays the definition
     */
    private class DescriptionView extends DescriptionWebView {

        public DescriptionView(BaseActivity activity) {
            super(activity);
            // rootLayout comes from initViews, so the view must be built after that has run.
            setPronLayout(rootLayout);
        }

        /**
         * A positive delta goes forward and a negative one goes back, each only when that
         * direction has an entry.
         */
        @Override
        protected void onHorizontalSwipe(int delx) {
            if (searchKey == null || loading) {
                return;
                }
            else if (delx > 0 && !RecentHistory.history.isEmpty()) {
                goForward();
            }
            else if (delx < 0 && history.count() > 1) {
                goBack();
            }

        }

        @Override
        protected void onWordLinkClicked(String word) {
            if (loading) { return; }
            history.flushPending();
            // The current word and its scroll offset are saved before the linked word loads, so
            // back returns to the same spot.
            history.addRecent(currentWord, webView.getScrollY());
            searchWord(word);
        }

        /**
         * Runs when the HTML has loaded; any exception from sense display, navigation refresh or
         * adding the label layout is swallowed.
         */
        @Override
        protected void onPageLoaded() {
            if (historyItem == null) {
                return;
            }
            try {
                webView.displaySense(historyItem, searchKey);
                refreshNavigation();
                descriptionBodyLayout.addView(senseLabelLayout);
            } catch (Exception e) {
             /*Exception not handled*/
            }
        }
    }



    /**
     * Add the web view
     */
    @SuppressWarnings("deprecation")
    private void addWebView() {

        // A fresh web view is made for each load; alpha 1 of 255 gives a nearly transparent
        // background.
        webView = new DescriptionView(activity);
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Register the web view for context menus
        getActivity().registerForContextMenu(webView);

        View contentView = webView;

        // Looked up again if the field was cleared, for example by onDestroy.
        if (descriptionBodyLayout == null) {
            descriptionBodyLayout = fragmentView.findViewById(ViewIds.description_body_layout);
        }

        // Clearing first keeps a single web view in the body; onPageLoaded later appends the sense
        // label layout after it.
        descriptionBodyLayout.removeAllViews();
        descriptionBodyLayout.addView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void initViews(){
        // These lookups need fragmentView from onCreateView.
        senseLabelLayout = fragmentView.findViewById(ViewIds.sense_label_layout);
        rootLayout = fragmentView.findViewById(ViewIds.root_layout);
        descriptionBodyLayout = fragmentView.findViewById(ViewIds.description_body_layout);

        // A word set through displayWord before the views existed, or restored from saved state,
        // is shown now.
        if(currentWord != null) {
        showWord(currentWord);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout for this fragment

        if (container == null) {
            // With no container, no view is made and history stays unset.
            return null;
        }


        preferenceStore = PreferenceStore.getInstance();
        // Created here, so onStart, navigation and onDestroy depend on onCreateView having run
        // with a container.
        history = new RecentHistory(activity);


        fragmentView = inflater.inflate(LayoutIds.tablet_description_fragment, container, false);

        if(savedInstanceState != null){
            currentWord = savedInstanceState.getString("currentWord");
        }

        return fragmentView;
    }

    @Override
    public void onDestroy(){
        // Clearing activity makes a late onPostExecute return at its activity check instead of
        // touching views.
        cancelLoading();
        history.flushPending();

        webView = null;
        senseLabelLayout = null;
        descriptionBodyLayout = null;

        history = null;
        currentWord = null;
        searchKey = null;
        preferenceStore = null;
        historyItem = null;
        activity = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops page loading while paused; the load task itself keeps running.
        if (webView != null) { webView.stopLoading(); }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentWord", currentWord);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back needs at least two recent entries; forward needs a non-empty forward stack.
        if (history.count() <= 1) {
            setBackEnabled(false);
        } else {
            setBackEnabled(true);
        }

        if (RecentHistory.history.isEmpty()) {
            setForwardEnabled(false);
        } else {
            setForwardEnabled(true);
        }
    }

    /**
     * Retrieve the bookmarked word and show its description
     */
    public void showBookmarkedWord() {

        if (loading) { return; }

        String bookmarked = activity.getHelper().randomBookmark();

        // A null or whitespace-only bookmark shows a toast instead of loading.
        if (bookmarked == null || bookmarked.trim().equals("")) {
            Toast.makeText(activity, "No bookmarks yet!", Toast.LENGTH_SHORT).show();
        } else {
            showWord(bookmarked);
        }
    }
    public void showRandomWord(boolean common) {
        if (loading) { return; }
        // The database lookup runs on the calling thread, unlike definition loading.
        String word = WordDatabase.getInstance().getRandomWord(common);

        if (!TextUtils.isEmpty(word)) {
            showWord(word);
        } else {
            Toast.makeText(activity, "Random word not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The activity must be a HomeActivityTablet, or this cast throws ClassCastException.
     */
    private void setBackEnabled(boolean on) {
        ((HomeActivityTablet)activity).setPreviousEnabled(on);
    }
    private void setForwardEnabled(final boolean on) {
        ((HomeActivityTablet)activity).setNextEnabled(on);
    }

    private void showProgress() {
        // Prevents a dialog if the message arrives after the task was cancelled or never existed.
        if (this.loadTask == null || this.loadTask.isCancelled()) {
            return;  // no running task, so skip
        }

          progressDialog = new ProgressDialog(activity);
          progressDialog.setMessage("Loading...");
          progressDialog.setIndeterminate(true);
          progressDialog.setCancelable(false);
          // Not cancelable by the user, and without dimming so the content stays visible behind
          // it.
          progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
          progressDialog.show();
    }

    /**
     * The weak reference lets a queued message run without keeping a destroyed fragment alive;
     * every message shows progress.
     */
    private static class MessageHandler extends Handler {

        WeakReference<DescriptionFragment> owner;

        MessageHandler(DescriptionFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            DescriptionFragment fragment = owner.get();
            if (fragment == null) return;

            try {
                fragment.showProgress();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
  private class LoadDescriptionTask extends AsyncTask<String, Void, Void> {

      private StringBuilder htmlBody = null;
      private String queryWord;

      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          // Closes any dialog left over from an earlier load.
          dismissProgress();
          htmlBody = null;

          if (DescriptionFragment.this != null) {
              // Message 0 fires after 2000 ms; onPostExecute and onCancelled remove it, so loads
              // that finish sooner never show a dialog.
              DescriptionFragment.this.progressHandler.sendEmptyMessageDelayed(0, 2000);
          }
      }

      @Override
      protected Void doInBackground(String... params) {

          // Kept for onPostExecute, which saves it as the last definition.
          queryWord = params[0];

          htmlBody = loadDescriptionHtml(params[0]);

          return null;
      }

      private void dismissProgress() {

          if (progressDialog != null) {
              try {
                  progressDialog.dismiss();
                  // The field is cleared only after a successful dismiss.
                  progressDialog = null;
              } catch (Exception e) {
                  // Ignore
              }
          }
      }

      @Override
      protected void onPostExecute(Void result) {

          // Cleared before the activity check, so navigation works again even when the result is
          // dropped.
          loading = false;

          progressHandler.removeMessages(0);

          if (activity == null) { return; }

          dismissProgress();

          if (senseLabelLayout != null) { senseLabelLayout.removeAllViews(); }

          addWebView();
          webView.setEnabled(true);
          lastWord = queryWord;
          // The base URL lets relative references in the HTML resolve against the app's assets.
          webView.loadDataWithBaseURL("file:///android_asset/", htmlBody.toString(), "text/html", "utf-8", null);
          if (senseLabelLayout != null) { webView.setSenseLabels(senseLabelLayout); }

          // Saves the word as the last definition once it has been displayed.
          if (preferenceStore != null && queryWord != null) {
              preferenceStore.setLastDefinition(queryWord);
              }
          }

      @Override
      protected void onCancelled() {
          // A task already replaced by a newer load leaves that load's state alone.
          if (loadTask != this) return;
          // Stops a pending progress message for the cancelled load.
          progressHandler.removeMessages(0);

          if (DescriptionFragment.this != null) {
              loading = false;
          }
          dismissProgress();
      }
  }

}
