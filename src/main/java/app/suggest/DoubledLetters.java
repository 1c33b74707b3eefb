/*
 * Appends spelling variants that undouble a doubled letter or double a single one. For each
 * doubling it also adds variants that undouble another pair elsewhere. Scanning starts at index 1,
 * so the first letter is never doubled and a pair at positions 0 and 1 is never reduced.
 */
package app.suggest;

import java.util.List;

public class DoubledLetters implements SuggestionRule {

    @Override
    public  void generate(String key, List<String> variants) {

        for (int i = 1; i < key.length(); i++) {
            char curr = key.charAt(i);
            if (i < key.length() - 1 && curr == key.charAt(i + 1)) {
                String variant = key.substring(0, i) + key.substring(i + 1);
                variants.add(variant);
            } else {
                // Only letters in this set are doubled: with "buble", the 'b' at index 2 gives
                // "bub" + "ble" = "bubble".
                if ("ebdtflcsmprngz".indexOf(curr) >= 0) {
                    if (curr == key.charAt(i - 1)) {
                        continue; //letter is already doubled
                    }
                    String amendedWord = key.substring(0, i + 1) + key.substring(i); //insert another copy of character
                    variants.add(amendedWord);
                    // j is bounded by the key's length but indexes the one-letter-longer amended
                    // word, so j + 1 stays in range.
                    for (int j = 2; j < key.length() - 1; j++) {
                        if (j != i && j != i + 1) {
                            if ("ebdtflcsmprngz".indexOf(amendedWord.charAt(j)) >= 0) {
                               if (amendedWord.charAt(j) == amendedWord.charAt(j + 1)) {
                                    variants.add(amendedWord.substring(0, j) + amendedWord.substring(j + 1));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
