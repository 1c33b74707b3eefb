package com.fenvezo.android.wordweb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ids.StringIds;
import app.model.Suggestion;
import app.model.WordListItem;
import app.wordlist.store.RecentHistory;
import app.wordlist.store.ReferenceHelper;
import app.wordlist.store.WordListStore;
import com.fenvezo.android.wordweb.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppDriver.prepareStorage(1L << 30);
        AppDriver.start(AppDriver.launcherIntent());
    }

    private List<String> suggest(String text) {
        Uri uri = Uri.parse("content://" + context.getString(StringIds.search_provider) + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> words = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, null, " ?", new String[]{text}, null);
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
                words.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            cursor.close();
        }
        return words;
    }

    @Test
    public void searchSuggestionsListWordsForAPrefixAndNoneForNothing() {
        List<String> words = suggest("lig");
        assertTrue(words.toString(), words.contains("light") && words.contains("lightning"));
        assertFalse(words.toString(), words.contains("like"));
        assertEquals(0, suggest("").size());
    }

    @Test
    public void bookmarksAreStoredSortedAndRemoved() {
        ReferenceHelper bookmarks = new ReferenceHelper(context);
        bookmarks.add("run", true);
        bookmarks.add("cat", false);
        bookmarks.add("cat", false);
        assertTrue(bookmarks.contains("cat"));
        assertEquals(2, bookmarks.count());
        bookmarks.sort();
        assertEquals("[cat, run]", bookmarks.getAll().toString());
        bookmarks.remove("cat");
        assertFalse(new ReferenceHelper(context).contains("cat"));
    }

    @Test
    public void recentWordsComeNewestFirstOncePerWord() {
        RecentHistory recent = new RecentHistory(context);
        recent.addRecent("cat", 3);
        recent.addRecent("run", 0);
        recent.addRecent("cat", 5);
        List<String> words = new ArrayList<>();
        for (Suggestion s : recent.queryRecent())
            words.add(s.getText());
        assertEquals("[cat, run]", words.toString());
        assertEquals(5, recent.queryRecent().get(0).getScrollY());
        recent.removeRecent("cat");
        assertEquals(1, recent.count());

        // A store from an older version, its indexes made already, opens after the upgrade.
        SQLiteDatabase older = SQLiteDatabase.openDatabase(context.getDatabasePath("word_web_local.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        older.setVersion(older.getVersion() - 1);
        older.close();
        Robolectric.setupContentProvider(ChamThesProvider.class, context.getString(StringIds.provider_authority));
        assertEquals(1, recent.count());
    }

    @Test
    public void crossReferencesAreAddedAndDeleted() {
        WordListStore store = new WordListStore(context);
        int before = store.getOnlineItems().size();
        WordListItem item = new WordListItem();
        item.setTitle("Example");
        item.setUrl("https://example.org/?q=@@");
        store.insertItem(item);
        assertEquals(before + 1, store.getOnlineItems().size());
        store.markDeleted(item);
        assertEquals(before, store.getOnlineItems().size());
    }
}
