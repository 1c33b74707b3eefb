/*
 * Reads and writes a list of strings in the bookmarks table of a content provider, matching rows
 * by the bookmark_text column. Every call goes straight to the ContentResolver; nothing is cached
 * beyond the URI built from the provider_authority resource. Read methods swallow exceptions and
 * fall back to 0, an empty or partial list, or false. Whole-list changes such as sort and
 * replaceAll delete every row and then bulk-insert the new list. StorageReferenceHelper extends
 * this class and also keeps a plain instance of it as its database copy.
 */
package app.wordlist.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.WordFilterSettings;
import app.ids.StringIds;

import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.provider.BookmarksContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/************************************************************
 * Superclass with the basic queries required to load,
 * sort and store entries through the URI based
 * content provider.
 ************************************************************/
public class ReferenceHelper {
    /**
     * Protected so subclasses can use it, e.g. for showing toasts.
     */
    protected final Context context;
    private final Uri providerUri;

    public ReferenceHelper(Context con) {
        this.context = con;
        String authority = con.getResources().getString(StringIds.provider_authority);
        providerUri = BookmarksContract.buildBookmarksUri(authority);
    }

    /**
     * A null selection with null arguments deletes every row.
     */
    private void clearAll() {
        context.getContentResolver().delete(
                providerUri,
                null, null);
    }

    /**
     * Inserts the strings in list order with one bulkInsert. Unlike add, it does not check for
     * existing entries, so duplicates can be stored.
     */
    public void addAll(List<String> refs) {
        ContentResolver cr = context.getContentResolver();
        ContentValues[] newEntries = new ContentValues[refs.size()];
        int i = 0;
        for (String ref : refs) {
            newEntries[i] = new ContentValues();
            newEntries[i].put("bookmark_text", ref);
            i++;
        }
        cr.bulkInsert(providerUri, newEntries);
    }

    /**
     * Deletes every row whose text equals word exactly. Quotes in the word are escaped because it
     * is spliced into the selection string.
     */
    public void remove(String word) {
        context.getContentResolver().delete(
                providerUri,
                "bookmark_text"
                        + "='"
                        + WordDatabase.escapeQuotes(word)
                        + "'",
                null);
    }

    /**
     * Projects count(*) instead of reading rows. Any failure, such as a null cursor, leaves the
     * result at 0.
     */
    public int count() {
        int count = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(
                    providerUri,
                    new String[]{"count(*) as count"},
                    null, null, null);

            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception ignored) {
        }
        return count;
    }

    public List<String> getAll() {
        // perform a query on the bookmarks table in the
        // content provider to return a list of all entries
        Cursor m_cursor = null;
        List<String> v_refs = new ArrayList<String>();
        try {
            ContentResolver cr = context.getContentResolver();
            m_cursor = cr.query(
                    providerUri,
                    null, null, null, null);

            // moveToFirst returns false for an empty table, which leaves the list empty.
            if (m_cursor.moveToFirst()) {
                int ref_index = m_cursor
                        .getColumnIndex("bookmark_text");
                do {
                    v_refs.add(m_cursor.getString(ref_index));
                } while (m_cursor.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (m_cursor != null && !m_cursor.isClosed()) {
                m_cursor.close();
            }
        }

        return v_refs;
    }

    /**
     * True only when the first matching row holds non-null text; no match, or any failure, gives
     * false.
     */
    public boolean contains(String ref) {

        Cursor m_cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            m_cursor = cr.query(
                    providerUri,
                    null,
                    "bookmark_text"
                            + "='"
                            + WordDatabase.escapeQuotes(ref)
                            + "'",
                    null, null);

            if (m_cursor.moveToFirst()) {
                int ref_index = m_cursor
                        .getColumnIndex("bookmark_text");
                String v_set_refs = m_cursor.getString(ref_index);

                if (v_set_refs != null)
                    return true;
                else
                    return false;
            }
        } catch (Exception e) {
        } finally {
            if (m_cursor != null && !m_cursor.isClosed()) {
                m_cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns true only when ref was inserted. With actionIfExists set, the method toggles:
     * calling add("cat", true) twice inserts and then deletes, returning true and then false.
     */
    public boolean add(String ref, boolean actionIfExists) {
        if (!contains(ref)) {
            ContentResolver cr = context.getContentResolver();
            ContentValues newEntry = new ContentValues();
            newEntry.put("bookmark_text", ref);
            cr.insert(providerUri, newEntry);
            return true;
        } else if (actionIfExists) {
            remove(ref);
        }
        return false;
    }

    public String randomBookmark() {
        List<String> bookmarkList = getAll();
        // Null for an empty table; otherwise every entry has an equal chance of being picked.
        if (bookmarkList.size() == 0)
            return null;

        return bookmarkList.get(new Random().nextInt(bookmarkList.size()));
    }

    /**
     * Not atomic: between the delete and the insert the table is empty.
     */
    public void replaceAll(List<String> loadBookmarks) {
        clearAll();
        addAll(loadBookmarks);
    }

    public void sort() {
        List<String> all = getAll();
        // The comparator flips the sign of compareWords, so the list ends up in descending order:
        // if compareWords(a, b) < 0 it returns 1 and b is placed before a. The sorted list then
        // replaces the whole table.
        Collections.sort(all, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                if (WordFilterSettings.compareWords(s1, s2) > 0)
                    return -1;
                else if (WordFilterSettings.compareWords(s1, s2) < 0)
                    return 1;
                else
                    return 0;
            }
        });
        replaceAll(all);
    }
}
