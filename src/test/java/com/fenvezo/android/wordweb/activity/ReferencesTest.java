/*
 * Exercises the reference drawer and the reference editor from the home screen, with "cat" typed
 * in by setUp so every reference opens for that word. The first test checks the drawer's order and
 * heading. It then checks that online references load in an in-app page with a progress bar,
 * sharing and back navigation. It also checks that app references start a named package, or open a
 * market details link when that package cannot be started. The second test deletes, resets and
 * adds references in the editor, then checks that the drawer shows the added one once the editor
 * has returned its result.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ids.ViewIds;
import app.model.WordListItem;
import app.wordlist.store.WordListStore;
import com.fenvezo.android.wordweb.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ReferencesTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareStorage(1L << 30);
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
        // With submit false the query only fills the box; the drawer items read this text as the
        // word to look up.
        AppDriver.searchView(home).setQuery("cat", false);
    }

    /**
     * Every row is cast to WordListItem, so a row of another type would throw ClassCastException
     * here.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((WordListItem) adapter.getItem(i)).getTitle());
        return titles;
    }

    /**
     * Clicks by the position of the title; an absent title gives index -1, so callers pass titles
     * the drawer holds.
     */
    private static void pick(Activity screen, String title) {
        ListView drawer = screen.findViewById(ViewIds.left_drawer);
        drawer.performItemClick(null, titles(drawer).indexOf(title), 0);
    }

    /**
     * Waits for the next alert dialog, presses its positive button and waits until it has closed,
     * so the following step sees the dialog's effect.
     */
    private static void ok() throws Exception {
        AlertDialog dialog = AppDriver.waitForDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void theDrawerOpensOnlineReferencesInAPageAndAppsByPackage() throws Exception {
        ListView drawer = home.findViewById(ViewIds.left_drawer);
        List<String> titles = titles(drawer);
        // Row 0 is the "Reference apps" heading and is disabled, and the app group is listed
        // before the online group.
        assertEquals(0, titles.indexOf("Reference apps"));
        assertTrue(titles.indexOf("Online references") > titles.indexOf("Google Translate"));
        assertFalse(drawer.getAdapter().isEnabled(0));

        pick(home, "Wiktionary");
        WebViewActivity page = (WebViewActivity) AppDriver.follow(home);
        WebView web = page.findViewById(ViewIds.webview);
        // The word from the search box ends the loaded URL.
        assertEquals("https://en.m.wiktionary.org/wiki/cat", shadowOf(web).getLastLoadedUrl());
        ProgressBar progress = page.findViewById(ViewIds.progressbar_Horizontal);
        // Robolectric does not load pages, so the chrome client's progress callback is called by
        // hand: 40 shows the bar at 40, and 100 hides it again.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Picking from the page's own drawer reloads the same web view instead of starting another
        // screen.
        pick(page, "Google");
        assertEquals("https://www.google.com/search?q=cat", shadowOf(web).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(ViewIds.menu_item_share);
        // Share goes through a chooser whose wrapped intent carries the current URL as its text.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals("https://www.google.com/search?q=cat",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Robolectric's web view keeps no history of its own: the two pages are put in it.
        shadowOf(web).pushEntryToHistory("https://en.m.wiktionary.org/wiki/cat");
        shadowOf(web).pushEntryToHistory("https://www.google.com/search?q=cat");
        // With two history entries, the first back press goes back one page and the second
        // finishes the screen.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        pick(home, "Google Translate");
        // An app reference starts an intent aimed at the package, with the word in a "query"
        // extra.
        Intent app = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.apps.translate", app.getPackage());
        assertEquals("cat", app.getStringExtra("query"));
        // With activity checking on, the app intent finds no handler and a dialog shows instead;
        // checking is turned off before the dialog's OK starts the market link.
        shadowOf(home.getApplication()).checkActivities(true);
        pick(home, "Google Translate");
        shadowOf(home.getApplication()).checkActivities(false);
        ok();
        assertEquals("market://details?id=com.google.android.apps.translate",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void referencesAreDeletedResetAddedAndShownInTheDrawer() throws Exception {
        home.findViewById(ViewIds.edit_xref_button).performClick();
        // The intent is kept so that the editor's result can be handed back to home later through
        // receiveResult.
        Intent opened = shadowOf(home).peekNextStartedActivity();
        EditReferencesActivity editor = (EditReferencesActivity) AppDriver.follow(home);
        // A separate store on the same context reads what the editor saved, so the counts below
        // are stored rows, not adapter rows.
        WordListStore store = new WordListStore(editor);
        ListView list = editor.findViewById(ViewIds.edit_references_online_references_list);
        int defaults = list.getAdapter().getCount();
        // Row 0's view is built directly to reach its delete checkbox; the delete menu then leaves
        // one fewer item in the store.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(ViewIds.edit_reference_list_delete_check).performClick();
        shadowOf(editor).clickMenuItem(ViewIds.delete_menu_icon);
        assertEquals(defaults - 1, store.getOnlineItems().size());
        // Reset asks for confirmation, and after OK the store is back to its default count.
        shadowOf(editor).clickMenuItem(ViewIds.reset_references_icon);
        ok();
        assertEquals(defaults, store.getOnlineItems().size());

        shadowOf(editor).clickMenuItem(ViewIds.add_reference_icon);
        Intent add = shadowOf(editor).peekNextStartedActivity();
        NewReferenceActivity form = (NewReferenceActivity) AppDriver.follow(editor);
        // Done on an empty form shows a dialog and keeps the form open.
        shadowOf(form).clickMenuItem(ViewIds.done_menu_icon);
        ok();
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(ViewIds.new_reference_edit_name)).setText("Example");
        ((EditText) form.findViewById(ViewIds.new_reference_edit_url)).setText("https://example.org/?q=@@");
        // With a name and a URL filled in, done closes the form but not the editor.
        shadowOf(form).clickMenuItem(ViewIds.done_menu_icon);
        assertTrue(form.isFinishing());
        assertFalse(editor.isFinishing());
        // Handing back the add result, even as RESULT_CANCELED, makes the editor reload its list,
        // which then has the new row.
        shadowOf(editor).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(defaults + 1, list.getAdapter().getCount());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Home refreshes its drawer when the editor result arrives, and idling lets that refresh
        // run before the titles are read.
        shadowOf(home).receiveResult(opened, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles(home.findViewById(ViewIds.left_drawer)).contains("Example"));
    }
}
