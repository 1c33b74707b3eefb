/*
 * Builds spelling suggestions for a typed key. Four rules each append candidate variants to one
 * shared list. The key itself, its homonyms from WordDatabase and an optional word to exclude are
 * then removed, and the remaining variants go to WordDatabase.findSimilarWords along with the key,
 * whose returned list is sorted and handed back.
 */
package app.suggest;

import android.content.Context;

import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionFinder {

    private List<SuggestionRule> rules;

    public SuggestionFinder(Context context) {
        rules = new ArrayList<SuggestionRule>();
        // Rules run in this order, so their variants sit in the list in this order before
        // filtering.
        rules.add(new DoubledLetters());
        rules.add(new LetterSwapper());
        rules.add(new LetterDeleter());
        rules.add(new SpellingVariants());
    }

    public List<String> findSuggestions(String key, String excludeWord) {

       List<String> variants = new ArrayList<String>();
        boolean applyProbableErrors = false;
        if (variants.isEmpty()) {
            applyProbableErrors = true;
            for (SuggestionRule r : rules) {
                r.generate(key, variants);
            }
        }
        // List.remove drops only the first copy of the key; removeAll below drops every copy of
        // each listed word.
        variants.remove(key); //the key itself is not a suggestion

        //remove any homonyms and the word to exclude
        List<String> homonyms = WordDatabase.getHomonyms(key);
        // A null or blank excludeWord adds nothing to the words removed.
        if (excludeWord != null && !excludeWord.trim().equals(""))
            homonyms.add(excludeWord);
        variants.removeAll(homonyms);

        List<String> suspectList = WordDatabase.findSimilarWords(variants, key);

        if (!applyProbableErrors) {
            List<String> trulyProbable = new ArrayList();

            for (String s: variants) {
                if (suspectList.contains(s)) {
                    trulyProbable.add(s);
                }
            }
            if (!trulyProbable.isEmpty()) {
                Collections.sort(suspectList);
                return suspectList;
            } else {
                return trulyProbable;
            }
        }

        // Natural String order: case-sensitive, by character code.
        Collections.sort(suspectList);
        return suspectList;
    }

}
