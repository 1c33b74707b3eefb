/*
 * Drives the phone home screen under Robolectric through two menu paths. The first is search
 * options: its result code reports whether anything changed, and its saved maximum word length
 * narrows the pattern results. The second is help: it loads a bundled asset page and shows the
 * version in its subtitle. setUp builds a fresh home activity for each test, and results() waits
 * for the search list to fill before reading it.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ids.ViewIds;
import com.fenvezo.android.wordweb.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class OptionsAndHelpTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareStorage(1L << 30);
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
    }

    /**
     * Waits until the adapter holds more than one row, then joins only the String items with
     * single spaces, so rows of other types are left out of the text the asserts search.
     */
    private String results() throws Exception {
        ListView list = home.findViewById(ViewIds.search_word_list);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        StringBuilder shown = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof String)
                shown.append(adapter.getItem(i)).append(' ');
        return shown.toString().trim();
    }

    /**
     * After the search tab is selected, this shared menu item starts the options screen, which
     * follow() builds; idling the main looper lets its posted setup run before the caller reads
     * its views.
     */
    private SearchOptionsActivity openOptions() throws Exception {
        shadowOf(home).clickMenuItem(ViewIds.menu_bookmarks_or_searchsettings);
        SearchOptionsActivity options = (SearchOptionsActivity) AppDriver.follow(home);
        shadowOf(Looper.getMainLooper()).idle();
        return options;
    }

    @Test
    public void searchOptionsChangeTheResultsAndReportOnlyAChange() throws Exception {
        home.searchTab.select();
        // The tab switch posts work to the main looper, and 500 ms of idle time lets it run before
        // the query is submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.searchView(home).setQuery("c*t", true);
        assertTrue(results(), results().contains("coat"));

        SearchOptionsActivity options = openOptions();
        // Done with nothing changed must report RESULT_CANCELED.
        shadowOf(options).clickMenuItem(ViewIds.done_menu_icon);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(options).getResultCode());

        // The options are opened again and the maximum-length bar is set to 0, its lowest
        // position; afterwards four-letter "coat" drops out while three-letter "cat" and "cut"
        // remain.
        options = openOptions();
        ((SeekBar) options.findViewById(ViewIds.search_options_seek_bar_max_word_length)).setProgress(0);
        shadowOf(options).clickMenuItem(ViewIds.done_menu_icon);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // Robolectric does not pass the result back by itself, so onActivityResult is called by
        // hand with code 2 and RESULT_OK, and home searches again.
        home.onActivityResult(2, Activity.RESULT_OK, new Intent());
        String shown = results();
        assertTrue(shown, shown.contains("cat") && shown.contains("cut"));
        assertFalse(shown, shown.contains("coat"));
    }

    @Test
    public void helpShowsItsPageAndTheVersion() throws Exception {
        shadowOf(home).clickMenuItem(ViewIds.help_menu);
        HelpActivity help = (HelpActivity) AppDriver.follow(home);
        WebView page = help.findViewById(ViewIds.help_content);
        // The help page is loaded from the app's assets, and the next line checks that the asset
        // exists and is not empty.
        assertEquals("file:///android_asset/help_doc.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(help.getAssets().open("help_doc.html").available() > 0);
        // The subtitle ends in a space followed by the version name.
        assertTrue(help.getSupportActionBar().getSubtitle().toString().endsWith(" 1.0"));
    }
}
