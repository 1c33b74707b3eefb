/*
 * Tests the settings screen opened from the home menu. One test checks that its choices are saved,
 * survive a restart of home, and change the definition HTML and word counts. The other checks that
 * moving bookmarks to an external file depends on the storage permission. The settings persist in
 * static WordFilterSettings fields and in storage, so each test puts back what it changed at its
 * end: clipboard lookup off and bookmark store 0. definition() searches a word and returns the
 * HTML loaded into the description screen's web view.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.data.WordFilterSettings;
import app.ids.ViewIds;
import app.wordlist.store.ReferenceHelper;
import app.wordlist.store.StorageReferenceHelper;
import com.fenvezo.android.wordweb.AppDriver;
import com.fenvezo.android.wordweb.db.WordDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareStorage(1L << 30);
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
    }

    /**
     * Opens settings from the menu and idles the main looper so its posted setup has finished
     * before its views are read.
     */
    private SettingsActivity openSettings() throws Exception {
        shadowOf(home).clickMenuItem(ViewIds.settings_menu);
        SettingsActivity settings = (SettingsActivity) AppDriver.follow(home);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static CheckBox box(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * The theme toggles are the children of the theme layout in order; index 2 is picked and index
     * 0 is checked to be off afterwards.
     */
    private static ToggleButton theme(Activity screen, int index) {
        return (ToggleButton) ((ViewGroup) screen.findViewById(ViewIds.setting_theme_layout)).getChildAt(index);
    }

    /**
     * Submitting the query starts the description screen; the lambda returns null until the body
     * layout's first child is a web view with loaded data, and the HTML after that.
     */
    private String definition(String word) throws Exception {
        AppDriver.searchView(home).setQuery(word, true);
        DescriptionActivity screen = (DescriptionActivity) AppDriver.follow(home);
        return AppDriver.waitFor(() -> {
            WebView web = (WebView) ((ViewGroup) screen.findViewById(ViewIds.description_body_layout)).getChildAt(0);
            return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
        });
    }

    @Test
    public void optionsAreSavedSurviveARestartAndChangeWhatTheyName() throws Exception {
        // Examples show by default, so their absence after the restart shows that the unchecked
        // box was saved.
        assertTrue(definition("light").contains("class='example'"));
        SettingsActivity settings = openSettings();
        // A first run's text size.
        assertEquals("16", ((TextView) settings.findViewById(ViewIds.settings_textsize_sample)).getText().toString());
        box(settings, ViewIds.settings_checkbox_example).setChecked(false);
        box(settings, ViewIds.settings_checkbox_block).setChecked(true);
        box(settings, ViewIds.settings_checkbox_dark_text).setChecked(true);
        box(settings, ViewIds.settings_checkbox_lookup_clipboard).setChecked(true);
        theme(settings, 2).setChecked(true);
        ((SeekBar) settings.findViewById(ViewIds.settings_horizontal_bar_size)).setProgress(50);
        // Done saves every change above; progress 50 on the size bar gives text size 20 instead of
        // 16, as checked after the restart.
        shadowOf(settings).clickMenuItem(ViewIds.done_menu_icon);
        assertTrue(settings.isFinishing());
        // Done on a changed form finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Home takes the result, and restarts with the new theme.
        Intent request = new Intent(home, SettingsActivity.class);
        // Code 1 with RESULT_OK makes home finish and start a new HomeActivity.
        home.onActivityResult(1, Activity.RESULT_OK, request);
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not launch the started intent, so a new home is built here to read the
        // saved settings.
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
        String html = definition("light");
        // Theme 2 swaps in the dark stylesheet.
        assertTrue(html.contains("definitions_dark.css"));
        assertFalse(html.contains("class='example'"));
        // With blocking on, the vulgar word "bloody" no longer counts as an exact match.
        assertEquals(0, WordDatabase.countExact("bloody"));
        settings = openSettings();
        assertFalse(box(settings, ViewIds.settings_checkbox_example).isChecked());
        assertTrue(box(settings, ViewIds.settings_checkbox_block).isChecked());
        assertTrue(box(settings, ViewIds.settings_checkbox_dark_text).isChecked());
        assertTrue(box(settings, ViewIds.settings_checkbox_lookup_clipboard).isChecked());
        assertTrue(theme(settings, 2).isChecked());
        assertFalse(theme(settings, 0).isChecked());
        assertEquals("20", ((TextView) settings.findViewById(ViewIds.settings_textsize_sample)).getText().toString());
        shadowOf(settings).clickMenuItem(ViewIds.done_menu_icon);
        // Done with no change leaves the saved values as they were.
        assertTrue(box(settings, ViewIds.settings_checkbox_block).isChecked());
        // useClipboard is static and outlives this test, so it is cleared here to keep later tests
        // from reading the clipboard.
        WordFilterSettings.useClipboard = false;
    }

    @Test
    public void bookmarksGoToTheExternalFileOnlyWithPermission() throws Exception {
        // getHelper() is the current bookmark store; one word is saved there while it is still the
        // internal one.
        home.getHelper().add("lion", false);
        SettingsActivity settings = openSettings();
        RadioGroup store = settings.findViewById(ViewIds.settings_bookmark_radiogroup);
        ((RadioButton) store.getChildAt(1)).setChecked(true);
        // Choosing the second radio button, the file, asks for the write permission before
        // anything changes.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // Settings pauses while the prompt shows; a refusal leaves the bookmarks as they were.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(settings);
        settings.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        instrumentation.callActivityOnResume(settings);
        // After the refusal the group is back on its first button.
        assertTrue(((RadioButton) store.getChildAt(0)).isChecked());
        assertEquals("[lion]", home.getHelper().getAll().toString());

        // Once the permission is granted, the same choice goes through without a prompt, and done
        // saves it.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((RadioButton) store.getChildAt(1)).setChecked(true);
        shadowOf(settings).clickMenuItem(ViewIds.done_menu_icon);
        // Store 1 goes with a StorageReferenceHelper, and the existing word is written to the file
        // with one word per line.
        assertEquals(1, WordFilterSettings.bookmarkStore);
        assertTrue(home.getHelper() instanceof StorageReferenceHelper);
        File file = new File(Environment.getExternalStorageDirectory(), "AcmeApps/bookmarks.txt");
        assertEquals("lion\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // While the file is missing the list is the table's copy.
        assertTrue(file.delete());
        assertEquals("[lion]", home.getHelper().getAll().toString());
        // After a first save, adding a list keeps the table copy whole.
        home.getHelper().add("cat", false);
        home.getHelper().addAll(Arrays.asList("run"));
        // A ReferenceHelper reads the table directly: lion, cat and run make 3, so addAll added to
        // the table rather than replacing it with its own list.
        assertEquals(3, new ReferenceHelper(home).count());

        // Outside the search tab this shared menu item opens the bookmark list.
        shadowOf(home).clickMenuItem(ViewIds.menu_bookmarks_or_searchsettings);
        BookmarkRecentBaseActivity bookmarks = (BookmarkRecentBaseActivity) AppDriver.follow(home);
        shadowOf(bookmarks).clickMenuItem(ViewIds.bookmark_edit_menu_icon);
        // Edit mode, then delete and confirm, clear every bookmark.
        shadowOf(bookmarks).clickMenuItem(ViewIds.bookmark_delete_menu_icon);
        AppDriver.confirm();
        assertEquals(0, home.getHelper().count());
        // setBookmarkStore(0) puts the saved choice back so later tests start on the internal
        // list.
        home.setBookmarkStore(0);
    }
}
