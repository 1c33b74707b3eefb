package app.data;

import android.content.Context;

import app.model.WordMatch;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.ArrayList;

public class WordSearch implements SearchStrategy {
    private int phraseCount;
    private int prefixCount;
    private String query;

    @Override
    public int getCount() {
        return this.prefixCount + this.phraseCount;
    }

    @Override
    public ArrayList<WordMatch> fetchResults(int start, int end, Context context) {
        ArrayList<WordMatch> matches = new ArrayList<>();
        if (this.prefixCount > 0 && start < this.prefixCount) {
            int last = Math.min(end, this.prefixCount - 1);
            WordDatabase.addExactAndSoundsLike(matches, this.query, start, last);
            start = last + 1;
        }
        if (start <= end && this.phraseCount > 0 && start - this.prefixCount < this.phraseCount) {
            WordDatabase.addPrefixWords(matches, this.query, start - this.prefixCount, end - this.prefixCount);
        }
        return matches.isEmpty() ? null : matches;
    }

    @Override
    public boolean search(String text, Context context) {
        this.query = text;
        if (this.query == null || this.query.trim().length() == 0) {
            this.phraseCount = 0;
            this.prefixCount = 0;
            return true;
        }
        this.prefixCount = WordDatabase.countWithHomonyms(this.query);
        this.phraseCount = WordDatabase.countRelatedWords(this.query);
        return this.prefixCount >= 1;
    }
}
