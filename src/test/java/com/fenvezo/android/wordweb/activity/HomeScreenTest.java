/*
 * Exercises the Home screen: first-run install and its error dialogs, lookup lists that fill as
 * text is typed and load more pages at the end, spelling suggestions, pattern and anagram search
 * with its sections, menu and drawer navigation, and the double Back to exit. Each test prepares 1
 * GiB of storage and starts Home from the launcher intent. The type helper sets the search box and
 * idles the main looper so delayed list work runs before the adapter is read. startedWord reads
 * the word from the definition intent Home started last, which is how the tests see what a tap or
 * Enter opened.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.PreferenceStore;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.WordMatch;
import com.fenvezo.android.wordweb.AppDriver;
import com.fenvezo.android.wordweb.activity.fragment.LookupFragment;
import com.fenvezo.android.wordweb.db.WordDatabase;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareStorage(1L << 30);
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void type(String text) {
        ((EditText) home.findViewById(ViewIds.search_src_text)).setText(text);
        // 700 ms of idle lets the delayed work after typing finish before the list is read.
        idle(700);
    }

    private ListAdapter lookupList() {
        return ((ListView) home.findViewById(ViewIds.lookup_word_list)).getAdapter();
    }

    private String startedWord() {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), next.getComponent().getClassName());
        // The word reaches the definition screen in the wordText extra.
        return next.getStringExtra("wordText");
    }

    @Test
    public void firstRunInstallsTheDictionaryAndLaterRunsOpenHomeAtOnce() throws Exception {
        assertTrue(WordDatabase.dbFile.exists());
        // db_version_fixed reads 1 once the install has finished.
        assertEquals(1, PreferenceStore.getPreferences().getInt("db_version_fixed", 0));
        // A second launch with the database in place finishes at once and forwards to Home.
        WordWebActivity again = Robolectric.buildActivity(WordWebActivity.class, AppDriver.launcherIntent()).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installerShowsItsErrors() throws Exception {
        // Only 1 MiB is prepared, so the installer reports how many more MB it needs.
        AppDriver.prepareStorage(1 << 20);
        // Zeroing db_version_fixed makes the launcher install again.
        PreferenceStore.getInstance().saveInt("db_version_fixed", 0);
        WordWebActivity short_ = Robolectric.buildActivity(WordWebActivity.class, AppDriver.launcherIntent()).setup().get();
        AlertDialog dialog = AppDriver.waitForDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("MB more space"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(short_.isFinishing());

        // An unzip that cannot write the database says so instead of opening Home.
        AppDriver.prepareStorage(1L << 30);
        File db = new File(home.getExternalFilesDir(null), "WordWeb.db");
        // A directory at the database path makes writing the database fail.
        assertTrue(db.delete() && db.mkdir());
        WordWebActivity failed = Robolectric.buildActivity(WordWebActivity.class, AppDriver.launcherIntent()).setup().get();
        AlertDialog ask = AppDriver.waitForDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog is no longer the confirmation, then takes that dialog as
        // the error.
        AlertDialog error = AppDriver.waitFor(() -> AppDriver.waitForDialog() != ask ? AppDriver.waitForDialog() : null);
        assertEquals(home.getString(StringIds.download_install_fail),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // After the failure, nothing is started, not even Home.
        assertEquals(null, shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void typingListsMatchingWordsPagesOnAndEnterOpensTheWord() throws Exception {
        type("l");
        ListAdapter adapter = lookupList();
        // The first page for "l" holds 11 entries.
        assertEquals(11, adapter.getCount());
        assertTrue(((WordMatch) adapter.getItem(0)).getWord().startsWith("l"));
        View row = adapter.getView(0, null, null);
        String shown = Html.toHtml((android.text.Spanned) ((TextView) row.findViewById(ViewIds.item_name)).getText());
        // The typed prefix is shown bold in the row's name.
        assertTrue(shown, shown.contains("<b>l</b>"));
        ListView list = home.findViewById(ViewIds.lookup_word_list);
        // Selects the last row and lays the list out until more than 11 entries appear, showing
        // that reaching the end loads the next page.
        AppDriver.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            list.layout(0, 0, 320, 2000);
            return lookupList().getCount() > 11;
        });
        AppDriver.searchView(home).setQuery("light", true);
        assertEquals("light", startedWord());
        // Tapping row 0 also opens a definition, whatever word it holds.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNotNull(startedWord());
    }

    @Test
    public void aWordNotInTheDictionaryGetsSpellingSuggestionsThatOpenTheWord() throws Exception {
        type("hapiness");
        idle(1000);
        WebView view = home.findViewById(ViewIds.lookup_suggestion_view);
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // Finds a suggestion href ending in happiness, in either quote style.
        Matcher link = Pattern.compile("href=[\"']([^\"']*happiness)[\"']").matcher(html);
        assertTrue(html, link.find());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        assertEquals("happiness", startedWord());
    }

    @Test
    public void patternSearchListsMatchesAndAnagramsInSections() throws Exception {
        // Typed once Home has settled on the Lookup tab, a pattern opens the Search tab.
        idle(700);
        type("c?t");
        // The wildcard switches Home to the Search tab and stores the text as last searched.
        assertTrue(home.searchTab.isSelected());
        assertEquals("c?t", PreferenceStore.getInstance().getLastSearchedText());
        // It opens on the last looked-up word, so the pattern is typed there too.
        type("c?t");
        ListView results = AppDriver.waitFor(() -> (ListView) home.findViewById(ViewIds.search_word_list));
        EditText box = home.findViewById(ViewIds.search_src_text);
        // The caret goes to the end so the button's * is appended there.
        box.setSelection(box.length());
        ((Button) home.findViewById(ViewIds.search_zero_more_button)).performClick();
        assertEquals("c?t*", ((EditText) home.findViewById(ViewIds.search_src_text)).getText().toString());
        AppDriver.searchView(home).setQuery("tac", true);
        AppDriver.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 2);
        // tac gives a count header, the anagrams act and cat, and a section line for containing
        // matches.
        assertEquals("[2 anagrams found, act, cat, No containing matches found]", shown(results));
        // The third toggle in the type row narrows the anagrams to act alone.
        ToggleButton verbs = (ToggleButton) ((ViewGroup) home.findViewById(ViewIds.search_type_layout)).getChildAt(2);
        verbs.performClick();
        AppDriver.waitFor(() -> shown(results).startsWith("[One anagram found, act"));
        // Position 1 is act, just below the header.
        results.performItemClick(null, 1, 0);
        assertEquals("act", startedWord());

        // Turned, the screen is made again from its launching intent and stays on the search tab.
        Bundle state = new Bundle();
        // State saved by hand and passed to setup rebuilds the screen as a rotation would.
        home.onSaveInstanceState(state);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(home, HomeActivity.class)).setup(state).get();
        AppDriver.waitFor(() -> home.findViewById(ViewIds.search_word_list));
    }

    private static String shown(ListView results) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object item = results.getAdapter().getItem(i);
            // Header rows are TextViews and give their text, while word items give String.valueOf.
            shown.add(item instanceof TextView ? ((TextView) item).getText().toString() : String.valueOf(item));
        }
        return shown.toString();
    }

    @Test
    public void menuAndDrawerReachTheOtherScreensAndBackNeedsTwoPresses() throws Exception {
        shadowOf(home).clickMenuItem(ViewIds.settings_menu);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(ViewIds.menu_bookmarks_or_searchsettings);
        assertEquals(BookmarkRecentBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(ViewIds.menu_recent);
        assertEquals(BookmarkRecentBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(ViewIds.help_menu);
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The xref item opens the drawer.
        shadowOf(home).clickMenuItem(ViewIds.xref_icon);
        View root = home.getWindow().getDecorView();
        // Drawing the window 40 times with 20 ms of idle between draws lets the drawer finish
        // opening before it is checked.
        for (int frame = 0; frame < 40; frame++) {
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            idle(20);
        }
        assertTrue(((DrawerLayout) home.findViewById(ViewIds.drawer_layout)).isDrawerOpen(home.findViewById(ViewIds.drawer_linear_layout)));
        assertTrue(((ListView) home.findViewById(ViewIds.left_drawer)).getAdapter().getCount() > 0);
        shadowOf(home).clickMenuItem(ViewIds.xref_icon);
        // Back from a definition returns here; from then on Back needs a second press to leave.
        AppDriver.searchView(home).setQuery("cat", true);
        Activity definition = AppDriver.follow(home);
        definition.onBackPressed();
        assertTrue(definition.isFinishing());
        // The first Back on Home only shows a toast; the second finishes it.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void blankAndBareWildcardQueriesShowNoError() {
        // Blank and lone wildcard queries, both typed and submitted, must neither finish Home nor
        // start another screen.
        type(" ");
        AppDriver.searchView(home).setQuery(" ", true);
        type("?");
        AppDriver.searchView(home).setQuery("?", true);
        idle(1000);
        assertTrue(!home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertNotNull(home.getString(StringIds.search_hint));
    }
}
