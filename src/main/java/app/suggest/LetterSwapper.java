/*
 * Adds variants that swap one adjacent pair, for keys of three or more letters. It skips equal
 * pairs and pairs whose second letter is h; "form" gives "ofrm", "from" and "fomr".
 */
package app.suggest;

import java.util.List;

public class LetterSwapper implements SuggestionRule {

    @Override
    public  void generate(String key, List<String> variants) {
        if (key.length() < 3)
            return;
        StringBuilder sb = new StringBuilder(key);
        char c = sb.charAt(0);
        for (int i = 0; i < key.length() - 1; i++) {
            char c2 = sb.charAt(i + 1);
            if (c == c2 || c2 == 'h'){ //no swap of equal letters or with an h
                c = c2;
                continue;
            }
            sb.setCharAt(i, c2);
            sb.setCharAt(i + 1, c);
            variants.add(sb.toString());
            // Restoring the pair keeps each variant to a single swap, and c carries the original
            // next letter forward.
            sb.setCharAt(i, c);
            sb.setCharAt(i + 1, c2);
            c = c2;
        }
    }
}
