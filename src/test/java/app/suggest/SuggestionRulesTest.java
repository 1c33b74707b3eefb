/*
 * Checks the suggestion rules by giving each a misspelt key and checking which variants it writes
 * into the list passed to generate.
 */
package app.suggest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SuggestionRulesTest {

    /**
     * A fresh list per call keeps one rule's variants from mixing with another's.
     */
    private static List<String> variants(SuggestionRule rule, String key) {
        List<String> variants = new ArrayList<>();
        rule.generate(key, variants);
        return variants;
    }

    @Test
    public void doubledLettersAddAndDropADoubledLetter() {
        assertTrue(variants(new DoubledLetters(), "acommodate").contains("accommodate"));
        assertTrue(variants(new DoubledLetters(), "untill").contains("until"));
    }

    @Test
    public void letterSwapperSwapsNeighboursButNotWithAnH() {
        assertTrue(variants(new LetterSwapper(), "recieve").contains("receive"));
        // Fixing "tehn" would need swapping e with h, which this rule refuses.
        assertFalse(variants(new LetterSwapper(), "tehn").contains("then"));
        // A two-letter key yields no variants at all.
        assertTrue(variants(new LetterSwapper(), "ab").isEmpty());
    }

    @Test
    public void spellingVariantsHonourWherePatternsMayMatch() {
        assertTrue(variants(new SpellingVariants(), "foto").contains("photo"));
        assertTrue(variants(new SpellingVariants(), "wich").contains("which"));
        // "w" -> "wh" applies only at the start of a word
        assertFalse(variants(new SpellingVariants(), "swing").contains("swhing"));
        // "ly" -> "lly" is ruled out after an "l"
        assertFalse(variants(new SpellingVariants(), "fully").contains("fullly"));
    }

    @Test
    public void letterDeleterSkipsShortWords() {
        // Three letters is too short for any deletion, while the four-letter "hoat" gives "hat".
        assertTrue(variants(new LetterDeleter(), "cat").isEmpty());
        assertTrue(variants(new LetterDeleter(), "hoat").contains("hat"));
    }
}
