/*
 * Keeps recently searched words, each with a scroll position, in the recents table of a content
 * provider, alongside a static stack of Suggestions not yet written. getAllRecent shows both:
 * pending entries first, then stored rows with the highest _id first. flushPending writes the
 * pending entries through addRecent and then sets every stored scroll position to 0. addRecent
 * keeps each text only once and trims the oldest rows once the table reaches 210.
 */
package app.wordlist.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.ids.StringIds;
import app.model.Suggestion;

import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.provider.RecentsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecentHistory {

    /**
     * Static and public, so every instance and caller shares one pending stack; clearAll empties
     * it along with the table.
     */
    public static Stack<Suggestion> history = new Stack<Suggestion>();

    private Context context;

    private Uri providerUri;

    public RecentHistory(Context context) {
        this.context = context;
        String authority = context.getResources().getString(StringIds.provider_authority);
        providerUri = RecentsContract.buildRecentsUri(authority);
    }

    /**
     * Finds the smallest _id and deletes every row whose _id is at most ten above it.
     */
    private void trimOld() {
        Cursor m_cursor = null;
        int numRecords = count();
        // only trim once 210 recents are stored
        if (numRecords < 210)
            return;

        try {
            ContentResolver v_cr = context.getContentResolver();
            m_cursor = v_cr.query(providerUri,
                    null,
                    null,
                    null,
                    "_id" + " ASC");

            long earliestId = -1;

            if (m_cursor.moveToFirst()) {
                int idIndex = m_cursor.getColumnIndex("_id");
                earliestId = m_cursor.getLong(idIndex);
            }
            // trim a batch of the oldest recents at once
            earliestId += 10;

            // Example: with ids 5 to 214 stored, earliestId becomes 15 and the 11 rows with ids 5
            // to 15 are deleted, leaving 199. If the ids have gaps, fewer rows are removed.
            context.getContentResolver().delete(
                    providerUri,
                    "_id"
                            + "<= '"
                            + earliestId
                            + "'",
                    null);

        } catch (Exception e) {
        } finally {
            if (m_cursor != null && !m_cursor.isClosed()) {
                m_cursor.close();
            }
        }
    }

    /**
     * A null selection updates every row.
     */
    private void resetScrollPositions() {
        ContentValues myValue = new ContentValues();
        myValue.put("scroll_position", 0);
        context.getContentResolver().update(providerUri, myValue, null, null);
    }

    public void clearAll() {
        context.getContentResolver().delete(
                providerUri,
                null, null);
        history.clear();
    }

    /**
     * Only the table is changed; a matching entry still pending in history stays there.
     */
    public void removeRecent(String word) {
        context.getContentResolver().delete(
                providerUri,
                "recent_text"
                        + "='"
                        + WordDatabase.escapeQuotes(word)
                        + "'",
                null);
    }

    /**
     * Iterating a Stack runs from the bottom up, so inserting each entry at index 0 puts the last
     * pushed entry first. Pushing A and then B gives B, A, then the stored rows. history itself is
     * not changed.
     */
    public List<Suggestion> getAllRecent() {
        List<Suggestion> updatedRecents = queryRecent();
        if (updatedRecents == null)
            updatedRecents = new ArrayList<Suggestion>();

        // order should be in order encountered with
        // most recent at top of list
        for (Suggestion s : history) {
            updatedRecents.add(0, s);
        }

        return updatedRecents;
    }

    /**
     * Any failure, such as a null cursor, returns 0.
     */
    public int count() {
        int count = 0;
        try {
            ContentResolver v_cr = context.getContentResolver();
            Cursor m_cursor = v_cr.query(providerUri,
                    new String[]{"count(*) as count"},
                    null, null, null);

            m_cursor.moveToFirst();
            count = m_cursor.getInt(0);
            m_cursor.close();
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Each Suggestion carries a text and its scroll position. If a failure happens partway
     * through, the rows read so far are returned.
     */
    public List<Suggestion> queryRecent() {
        // perform a query on the recents table in the
        // content provider to get a list of recents
        Cursor m_cursor = null;
        List<Suggestion> v_refs = new ArrayList<Suggestion>();
        try {
            ContentResolver v_cr = context.getContentResolver();
            m_cursor = v_cr.query(providerUri, null, null, null,
                    "_id" + " DESC");

            if (m_cursor != null && m_cursor.moveToFirst()) {
                do {
                    String recent = m_cursor.getString(m_cursor
                            .getColumnIndex("recent_text"));

                    int scrollPosition = m_cursor.getInt(m_cursor
                            .getColumnIndex("scroll_position"));

                    Suggestion s = new Suggestion();
                    s.setText(recent);
                    s.setScrollY(scrollPosition);
                    v_refs.add(s);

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

    public void addRecent(String searchText, int scrollPosition) {
        // Deleting the same text first keeps one row per text; the text is then reinserted after
        // trimming.
        context.getContentResolver().delete(
                providerUri,
                "recent_text"
                        + "='"
                        + WordDatabase.escapeQuotes(searchText)
                        + "'",
                null);

        // Trimming before the insert keeps the table at no more than 210 rows after each call, as
        // long as the provider calls succeed.
        trimOld();

        ContentResolver cr = context.getContentResolver();
        ContentValues newEntry = new ContentValues();
        newEntry.put("recent_text",
                searchText);
        newEntry.put("scroll_position",
                scrollPosition);
        cr.insert(providerUri, newEntry);
    }

    /**
     * Takes from the bottom, so the last pushed entry is inserted last and gets the highest _id,
     * keeping the order getAllRecent showed. The pending scroll positions are replaced by 0, and
     * resetScrollPositions then zeroes every row unless the table is empty.
     */
    public void flushPending() {
        // write the whole history of recents into the
        // database and reset the scroll positions

        while (!history.isEmpty()) {
            Suggestion s = history.remove(0);
            addRecent(s.getText(), 0);
        }
        if (count() > 0)
            resetScrollPositions();
    }

}
