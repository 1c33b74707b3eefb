/*
 * Appends spelling variants by substituting letter patterns. Each rule names a pattern, its
 * replacement, where it may match, a preceding letter that blocks it, and whether the reverse
 * substitution is also tried. generate runs a fixed list of rules in turn, all writing to one
 * shared list, so variants appear in rule order and duplicates are kept. Each variant replaces a
 * single occurrence, so a key with several occurrences yields one variant per occurrence.
 */
package app.suggest;

import java.util.List;

public class SpellingVariants implements SuggestionRule {

    /**
     * Finds occurrences of from as type allows, and for each one not blocked by prevChar adds a
     * copy of key with only that occurrence replaced by to; types 0 and 1 give at most one
     * variant.
     */
    private void applyRule(String key, String from, String to, int type, char prevChar, boolean applyAgain, List<String> variants) {
        // Keys under three letters get nothing from any rule, including the reverse pass.
        if (key.length() < 3)
            return;
        // start moves to one past each match, so overlapping matches are found too; len is the
        // pattern length used to cut the match out.
        int start = 0, idx, len = 0;
        // The loop repeats only for type 2 while another match can still fit. A blocked match
        // (continue) also jumps to that test, so for types 0 and 1 a blocked match ends the rule.
        do {
            if (type == 1) {
                //check from last position
                if (key.length() < from.length() + 1) {
                    idx = -1;
                } else {
                    // Searching from the last possible position finds only a match that ends the
                    // key. The length check above requires the pattern to be shorter than the key,
                    // so a key that is just "able" does not match the end-only "able" rule.
                    idx = key.indexOf(from, key.length() - from.length());
                    if (idx >= 0)
                        len = from.length();
                }
            } else {
                // From position 0 this is the first occurrence, so for type 0 the test for idx 0
                // decides whether the key begins with the pattern.
                idx = key.indexOf(from, start);
                if (idx >= 0)
                    len = from.length();
            }
            if (idx > -1) {
                start = idx + 1;
                // A match at position 0 has no preceding letter and is never blocked. With the
                // "ote" rule, "bote" gives "boat", while in "boote" the match follows an 'o' and
                // is skipped.
                if (prevChar != ' ' && idx != 0) {
                    char prev = key.charAt(idx - 1);
                    if (prev == prevChar || (prevChar == '#' && "aeiou".indexOf(prev) >= 0)) {
                        //skip a match that follows prevChar ('#' stands for any vowel)
                        continue;
                    }
                }
                if (type == 0 && idx != 0) {
                    //rule is to match only at start (type 0) and not matched at start (idx) - so cannot apply rule
                    break;
                }

                if (type == 1 && idx != key.length() - from.length()) {
                    //rule is to match only at end (type 1) and not matched at end (idx) - so cannot apply rule
                    break;
                }
                // matched always equals from, so modified is simply to; the text before and after
                // is kept as typed.
                String matched = key.substring(idx, idx + len);
                String modified = matched.replace(from, to);
                variants.add(key.substring(0, idx) + modified + key.substring(idx + len));
            }

        } while (idx > -1 && (type == 2 && start <= key.length() - from.length())); //only type 2 looks for further matches

        // The reverse pass swaps from and to but keeps the type and blocking letter, and passes
        // false so that it runs only once.
        if (applyAgain)
            applyRule(key, to, from, type, prevChar, false, variants);
    }

    //The parms of applyRule are: key/word entered, pattern to replace, replacement, position of the match
    //(0: start only, 1: end only, 2: anywhere), preceding char that rules out a match (' ': none, '#': any vowel),
    //also apply the reverse substitution, list of suggestions

    @Override
    public  void generate(String key, List<String> variants) {

        // Whole-phrase rule: spaces in the key are matched like any other character.
        applyRule(key, "pirit de corp", "prit de corps", 2, ' ', false, variants);

        String suffixes = "dtrmnp";
        // Builds "ode"/"oad", "ote"/"oat", "ore"/"oar", "ome"/"oam", "one"/"oan" and "ope"/"oap",
        // each blocked after an 'o' and also tried in reverse.
        for (int i = 0; i < 6; i++) {
            char c = suffixes.charAt(i);
            applyRule(key, "o" + c + "e", "oa" + c, 2, 'o', true, variants);
        }

        applyRule(key, "ere", "ear", 2, ' ', true, variants);
        applyRule(key, "cur", "ker", 2, ' ', true, variants);
        applyRule(key, "ein", "eign", 2, ' ', false, variants);
        applyRule(key, "ne", "gn", 2, ' ', false, variants);
        applyRule(key, "ous", "ious", 2, 'i', false, variants);
        // "famus" gives "famous", but "famous" does not give "famoous" because the 'u' follows an
        // 'o'.
        applyRule(key, "us", "ous", 2, 'o', false, variants);
        applyRule(key, "cious", "tious", 2, ' ', false, variants);
        applyRule(key, "ent", "ant", 2, ' ', true, variants);
        applyRule(key, "nt", "ned", 2, ' ', true, variants);
        applyRule(key, "enc", "anc", 2, ' ', false, variants);
        // "wach" gives "watch", while "watch" is skipped here because its "ch" follows a 't'; the
        // next rule turns "watch" into "wach".
        applyRule(key, "ch", "tch", 2, 't', false, variants);
        applyRule(key, "tch", "ch", 2, ' ', false, variants);
        // '#' blocks a match after any vowel: "gramar" gives "gremar" and "gramer", while the 'a'
        // in "boat" is skipped.
        applyRule(key, "a", "e", 2, '#', false, variants);
        applyRule(key, "e", "i", 2, ' ', true, variants);
        applyRule(key, "i", "a", 2, ' ', false, variants);
        applyRule(key, "d", "g", 2, ' ', false, variants);
        applyRule(key, "g", "d", 2, 'd', false, variants);
        applyRule(key, "y", "i", 2, ' ', true, variants);
        // End-only: "monky" gives "monkey".
        applyRule(key, "y", "ey", 1, ' ', false, variants);
        applyRule(key, "ly", "ely", 1, ' ', false, variants);
        applyRule(key, "ly", "lly", 1, 'l', false, variants);
        applyRule(key, "j", "g", 2, ' ', false, variants);
        applyRule(key, "g", "dg", 2, 'g', false, variants);
        // Start-only: "zylophone" gives "xylophone"; a 'z' anywhere else is left alone.
        applyRule(key, "z", "x", 0, ' ', false, variants);
        applyRule(key, "f", "ph", 2, ' ', false, variants);
        applyRule(key, "ite", "ight", 2, ' ', true, variants);
        applyRule(key, "s", "c", 2, 's', false, variants);
        applyRule(key, "dry", "dary", 2, ' ', false, variants);
        applyRule(key, "s", "sc", 2, ' ', false, variants);
        applyRule(key, "ou", "au", 2, ' ', false, variants);
        applyRule(key, "au", "ough", 2, ' ', true, variants);
        applyRule(key, "nc", "nsc", 2, ' ', false, variants);
        applyRule(key, "ns", "nc", 2, ' ', false, variants);
        applyRule(key, "etia", "ecia", 2, ' ', false, variants);
        applyRule(key, "u", "eu", 2, '#', false, variants);
        applyRule(key, "qu", "cqu", 2, 'c', false, variants);
        applyRule(key, "kw", "qu", 2, ' ', false, variants);
        applyRule(key, "ga", "gua", 2, ' ', false, variants);
        // "thum" gives "thumb"; a final 'm' after an 's' is skipped.
        applyRule(key, "m", "mb", 1, 's', false, variants);
        applyRule(key, "en", "in", 0, ' ', false, variants);
        applyRule(key, "w", "wh", 0, ' ', false, variants);
        applyRule(key, "h", "wh", 0, ' ', false, variants);
        applyRule(key, "s", "ps", 0, ' ', false, variants);
        applyRule(key, "lias", "liais", 0, ' ', false, variants);

        applyRule(key, "ary", "rary", 2, ' ', false, variants);
        applyRule(key, "gth", "ght", 2, ' ', false, variants);
        applyRule(key, "ate", "ite", 2, ' ', true, variants);
        applyRule(key, "cly", "cally", 1, ' ', false, variants);
        applyRule(key, "ery", "erary", 1, ' ', true, variants);
        applyRule(key, "ary", "erary", 1, ' ', false, variants);
        applyRule(key, "mt", "mpt", 2, ' ', false, variants);
        applyRule(key, "rage", "riage", 2, ' ', false, variants);
        applyRule(key, "ciat", "tiat", 2, ' ', false, variants);
        applyRule(key, "uba", "urba", 2, ' ', false, variants);
        applyRule(key, "aga", "oga", 2, ' ', false, variants);
        applyRule(key, "tion", "sion", 2, ' ', true, variants);
        applyRule(key, "tion", "ssion", 2, ' ', true, variants);
        applyRule(key, "era", "ara", 2, ' ', false, variants);
        applyRule(key, "eat", "ate", 2, ' ', true, variants);
        applyRule(key, "ret", "rhet", 0, ' ', false, variants);

        applyRule(key, "perog", "prerog", 0, ' ', false, variants);
        applyRule(key, "egu", "eagu", 2, ' ', false, variants);
        applyRule(key, "eau", "u", 2, ' ', false, variants);
        applyRule(key, "uro", "ureau", 2, ' ', false, variants);
        applyRule(key, "eauro", "ureau", 2, ' ', false, variants);
        applyRule(key, "uearo", "ureau", 2, ' ', false, variants);
        applyRule(key, "ry", "rhy", 2, ' ', false, variants);
        applyRule(key, "ng", "ngue", 1, ' ', false, variants);
        applyRule(key, "ge", "gue", 1, ' ', false, variants);
        applyRule(key, "pth", "phth", 2, ' ', false, variants);
        applyRule(key, "ex", "exc", 2, ' ', false, variants);
        applyRule(key, "ure", "eur", 2, ' ', false, variants);
        applyRule(key, "er", "eur", 2, 'e', false, variants);
        applyRule(key, "ale", "ail", 2, ' ', true, variants);
        applyRule(key, "eable", "able", 1, ' ', false, variants);
        applyRule(key, "able", "ible", 1, ' ', true, variants);
        applyRule(key, "rc", "rs", 2, ' ', true, variants);
        applyRule(key, "illi", "ili", 0, ' ', false, variants);
        // Start-only in both directions: "nife" gives "knife" and "knife" gives "nife"; an 'n'
        // inside "knife" is not at the start, so the forward rule stops there.
        applyRule(key, "n", "kn", 0, ' ', true, variants);
        applyRule(key, "erj", "ej", 2, ' ', false, variants);
        applyRule(key, "tur", "taur", 2, ' ', false, variants);
        applyRule(key, "ev", "eav", 2, ' ', false, variants);
        applyRule(key, "eek", "ique", 2, ' ', false, variants);
        applyRule(key, "ae", "i", 2, ' ', false, variants);
        applyRule(key, "z", "s", 2, ' ', false, variants);
        applyRule(key, "te", "ti", 2, ' ', true, variants);
        applyRule(key, "cot", "chot", 2, ' ', false, variants);
        applyRule(key, "cth", "tch", 2, ' ', false, variants);
        applyRule(key, "cht", "tch", 2, ' ', true, variants);
        applyRule(key, "num", "mun", 2, ' ', false, variants);
        applyRule(key, "nom", "mon", 2, ' ', false, variants);
        applyRule(key, "cr", "chr", 2, ' ', false, variants);

        applyRule(key, "aw", "awe", 2, ' ', false, variants);
        applyRule(key, "ig", "ing", 2, ' ', false, variants);
        applyRule(key, "k", "ch", 2, ' ', false, variants);
        applyRule(key, "ry", "ary", 2, ' ', false, variants);
        applyRule(key, "ry", "ery", 2, ' ', false, variants);
        applyRule(key, "r", "rh", 2, ' ', false, variants);
        applyRule(key, "tr", "ter", 2, ' ', false, variants);

        applyRule(key, "c", "k", 2, ' ', true, variants);
        applyRule(key, "sk", "x", 2, ' ', true, variants);
        applyRule(key, "ern", "en", 2, ' ', false, variants);
        applyRule(key, "iev", "aiv", 2, ' ', true, variants);
        applyRule(key, "em", "imm", 0, ' ', false, variants);
        applyRule(key, "net", "nite", 2, ' ', true, variants);
        applyRule(key, "sis", "tis", 2, ' ', true, variants);
        applyRule(key, "est", "ecst", 2, ' ', false, variants);
        applyRule(key, "ung", "ngu", 2, ' ', true, variants);

        applyRule(key, "fr", "fer", 2, ' ', false, variants);
        applyRule(key, "ous", "uous", 2, 'u', false, variants);

        applyRule(key, "at", "ite", 2, ' ', false, variants);
        applyRule(key, "rp", "pp", 2, ' ', true, variants);

        applyRule(key, "la", "lli", 2, 'l', false, variants);
        applyRule(key, "oe", "eau", 2, ' ', false, variants);

        applyRule(key, "ar", "aer", 2, ' ', false, variants);
        applyRule(key, "iene", "enie", 2, ' ', true, variants);
        applyRule(key, "it", "ute", 2, ' ', false, variants);
        applyRule(key, "ck", "que", 2, ' ', false, variants);
        applyRule(key, "ck", "cqu", 2, ' ', false, variants);
        applyRule(key, "c", "ck", 2, ' ', false, variants);
        applyRule(key, "k", "ck", 2, ' ', false, variants);
        applyRule(key, "ear", "are", 2, ' ', false, variants);
        applyRule(key, "uf", "ough", 2, ' ', false, variants);
        applyRule(key, "oo", "u", 2, ' ', false, variants);
        applyRule(key, "ood", "ude", 2, ' ', true, variants);
        applyRule(key, "ute", "oot", 2, ' ', true, variants);
        applyRule(key, "acc", "exc", 2, ' ', true, variants);
        applyRule(key, "eu", "au", 2, ' ', true, variants);
        applyRule(key, "y", "ie", 2, ' ', true, variants);
        applyRule(key, "ur", "uer", 2, ' ', false, variants);
        applyRule(key, "iate", "ipate", 2, ' ', false, variants);
        applyRule(key, "ar", "ahr", 2, ' ', false, variants);
        applyRule(key, "m", "nm", 2, ' ', false, variants);
        applyRule(key, "er", "eor", 2, ' ', false, variants);
        applyRule(key, "c", "sc", 2, ' ', false, variants);
        applyRule(key, "u", "ur", 2, ' ', false, variants);
        applyRule(key, "ut", "uit", 2, ' ', false, variants);
        applyRule(key, "n", "m", 2, ' ', true, variants);

        applyRule(key, "i", "ei", 2, 'e', false, variants);
        applyRule(key, "i", "ie", 2, 'e', false, variants);
        applyRule(key, "in", "eign", 2, ' ', false, variants);

        applyRule(key, "c", "ch", 2, ' ', false, variants);
        applyRule(key, "ou", "u", 2, ' ', false, variants);
        applyRule(key, "er", "ur", 2, ' ', true, variants);
        applyRule(key, "er", "iar", 2, ' ', true, variants);
        // "runnin" gives "running".
        applyRule(key, "in", "ing", 1, ' ', false, variants);
        applyRule(key, "or", "ore", 2, ' ', false, variants);

        applyRule(key, "c", "s", 2, ' ', true, variants);
        applyRule(key, "a", "ia", 2, ' ', false, variants);
        applyRule(key, "o", "ou", 2, ' ', false, variants);
        applyRule(key, "u", "o", 2, ' ', true, variants);


        applyRule(key, "c", "cr", 2, ' ', false, variants);
        applyRule(key, "ies", "ice", 2, ' ', false, variants);
        applyRule(key, "kw", "wkw", 2, ' ', false, variants);

        applyRule(key, "rs", "ris", 2, ' ', false, variants);
        applyRule(key, "rm", "lm", 2, ' ', false, variants);
        applyRule(key, "ct", "nct", 2, ' ', false, variants);
        applyRule(key, "fer", "fahr", 2, ' ', false, variants);
        applyRule(key, "r", "re", 2, ' ', false, variants);
        applyRule(key, "p", "b", 2, ' ', true, variants);
        applyRule(key, "q", "g", 2, ' ', false, variants);


        // The broad single-letter vowel and consonant swaps come last, so their many variants
        // follow those of the more specific rules.
        applyRule(key, "o", "a", 2, ' ', true, variants);
        applyRule(key, "o", "e", 2, ' ', true, variants);
        // "seperate" gives "saperate", "separate" and "seperata", one per 'e'; the reverse pass
        // turns its 'a' into "seperete".
        applyRule(key, "e", "a", 2, ' ', true, variants);
        applyRule(key, "e", "ea", 2, ' ', false, variants);
        applyRule(key, "e", "er", 2, ' ', false, variants);
        applyRule(key, "o", "oa", 2, ' ', false, variants);
        applyRule(key, "i", "ea", 2, ' ', false, variants);
        applyRule(key, "a", "i", 2, ' ', true, variants);
        applyRule(key, "a", "u", 2, ' ', true, variants);
        applyRule(key, "d", "t", 2, ' ', true, variants);


    }
}
