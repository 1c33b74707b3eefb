/*
 * Narrows typed text to the longest shorter prefix that some dictionary word starts with, then
 * pages those words from WordDatabase.
 */
package app.data;

import android.content.Context;

import app.model.WordMatch;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.ArrayList;

public class PrefixSearch implements SearchStrategy {
    private int count;
    private String prefix;

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public ArrayList<WordMatch> fetchResults(int start, int end, Context context) {
        return WordDatabase.getWordsByPrefix(this.prefix, start, end);
    }

    @Override
    public boolean search(String text, Context context) {
        // Starts one character short, so "cats" tries "cat", then "ca", then "c"; a one-character
        // text tries only the empty prefix, and an empty text makes substring throw.
        int length = text.length() - 1;
        // shorten the text until some words start with it
        do {
            this.prefix = text.substring(0, length);
        } while (WordDatabase.countPrefixWords(this.prefix) == 0 && --length > 0);

        // The count is zero when no tried prefix matched; the method returns true in every case.
        this.count = length <= 0 ? 0 : WordDatabase.countPrefixWords(this.prefix);
return true;
    }
}
