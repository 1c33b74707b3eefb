/*
 * Search strategy for words beginning with the key. search stores the key and WordDatabase's count
 * of prefix matches, and succeeds when there is at least one; fetchResults then pages through
 * those matches from start to end.
 */
package app.data;

import android.content.Context;

import app.model.WordMatch;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.ArrayList;

public class DatabaseSearch implements SearchStrategy {

    private String word;
    private int count;

    @Override
    public boolean search(String key, Context context) {
        word = key;
        count = WordDatabase.countPrefixWords(key);
        return (count >= 1);
    }

    @Override
    public ArrayList<WordMatch> fetchResults(int start, int end, Context context) {
        return WordDatabase.getWordsByPrefix(word, start, end);
    }

    @Override
    public int getCount() {
        return count;
    }
}
