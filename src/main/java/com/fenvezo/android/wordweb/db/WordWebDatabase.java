/*
 * Serves one dictionary edition from SQLite tables of words, senses, examples, relations, forms
 * and pronunciations. It turns a word into a definition in HTML. fillDefinition resolves the word
 * to its headword and groups the senses that pass the inherited usage masks by part of speech. It
 * then writes the heading, the senses with their usage tags, examples and relations, the derived
 * forms and the homonyms. As side results it leaves the part-of-speech labels and inflectedSenseId
 * in inherited shared fields, which callers read after the call. onDatabaseReady fills the
 * normalized columns, the prefix table and the indexes that the word queries rely on.
 */
package com.fenvezo.android.wordweb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.WordEntry;
import app.data.WordFilterSettings;
import app.data.WordFilterSettings.FilterOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dictionary edition named by string/db_class: definitions are kept as senses with their
 * examples and relations (src/main/data/dictionary.sql), and are written out as HTML here.
 */
public class WordWebDatabase extends WordDatabase {

    /**
     * Each row holds the stored name, the short label used in ids and partOfSpeechLabels, and the
     * display title. The row index also fixes the part's bit in posBit: noun 1, verb 2, adjective
     * 4, adverb 8.
     */
    private static final String[][] partsOfSpeech = {
            {"noun", "n", "Noun"}, {"verb", "v", "Verb"}, {"adjective", "adj", "Adjective"}, {"adverb", "adv", "Adverb"}};

    /**
     * Pairs of a usage bit and its label. appendUsage prints a label for each set bit in this
     * order, so usage 6 gives [Brit] [US].
     */
    private static final Object[][] usageLabels = {
            {2, "Brit"}, {4, "US"}, {8, "Cdn"}, {32, "Aus"}, {128, "NZ"}, {1024, "vulgar"}, {2048, "offensive"}};

    /** Relation kinds in the order shown, with the option that shows each and its label. */
    private static final Object[][] relationKinds = {
            {"syn", FilterOption.SYNONYMS, "Synonyms"},
            {"ant", FilterOption.ANTONYMS, "Antonyms"},
            {"sim", FilterOption.SIMILAR_WORDS, "Similar"},
            {"typeof", FilterOption.TYPE_OF, "Type of"},
            {"types", FilterOption.TYPES, "Types"},
            {"partof", FilterOption.PART_OF, "Part of"},
            {"parts", FilterOption.PARTS, "Parts"},
            {"derived", FilterOption.DERIVED_WORDS, "Derived words"}};

    /**
     * An option absent from the map counts as hidden, which also avoids unboxing a null.
     */
    private static boolean isShown(FilterOption option) {
        Boolean state = WordFilterSettings.optionStates.get(option);
        return state != null && state;
    }

    /** The same rule as the usage clause of the word queries: unmarked, or in a chosen region and not excluded. */
    private static boolean usageAllowed(int usage) {
        // Because && binds tighter than ||, usage 0 always passes. Example: with
        // includeUsageEnabled, includeUsageMask 4 and hideUsageMask 1024, usage 2 fails (2 & 4 is
        // 0), usage 4 passes, and usage 1028 fails on the hide mask.
        return usage == 0
                || (!includeUsageEnabled || (usage & includeUsageMask) != 0) && (usage & hideUsageMask) == 0;
    }

    /**
     * Every query here fetches the connection anew instead of keeping it, so it follows a reopen
     * after an install.
     */
    private static SQLiteDatabase db() {
        return database.getDatabase();
    }

    /**
     * Returns the first column of the first row, or null when there is no row. The cursor is
     * closed even if reading throws.
     */
    private static String firstString(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * fillDefinition passes its includeMetadata flag as plainText, so with metadata requested the
     * output carries bare text and no anchors.
     */
    private static void appendLink(StringBuilder html, String href, String text, boolean plainText) {
        if (plainText)
            html.append(text);
        else
            html.append("<a href=\"").append(href).append("\">").append(text).append("</a>");
    }

    /**
     * Returns false, writing nothing, when the word is unknown, is excluded by usage, or has no
     * sense that passes the usage filter. Otherwise it appends the whole definition to html and
     * returns true.
     */
    @Override
    public boolean fillDefinition(StringBuilder html, WordEntry entry, boolean includeMetadata) {
        // Both are shared results read after this call; resetting them first stops labels or a
        // sense id from a previous word leaking into this one.
        partOfSpeechLabels.clear();
        inflectedSenseId = 0;
        String word = entry.getBaseWord();
        // The order by clause puts an exact-case match first. Asking "Polish" when both "polish"
        // and "Polish" exist picks "Polish", while "POLISH" falls back to a case-insensitive
        // match.
        Cursor c = db().rawQuery("select word, base, exclude_usage, flag from unique_words where word = ?"
                + " or lower(word) = lower(?) order by word = ? desc limit 1", new String[]{word, word, word});
        String headword;
        int inflectedFlag = 0;
        try {
            if (!c.moveToFirst() || (c.getInt(2) & excludeUsageMask) != 0)
                return false;
            // A null base means the row is a headword itself. Otherwise definitions are read under
            // the base, and the flag is kept so a sense of the inflected part of speech can be
            // marked.
            headword = c.isNull(1) ? c.getString(0) : c.getString(1);
            if (!c.isNull(1))
                inflectedFlag = c.getInt(3);
        } finally {
            c.close();
        }

        // The LinkedHashMap keeps parts of speech in order of their first sense id, since rows
        // arrive sorted by id. Each int[] holds the sense id and its usage.
        Map<String, List<int[]>> groups = new LinkedHashMap<>();
        Map<Integer, String> glosses = new HashMap<>();
        c = db().rawQuery("select id, pos, gloss, usage from senses where word = ? order by id", new String[]{headword});
        try {
            while (c.moveToNext()) {
                // Filtered senses are dropped. If every sense is dropped, the isEmpty check
                // returns false even though the word row exists.
                if (!usageAllowed(c.getInt(3)))
                    continue;
                List<int[]> group = groups.get(c.getString(1));
                if (group == null)
                    groups.put(c.getString(1), group = new ArrayList<>());
                group.add(new int[]{c.getInt(0), c.getInt(3)});
                glosses.put(c.getInt(0), c.getString(2));
            }
        } finally {
            c.close();
        }
        if (groups.isEmpty())
            return false;

        appendHeading(html, headword, word, includeMetadata);
        for (Map.Entry<String, List<int[]>> group : groups.entrySet()) {
            String[] pos = partOfSpeech(group.getKey());
            // One label per part of speech, in display order; the same label forms the div id
            // "sense" plus label.
            partOfSpeechLabels.add(pos[1]);
            html.append("<div class='pos' id='sense").append(pos[1]).append("'>").append(pos[2]).append("</div><ol>");
            for (int[] sense : group.getValue()) {
                // inflectedSenseId becomes the first sense of the first group whose posBit is set
                // in the flag. For example, flag 2 picks the first verb sense. For a headword the
                // flag is 0, so it stays 0.
                if (inflectedSenseId == 0 && inflectedFlag != 0 && (inflectedFlag & posBit(group.getKey())) != 0)
                    inflectedSenseId = sense[0];
                // Each sense gets two anchors: "L" plus its id on the item, and its bare id on an
                // empty span.
                html.append("<li id='L").append(sense[0]).append("'><span id='").append(sense[0]).append("'></span>");
                appendUsage(html, sense[1]);
                html.append(glosses.get(sense[0]));
                // Examples depend on one option, while relations are always queried and filtered
                // per kind inside appendRelations.
                if (isShown(FilterOption.EXAMPLES))
                    appendExamples(html, sense[0]);
                appendRelations(html, sense[0], includeMetadata);
                html.append("</li>");
            }
            html.append("</ol>");
        }
        if (isShown(FilterOption.DERIVED_FORMS))
            appendForms(html, headword, includeMetadata);
        // Homonyms are looked up for the word as entered, not for the headword.
        List<String> homonyms = getHomonyms(word);
        if (!homonyms.isEmpty()) {
            html.append("<div class='related'><span class='label'>Sounds like: </span>");
            appendLinks(html, homonyms, includeMetadata);
            html.append("</div>");
        }
        return true;
    }

    /**
     * An unlisted part of speech uses its raw name for all three fields, so it still gets a
     * heading and a label.
     */
    private static String[] partOfSpeech(String pos) {
        for (String[] p : partsOfSpeech)
            if (p[0].equals(pos))
                return p;
        return new String[]{pos, pos, pos};
    }

    /**
     * Any unlisted part of speech maps to 16, a bit above the four listed ones, so it matches only
     * a flag with that bit set.
     */
    private static int posBit(String pos) {
        for (int i = 0; i < partsOfSpeech.length; i++)
            if (partsOfSpeech[i][0].equals(pos))
                return 1 << i;
        return 16;
    }

    private void appendHeading(StringBuilder html, String headword, String word, boolean plainText) {
        html.append("<div class='heading'>").append(headword);
        Cursor c = db().rawQuery("select pronunciation, audio from headwords where word = ?", new String[]{headword});
        try {
            if (c.moveToFirst()) {
                if (!c.isNull(0)) {
                    html.append(" ");
                    appendLink(html, "pron://" + headword, c.getString(0), plainText);
                }
                if (c.getInt(1) != 0 && expansionFile != null && !plainText)
                    html.append(" <a href=\"soundfile://").append(c.getInt(1)).append("\">\u266C</a>");
            }
        } finally {
            c.close();
        }
        html.append("</div>");
        // The "a form of" note appears only when the entered word differs from the headword by
        // more than letter case.
        if (!headword.equalsIgnoreCase(word))
            html.append("<div class='form'>").append(word).append(": a form of ").append(headword).append("</div>");
    }

    /**
     * Bits not listed in usageLabels print nothing.
     */
    private static void appendUsage(StringBuilder html, int usage) {
        for (Object[] label : usageLabels)
            if ((usage & (Integer) label[0]) != 0)
                html.append("<span class='usage'>[").append(label[1]).append("]</span> ");
    }

    private static void appendExamples(StringBuilder html, int senseId) {
        // The query has no order clause, so examples appear in whatever order SQLite returns them.
        Cursor c = db().rawQuery("select example from examples where sense_id = ?", new String[]{String.valueOf(senseId)});
        try {
            while (c.moveToNext())
                html.append("<div class='example'>\"").append(c.getString(0)).append("\"</div>");
        } finally {
            c.close();
        }
    }

    private static void appendRelations(StringBuilder html, int senseId, boolean plainText) {
        // The join matches only headword rows (base is null). A target with no such row gets a
        // null exclude_usage and is kept.
        Cursor c = db().rawQuery("select r.rel, r.target, r.target_sense, u.exclude_usage from relations r"
                + " left join unique_words u on u.word = r.target and u.base is null where r.sense_id = ?",
                new String[]{String.valueOf(senseId)});
        Map<String, StringBuilder> lines = new HashMap<>();
        try {
            while (c.moveToNext()) {
                // A related word whose usage hits the hide mask is left out.
                if (!c.isNull(3) && (c.getInt(3) & hideUsageMask) != 0)
                    continue;
                // One comma-separated line is built per relation kind; only the second and later
                // links get a leading ", ".
                StringBuilder line = lines.get(c.getString(0));
                if (line == null)
                    lines.put(c.getString(0), line = new StringBuilder());
                else
                    line.append(", ");
                String target = c.getString(1);
                appendLink(line, c.isNull(2) ? "w:" + target : "lnk://" + c.getInt(2), target, plainText);
            }
        } finally {
            c.close();
        }
        // Lines print in relationKinds order, not database order. A kind missing from
        // relationKinds is gathered but never printed, and a listed kind prints only when its
        // option is on.
        for (Object[] kind : relationKinds) {
            StringBuilder line = lines.get(kind[0]);
            if (line != null && isShown((FilterOption) kind[1]))
                html.append("<div class='related'><span class='label'>").append(kind[2]).append(": </span>")
                        .append(line).append("</div>");
        }
    }

    /**
     * Forms are read for the headword and printed only if at least one exists.
     */
    private static void appendForms(StringBuilder html, String headword, boolean plainText) {
        List<String> forms = new ArrayList<>();
        Cursor c = db().rawQuery("select form from forms where word = ?", new String[]{headword});
        try {
            while (c.moveToNext())
                forms.add(c.getString(0));
        } finally {
            c.close();
        }
        if (!forms.isEmpty()) {
            html.append("<div class='related'><span class='label'>Derived forms: </span>");
            appendLinks(html, forms, plainText);
            html.append("</div>");
        }
    }

    @Override
    public String getSenseWord(int senseId) {
        // Returns null when no sense has this id.
        return firstString("select word from senses where id = ?", String.valueOf(senseId));
    }

    @Override
    public int getAudioId(String word, boolean exact) {
        // Without exact, the query also matches the audio of the word's base, so an inflected form
        // can reuse its headword's clip. It returns 0 when no row matches or the audio column is
        // null.
        String audio = firstString("select audio from headwords where word = ?"
                + (exact ? "" : " or word = (select base from unique_words where word = ?)"),
                exact ? new String[]{word} : new String[]{word, word});
        return audio == null ? 0 : Integer.parseInt(audio);
    }

    @Override
    public String getRandomWord(boolean common) {
        // When region filtering is off, -1 sets every bit, so any nonzero include_usage passes; a
        // word whose include_usage is 0 is never picked. common further requires flag bit 64.
        // Returns null when nothing matches.
        return firstString("select word from unique_words where base is null and exclude_usage & ? = 0"
                + " and include_usage & ? != 0" + (common ? " and flag & 64 != 0" : "") + " order by random() limit 1",
                String.valueOf(hideUsageMask), String.valueOf(includeUsageEnabled ? includeUsageMask : -1));
    }

    @Override
    public int loadPronunciations(HashMap<String, String> pronunciations) {
        // The map is not cleared first, and a later row with the same letters overwrites an
        // earlier one.
        int longest = 0;
        Cursor c = db().rawQuery("select letters, sound from pronunciations", null);
        try {
            while (c.moveToNext()) {
                pronunciations.put(c.getString(0), c.getString(1));
                longest = Math.max(longest, c.getString(0).length());
            }
        } finally {
            c.close();
        }
        return longest;
    }

    /** Definitions are stored as plain text, so decode() is given a table that maps no byte. */
    @Override
    public int getMaxLength() {
        return 1;
    }

    @Override
    public char getSeparator() {
        // This character is the value returned as the separator for decode().
        return '\u00ff';
    }

    @Override
    public byte[][] getByteTable() {
        // A fresh array is built on each call, and all 256 rows are null.
        return new byte[256][];
    }

    /** Fills the columns and the table that the word queries match on, then indexes them. */
    @Override
    public void onDatabaseReady(SQLiteDatabase db, Context context) {
        // One transaction covers all updates, inserts and indexes: they commit together, or none
        // do if anything throws. The create index statements have no "if not exists", so this must
        // run on a database that lacks these indexes.
        db.beginTransaction();
        try {
            Map<String, int[]> prefixCounts = new HashMap<>();
            Cursor c = db.rawQuery("select rowid, word, is_derived, exclude_usage from unique_words", null);
            ContentValues values = new ContentValues();
            while (c.moveToNext()) {
                // The normalized word is stored as equiv_word, and its sorted characters as anag,
                // for each row, derived ones included.
                String equiv = normalize(c.getString(1));
                values.put("equiv_word", equiv);
                values.put("anag", sortChars(equiv));
                db.update("unique_words", values, "rowid = ?", new String[]{c.getString(0)});
                // Rows with bit 2 of is_derived are normalized but add nothing to the prefix
                // counts.
                if ((c.getInt(2) & 2) != 0)
                    continue;
                // Counts prefixes of length 1 to 3, capped at the word's length and keyed together
                // with exclude_usage. Example: "cat" with exclude 0 adds "c", "ca" and "cat" under
                // 0; "a" adds only "a".
                for (int length = 1; length <= 3 && length <= equiv.length(); length++) {
                    String key = equiv.substring(0, length) + "\t" + c.getInt(3);
                    int[] count = prefixCounts.get(key);
                    if (count == null)
                        prefixCounts.put(key, new int[]{1});
                    else
                        count[0]++;
                }
            }
            c.close();
            for (Map.Entry<String, int[]> count : prefixCounts.entrySet()) {
                // Splitting on tab assumes a normalized prefix holds no tab. The result is one
                // first_letters row per pair of prefix and exclude value.
                String[] key = count.getKey().split("\t");
                values.clear();
                values.put("first_letter", key[0]);
                values.put("length", key[0].length());
                values.put("cnt", count.getValue()[0]);
                values.put("exclude_usage", Integer.parseInt(key[1]));
                db.insert("first_letters", null, values);
            }
            // homonyms_confused gets the same normalization, so it can be matched on equiv_word.
            c = db.rawQuery("select rowid, word from homonyms_confused", null);
            while (c.moveToNext()) {
                values.clear();
                values.put("equiv_word", normalize(c.getString(1)));
                db.update("homonyms_confused", values, "rowid = ?", new String[]{c.getString(0)});
            }
            c.close();
            // The indexes are built after the bulk updates, so those updates don't maintain them
            // row by row.
            db.execSQL("create index unique_words_equiv on unique_words (equiv_word)");
            db.execSQL("create index unique_words_anag on unique_words (anag)");
            db.execSQL("create index homonyms_word on homonyms_confused (word)");
            db.execSQL("create index homonyms_equiv on homonyms_confused (equiv_word)");
            db.execSQL("create index senses_word on senses (word)");
            db.execSQL("create index first_letters_key on first_letters (first_letter, length)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
