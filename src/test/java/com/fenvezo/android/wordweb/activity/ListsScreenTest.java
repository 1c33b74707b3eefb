/*
 * Checks the bookmarks and recent-words screens reached from Home's menu: list order, opening a
 * word, sharing, sorting, deleting with a confirmation, and the message shown for an empty list.
 * items copies the adapter's entries, openedWord reads the wordText extra of the started
 * definition intent, and shared presses Share and unwraps the chooser to the text being sent.
 */
package com.fenvezo.android.wordweb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ids.ViewIds;
import app.wordlist.store.RecentHistory;
import app.wordlist.store.ReferenceHelper;
import com.fenvezo.android.wordweb.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ListsScreenTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepareStorage(1L << 30);
        home = (HomeActivity) AppDriver.start(AppDriver.launcherIntent());
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }

    private static String openedWord(BookmarkRecentBaseActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("wordText");
    }

    private static String shared(BookmarkRecentBaseActivity screen) {
        shadowOf(screen).clickMenuItem(ViewIds.menu_item_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share starts a chooser; the intent that carries the text is its EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void bookmarksAreListedOpenedEditedSortedSharedAndDeleted() throws Exception {
        ReferenceHelper bookmarks = new ReferenceHelper(home);
        for (String word : new String[]{"run", "cat", "lion"})
            bookmarks.add(word, false);
        shadowOf(home).clickMenuItem(ViewIds.menu_bookmarks_or_searchsettings);
        BookmarkRecentBaseActivity screen = (BookmarkRecentBaseActivity) AppDriver.follow(home);
        ListView list = screen.findViewById(ViewIds.bookmark_list);
        // Added as run, cat, lion, the words are listed newest first.
        assertEquals("[lion, cat, run]", items(list).toString());
        list.performItemClick(null, 1, 0);
        assertEquals("cat", openedWord(screen));
        assertTrue(shared(screen).contains("lion"));

        // Edit mode comes first; sort then orders the list alphabetically.
        shadowOf(screen).clickMenuItem(ViewIds.bookmark_edit_menu_icon);
        shadowOf(screen).clickMenuItem(ViewIds.bookmark_sort_menu_icon);
        assertEquals("[cat, lion, run]", items(list).toString());
        // In edit mode, the tap at position 2 picks run for deletion instead of opening it.
        list.performItemClick(null, 2, 0);
        shadowOf(screen).clickMenuItem(ViewIds.bookmark_delete_menu_icon);
        AppDriver.confirm();
        assertEquals("[cat, lion]", bookmarks.getAll().toString());

        // A second delete, with run already gone, removes the rest and brings up the empty-list
        // message.
        shadowOf(screen).clickMenuItem(ViewIds.bookmark_delete_menu_icon);
        AppDriver.confirm();
        assertEquals(0, bookmarks.count());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.message_textview).getVisibility());
    }

    @Test
    public void recentWordsAreListedNewestFirstOpenedSharedAndCleared() throws Exception {
        RecentHistory recent = new RecentHistory(home);
        // Added as cat then lion, so lion is listed first.
        recent.addRecent("cat", 0);
        recent.addRecent("lion", 0);
        shadowOf(home).clickMenuItem(ViewIds.menu_recent);
        BookmarkRecentBaseActivity screen = (BookmarkRecentBaseActivity) AppDriver.follow(home);
        ListView list = screen.findViewById(ViewIds.recent_word_list);
        assertEquals("[lion, cat]", items(list).toString());
        list.performItemClick(null, 1, 0);
        assertEquals("cat", openedWord(screen));
        assertTrue(shared(screen).contains("lion"));

        screen.bookmarksTab.select();
        // Idling after each tab change lets the tab's content load before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // This test added no bookmarks, so the bookmarks tab shows its empty message.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.message_textview).getVisibility());
        screen.recentTab.select();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(ViewIds.recent_delete_menu_icon);
        AppDriver.confirm();
        assertEquals(0, recent.count());
    }
}
