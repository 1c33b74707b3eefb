/*
 * Adds one variant per removed letter, except the last letter, and only for keys of four or more
 * letters; "woord" gives "word" twice.
 */
package app.suggest;

import java.util.List;

public class LetterDeleter implements SuggestionRule {

    @Override
    public  void generate(String key, List<String> variants) {
        if (key.length() < 4)
            return;
        for (int i = 0; i < key.length() - 1; i++) {
            variants.add(key.substring(0, i) + key.substring(i + 1));
        }
    }
}
