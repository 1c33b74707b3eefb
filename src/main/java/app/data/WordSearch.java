/*
 * Presents exact and sounds-like matches followed by words related to the query as one list, and
 * serves inclusive index ranges over it from WordDatabase.
 */
package app.data;

import android.content.Context;

import app.model.WordMatch;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.ArrayList;

public class WordSearch implements SearchStrategy {
    private int prefixCount;
    private int exactCount;
    private String query;

    @Override
    public int getCount() {
        return this.exactCount + this.prefixCount;
    }

    @Override
    public ArrayList<WordMatch> fetchResults(int start, int end, Context context) {
        ArrayList<WordMatch> matches = new ArrayList<>();
        // Example: with exactCount 3 and prefixCount 10, the range 1 to 5 fetches exact items 1 to
        // 2, then related items 0 to 2 for positions 3 to 5.
        if (this.exactCount > 0 && start < this.exactCount) {
            int last = Math.min(end, this.exactCount - 1);
            WordDatabase.addExactAndSoundsLike(matches, this.query, start, last);
            start = last + 1;
        }
        if (start <= end && this.prefixCount > 0 && start - this.exactCount < this.prefixCount) {
            WordDatabase.addPrefixWords(matches, this.query, start - this.exactCount, end - this.exactCount);
        }
        // An empty page comes back as null rather than an empty list.
        return matches.isEmpty() ? null : matches;
    }

    @Override
    public boolean search(String text, Context context) {
        this.query = text;
        // Blank or null input clears both counts and reports success; otherwise success needs at
        // least one exact or homonym match.
        if (this.query == null || this.query.trim().length() == 0) {
            this.prefixCount = 0;
            this.exactCount = 0;
            return true;
        }
        this.exactCount = WordDatabase.countWithHomonyms(this.query);
        this.prefixCount = WordDatabase.countRelatedWords(this.query);
        return this.exactCount >= 1;
    }
}
