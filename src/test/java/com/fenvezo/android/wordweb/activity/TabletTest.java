/*
 * Runs the tablet home activity in a large landscape configuration. There the word lists sit on
 * the left and a DescriptionFragment tagged "description" shows the chosen word on the right. The
 * tests type into the shared search box and idle the main looper so its delayed work runs. They
 * then use rightPane() to wait for the fragment to put in a fresh web view and report its page
 * finished. They cover lookup and the navigation menus, pattern search with the type filter, the
 * bookmark, search-options and settings pop-ups, and words that arrive by intent or from the
 * clipboard. RecentHistory.history is static, so setUp clears it and previous and next walk only
 * this test's words.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.WordFilterSettings;
import app.ids.ViewIds;
import app.model.WordMatch;
import app.wordlist.store.RecentHistory;
import app.wordlist.store.ReferenceHelper;
import com.fenvezo.android.wordweb.AppDriver;
import com.fenvezo.android.wordweb.activity.fragment.DescriptionFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletTest {
    private HomeActivityTablet tablet;
    /** Each load puts a new web view in place of the last one shown. */
    private WebView lastShown;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareStorage(1L << 30);
        tablet = (HomeActivityTablet) AppDriver.start(AppDriver.launcherIntent());
        RecentHistory.history.clear();
        // 500 ms of idle time lets the startup work posted to the main looper finish before a test
        // types.
        idle(500);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private EditText searchBox() {
        return tablet.findViewById(ViewIds.search_editext);
    }

    private void type(String text) {
        searchBox().setText(text);
        // Each text change is followed by 700 ms of main-looper time, so the left list can update
        // before it is read.
        idle(700);
    }

    private DescriptionFragment definition() {
        return (DescriptionFragment) tablet.getSupportFragmentManager().findFragmentByTag("description");
    }

    /** Waits for the right pane to show the word (any word for null), and lets its page report itself finished. */
    private String rightPane(String word) throws Exception {
        // A second load of the same word may still be on its way.
        Field loading = DescriptionFragment.class.getDeclaredField("loading");
        // "loading" is private and read by reflection; while it is true the pane is skipped.
        loading.setAccessible(true);
        return AppDriver.waitFor(() -> {
            DescriptionFragment pane = definition();
            // Returning null makes waitFor poll again while the pane is missing, shows another
            // word or is still loading.
            if (pane == null || word != null && !word.equals(pane.getCurrentWord()) || loading.getBoolean(pane))
                return null;
            WebView web = (WebView) ((ViewGroup) tablet.findViewById(ViewIds.description_body_layout)).getChildAt(0);
            // The same web view as last time means no new load has arrived yet, so only a fresh
            // view with data counts.
            if (web == null || web == lastShown || shadowOf(web).getLastLoadDataWithBaseURL() == null)
                return null;
            // Robolectric does not finish pages, so onPageFinished is called by hand before the
            // view is remembered and its HTML returned.
            shadowOf(web).getWebViewClient().onPageFinished(web, null);
            lastShown = web;
            return shadowOf(web).getLastLoadDataWithBaseURL().data;
        });
    }

    /**
     * Rows are WordMatch objects or other items, and the other items go in through String.valueOf.
     */
    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            words.add(item instanceof WordMatch ? ((WordMatch) item).getWord() : String.valueOf(item));
        }
        return words;
    }

    /**
     * Each pop-up has its own toolbar, so done is looked up inside the given container and fired
     * through that toolbar's menu.
     */
    private void popupDone(int popup) {
        Toolbar toolbar = tablet.findViewById(popup).findViewById(ViewIds.toolbar);
        toolbar.getMenu().performIdentifierAction(ViewIds.done_menu_icon, 0);
    }

    @Test
    public void typingListsWordsOnTheLeftAndAPickShowsOnTheRightWithItsMenu() throws Exception {
        type("lig");
        ListView list = tablet.findViewById(ViewIds.lookup_word_list);
        // "light" is the first word listed for "lig".
        assertEquals("light", words(list).get(0));
        list.performItemClick(null, 0, 0);
        // Before any setting changes, the page uses the default stylesheet.
        assertTrue(rightPane("light").contains("definitions.css"));
        // Recent words are in the bookmarks pop-up, not the phone's list screen.
        assertNull(shadowOf(tablet).getOptionsMenu().findItem(ViewIds.menu_recent));
        type("cat");
        // The keyboard's search action opens the typed word on the right, so recent words are now
        // light and then cat.
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rightPane("cat");
        // Previous and next walk the recent words: cat goes to light and back to cat.
        shadowOf(tablet).clickMenuItem(ViewIds.previous_menu);
        rightPane("light");
        shadowOf(tablet).clickMenuItem(ViewIds.next_menu);
        rightPane("cat");

        shadowOf(tablet).clickMenuItem(ViewIds.add_to_bookmark_menu);
        assertTrue(new ReferenceHelper(tablet).contains("cat"));
        // With "cat" as the only bookmark, a random bookmark can only be cat.
        shadowOf(tablet).clickMenuItem(ViewIds.random_bookmark_menu);
        rightPane("cat");
        shadowOf(tablet).clickMenuItem(ViewIds.random_word_menu);
        // The random word is unknown in advance, so the check is only that the loaded HTML
        // contains the pane's current word.
        assertTrue(rightPane(null).contains(definition().getCurrentWord()));

        // Copy runs JavaScript in the page; the callback is answered by hand with a JSON string,
        // and its quotes are gone by the time the text reaches the clipboard.
        shadowOf(tablet).clickMenuItem(ViewIds.menu_item_copy_to_clipboard);
        WebView web = (WebView) ((ViewGroup) tablet.findViewById(ViewIds.description_body_layout)).getChildAt(0);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"a definition\"");
        ClipboardManager clipboard = (ClipboardManager) tablet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a definition", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Share uses the same callback and then starts a chooser that wraps a text intent.
        shadowOf(tablet).clickMenuItem(ViewIds.menu_item_description_share);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"a definition\"");
        Intent chooser = shadowOf(tablet).getNextStartedActivity();
        assertEquals("a definition", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSearchTabFindsPatternsAndShowsAResultOnTheRight() throws Exception {
        tablet.searchTab.select();
        idle(500);
        // The recent-words menu item is absent on the search tab too.
        assertNull(shadowOf(tablet).getOptionsMenu().findItem(ViewIds.menu_recent));
        searchBox().setText("");
        // Starting from an empty box, two clicks add two "?" wildcards.
        tablet.findViewById(ViewIds.search_any_letter_button).performClick();
        tablet.findViewById(ViewIds.search_any_letter_button).performClick();
        assertEquals("??", searchBox().getText().toString());
        type("c?t");
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = tablet.findViewById(ViewIds.search_word_list);
        AppDriver.waitFor(() -> words(results).contains("cot"));
        // The third toggle of the type layout filters the results by word type: "cot" leaves and
        // "cut" stays.
        ToggleButton verbs = (ToggleButton) ((ViewGroup) tablet.findViewById(ViewIds.search_type_layout)).getChildAt(2);
        verbs.performClick();
        AppDriver.waitFor(() -> !words(results).contains("cot") && words(results).contains("cut"));
        results.performItemClick(null, words(results).indexOf("cut"), 0);
        rightPane("cut");
    }

    @Test
    public void popUpsActAsOnThePhoneAndBringTheirChangeBack() throws Exception {
        // A bookmark saved straight through ReferenceHelper shows in the bookmarks pop-up.
        new ReferenceHelper(tablet).add("lion", false);
        shadowOf(tablet).clickMenuItem(ViewIds.menu_bookmarks);
        idle(100);
        assertEquals(View.VISIBLE, tablet.findViewById(ViewIds.popup_view).getVisibility());
        ListView bookmarks = tablet.findViewById(ViewIds.bookmark_list);
        assertEquals("[lion]", words(bookmarks).toString());
        bookmarks.performItemClick(null, 0, 0);
        rightPane("lion");
        // Picking a bookmark closes the pop-up.
        assertEquals(View.GONE, tablet.findViewById(ViewIds.popup_view).getVisibility());

        tablet.searchTab.select();
        idle(500);
        type("c*t");
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = tablet.findViewById(ViewIds.search_word_list);
        AppDriver.waitFor(() -> words(results).contains("coat"));
        shadowOf(tablet).clickMenuItem(ViewIds.search_options_menu);
        idle(100);
        ((SeekBar) tablet.findViewById(ViewIds.search_options_seek_bar_max_word_length)).setProgress(0);
        // Progress 0 on the maximum-length bar, set just above, then done in the options pop-up,
        // drops four-letter "coat" and keeps "cat", as on the phone.
        popupDone(ViewIds.popup_content_frame);
        AppDriver.waitFor(() -> !words(results).contains("coat") && words(results).contains("cat"));

        shadowOf(tablet).clickMenuItem(ViewIds.settings_menu);
        idle(100);
        // Refused storage permission: the pop-up stays over the prompt and falls back to internal.
        RadioGroup store = tablet.findViewById(ViewIds.settings_bookmark_radiogroup);
        ((RadioButton) store.getChildAt(1)).setChecked(true);
        // Settings here is a pop-up inside the tablet activity, so it is the tablet that pauses,
        // gets the permission result and resumes.
        tablet.onPause();
        tablet.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        tablet.onResume();
        assertTrue(((RadioButton) store.getChildAt(0)).isChecked());
        ((CheckBox) tablet.findViewById(ViewIds.settings_checkbox_dark_text)).setChecked(true);
        popupDone(ViewIds.popup_content_frame);
        // With the dark-text box changed, done restarts the tablet activity, as home does on the
        // phone.
        assertTrue(tablet.isFinishing());
        assertEquals(HomeActivityTablet.class.getName(), shadowOf(tablet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWordSentOrOnTheClipboardShowsOnTheRight() throws Exception {
        // A search intent carrying a query opens with that word on the right.
        tablet = (HomeActivityTablet) AppDriver.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lion"));
        idle(500);
        rightPane("lion");
        // useClipboard is static, and the finally block clears it even when a wait fails.
        WordFilterSettings.useClipboard = true;
        try {
            ClipboardManager clipboard = (ClipboardManager) tablet.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("word", "happy"));
            // An empty new intent followed by a focus gain makes the activity read the clipboard
            // and show "happy".
            tablet.onNewIntent(new Intent());
            tablet.onWindowFocusChanged(true);
            rightPane("happy");
            // Focus lost and back without a stop (a dialog): a newly copied word is picked up.
            tablet.onWindowFocusChanged(false);
            clipboard.setPrimaryClip(ClipData.newPlainText("word", "cat"));
            tablet.onWindowFocusChanged(true);
            rightPane("cat");
        } finally {
            WordFilterSettings.useClipboard = false;
        }
        assertNotNull(tablet);
        assertFalse(tablet.isFinishing());
        // A word the dictionary lacks stays in the search box.
        tablet = (HomeActivityTablet) AppDriver.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzxq"));
        idle(500);
        assertEquals("zzxq", searchBox().getText().toString());
    }
}
