/*
 * Tests WordDatabase's static lookups and HTML building against the dictionary bundled in the
 * app's assets. For each test, setUp unzips the dictionary into external files storage and lets
 * WordDatabase prepare it as a first run would. It then saves settings with every detail shown,
 * vulgar words unblocked and both regions on. Tests that need other settings call applySettings or
 * saveSettings themselves, since those settings are static. The tests compare searches,
 * suggestions, random draws and definition HTML against known words, some before and after a
 * settings change.
 */
package com.fenvezo.android.wordweb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.data.WordEntry;
import app.data.WordFilterSettings;
import app.model.PreferenceFlags;
import app.model.WordMatch;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {
    private Context context;

    /** Unpacks the bundled dictionary and prepares it as a first run does. */
    static void installDictionary(Context context) throws Exception {
        // Only the zip's first entry is copied out, as WordWeb.db; onDatabaseReady gets an open
        // read-write handle, which is closed afterwards, and checkDatabaseFile must then return 0.
        // External storage is marked mounted so that getExternalFilesDir gives a directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File target = new File(context.getExternalFilesDir(null), "WordWeb.db");
        try (InputStream in = context.getAssets().open("WordWeb.zip");
             ZipInputStream zip = new ZipInputStream(in);
             FileOutputStream out = new FileOutputStream(target)) {
            zip.getNextEntry();
            byte[] buffer = new byte[8192];
            for (int n; (n = zip.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        WordDatabase.createInstance(context.getResources());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        WordDatabase.getInstance().onDatabaseReady(db, context);
        db.close();
        assertEquals(0, WordDatabase.checkDatabaseFile(context));
    }

    /**
     * details switches all ten show flags together, and british and american choose which regional
     * senses are kept.
     */
    static void applySettings(boolean details, boolean blockVulgar, boolean british, boolean american) {
        PreferenceFlags flags = new PreferenceFlags();
        flags.setShowExamples(details);
        flags.setShowSynonyms(details);
        flags.setShowAntonyms(details);
        flags.setShowSimilarWords(details);
        flags.setShowTypeOf(details);
        flags.setShowTypes(details);
        flags.setShowPartOf(details);
        flags.setShowParts(details);
        flags.setShowDerivedForms(details);
        flags.setShowDerivedWords(details);
        flags.setBlockVulgar(blockVulgar);
        flags.setRegionBritish(british);
        flags.setRegionAmerican(american);
        WordFilterSettings.saveSettings(flags);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installDictionary(context);
        // Every test starts with all details shown, nothing blocked and both regions on.
        applySettings(true, false, true, true);
    }

    private String definition(String word) {
        // Builds the definition HTML for one word under the current static settings, with false as
        // the middle argument.
        return WordDatabase.getInstance().buildDefinitionHtml(WordEntry.of(word), false, context).toString();
    }

    private static List<String> words(List<WordMatch> matches) {
        List<String> words = new ArrayList<>();
        for (WordMatch match : matches)
            words.add(match.getWord());
        return words;
    }

    @Test
    public void normalizeFoldsAccentsCaseAndPunctuation() {
        // normalize upper-cases, drops accents, and removes hyphens and spaces.
        assertEquals("CAFE", WordDatabase.normalize("café"));
        assertEquals("WELLBEING", WordDatabase.normalize("well-being"));
        assertEquals("ICECREAM", WordDatabase.normalize("Ice cream"));
        // wordExists applies the same folding, so case and accent differences still match, and a
        // bracketed suffix as in "light[2]" still finds the word.
        assertTrue(WordDatabase.wordExists("Café"));
        assertTrue(WordDatabase.wordExists("naïve"));
        assertFalse(WordDatabase.wordExists("cafeteria"));
        assertTrue(WordDatabase.wordExists("light[2]"));
    }

    @Test
    public void prefixListsPageThroughTheHeadwordsOnly() {
        // Pages of five with bounds from and from + 4, as in 0..4 then 5..9; the pages must add up
        // to the count, so they neither overlap nor skip.
        int count = WordDatabase.countPrefixWords("li");
        List<String> all = new ArrayList<>();
        for (int from = 0; from < count; from += 5)
            all.addAll(words(WordDatabase.getWordsByPrefix("li", from, from + 4)));
        assertEquals(count, all.size());
        assertTrue(all.containsAll(Arrays.asList("light", "lion", "listen", "lively")));
        // "lit" is not among the headwords listed.
        assertFalse(all.contains("lit"));
        assertEquals(WordDatabase.countPrefixWords("lig"), words(WordDatabase.getWordsByPrefix("lig", 0, 50)).size());
        // An empty prefix gives null, not an empty list.
        assertNull(WordDatabase.getWordsByPrefix("", 0, 10));
    }

    @Test
    public void exactMatchesComeBeforeSoundsLikeAndConfusedWords() {
        ArrayList<WordMatch> matches = new ArrayList<>();
        // getIsSuggestion is 0 for the exact word, 1 for a sounds-like word and 2 for a commonly
        // confused word, as the two lookups below show.
        WordDatabase.addExactAndSoundsLike(matches, "their", 0, 10);
        assertEquals("their", matches.get(0).getWord());
        assertEquals(0, matches.get(0).getIsSuggestion());
        assertTrue(words(matches).containsAll(Arrays.asList("there", "they're")));
        assertEquals(1, matches.get(1).getIsSuggestion());

        matches.clear();
        WordDatabase.addExactAndSoundsLike(matches, "affect", 0, 10);
        assertEquals(Arrays.asList("affect", "effect"), words(matches));
        assertEquals(2, matches.get(1).getIsSuggestion());
        // getHomonyms lists the confused words without the word itself.
        assertEquals(Arrays.asList("effect"), WordDatabase.getHomonyms("affect"));
    }

    @Test
    public void patternsAndAnagrams() {
        // flags is an out-parameter, a single int in which the search sets bits; bit 1 is set
        // after the "c?t" search.
        int[] flags = new int[1];
        List<String> found = WordDatabase.searchWords("c?t", 30, false, false, false, 0, true, flags);
        assertTrue(found.containsAll(Arrays.asList("cat", "cot", "cut")));
        // "?" takes one letter, so four-letter "coat" is not found; "c@@t" gives only "coat",
        // "#at" includes "cat" and "hat", and "lock*" includes "lock", so "*" can match nothing.
        assertFalse(found.contains("coat"));
        assertEquals(1, flags[0] & 1);
        assertEquals(Arrays.asList("coat"), WordDatabase.searchWords("c@@t", 30, false, false, false, 0, true, flags));
        assertTrue(WordDatabase.searchWords("#at", 30, false, false, false, 0, true, flags).containsAll(Arrays.asList("cat", "hat")));
        assertTrue(WordDatabase.searchWords("lock*", 30, false, false, false, 0, true, flags).contains("lock"));
        // only adjectives (type bit 4)
        List<String> adjectives = WordDatabase.searchWords("li*", 30, false, false, false, 4, true, flags);
        assertTrue(adjectives.contains("little"));
        assertFalse(adjectives.contains("lion"));
        // A lone "?" returns an empty list.
        assertTrue(WordDatabase.searchWords("?", 30, false, false, false, 0, true, flags).isEmpty());
        // Without derived forms: inflections are left out, vulgar words are not.
        assertTrue(WordDatabase.searchWords("ra?", 30, false, false, false, 0, false, flags).isEmpty());
        assertEquals(Arrays.asList("crap"), WordDatabase.searchWords("cra?", 30, false, false, false, 0, false, flags));

        // Anagrams leave out the word itself.
        List<String> anagrams = WordDatabase.getAnagrams("listen", 0, flags);
        assertTrue(anagrams.containsAll(Arrays.asList("silent", "enlist", "tinsel")));
        assertFalse(anagrams.contains("listen"));
    }

    @Test
    public void definitionShowsWhatTheSettingsSelect() {
        String html = definition("light");
        assertTrue(html.contains("pron://light"));
        assertTrue(html.contains("id='sensen'"));
        // partOfSpeechLabels is static and is set by the last build; here it holds light's noun,
        // adjective and verb groups in order.
        assertEquals(Arrays.asList("n", "adj", "v"), WordDatabase.partOfSpeechLabels);
        assertTrue(html.contains("href=\"w:"));
        assertTrue(html.contains("class='example'"));
        assertTrue(html.contains("Derived forms"));
        // The page refers to the stylesheet named by the css_file_path string.
        assertTrue(html.contains(context.getString(app.ids.StringIds.css_file_path)));
        // Every word link leads to a word of the dictionary.
        for (String word : new String[]{"light", "fast", "line"}) {
            // Every captured link target must pass wordExists.
            Matcher link = Pattern.compile("href=\"w:([^\"]+)\"").matcher(definition(word));
            while (link.find())
                assertTrue(link.group(1), WordDatabase.wordExists(link.group(1)));
        }

        // With details off, the examples, synonyms and derived-forms sections are dropped.
        applySettings(false, false, true, true);
        html = definition("light");
        assertFalse(html.contains("class='example'"));
        assertFalse(html.contains("Synonyms"));
        assertFalse(html.contains("Derived forms"));

        String derived = definition("happy");
        assertTrue(derived.contains("pron://happy"));
        // A word not in the dictionary gives the "No definitions found" page.
        assertTrue(definition("xyzzy").contains("No definitions found"));
    }

    @Test
    public void derivedWordLinksOpenTheirSense() {
        String html = definition("happy");
        int at = html.indexOf("lnk://");
        assertTrue(at > 0);
        int sense = Integer.parseInt(html.substring(at + 6, html.indexOf('"', at)));
        String target = WordDatabase.getInstance().getSenseWord(sense);
        assertTrue(definition(target).contains("id='L" + sense + "'"));
        // an inflected form shows its headword, scrolled to the sense of its part of speech
        assertTrue(definition("ran").contains("a form of run"));
        // inflectedSenseId is static and is set by the "ran" build to the sense to scroll to.
        assertTrue(WordDatabase.inflectedSenseId > 0);
        // An accented headword is not shown as a form of another word.
        assertFalse(definition("Café").contains("a form of"));
    }

    @Test
    public void usageFiltersHideVulgarWordsAndOtherRegions() {
        assertTrue(definition("screw").contains("[vulgar]"));
        // With vulgar words unblocked, countExact finds "bloody" once.
        assertEquals(1, WordDatabase.countExact("bloody"));

        // Blocking is on and American is off from here.
        applySettings(true, true, true, false);
        assertFalse(definition("screw").contains("[vulgar]"));
        assertTrue(definition("bloody").contains("No definitions found"));
        assertEquals(0, WordDatabase.countExact("bloody"));
        // British only: the American spelling has no senses to show
        assertTrue(definition("color").contains("No definitions found"));
        assertFalse(definition("colour").contains("No definitions found"));
        // Twenty draws under these settings; neither "bloody" nor "toque" may come up.
        for (int i = 0; i < 20; i++) {
            String random = WordDatabase.getInstance().getRandomWord(false);
            assertFalse(random, "bloody".equals(random) || "toque".equals(random));
        }
        // With only the hide setting on, a word whose every sense is vulgar shows nothing and is never drawn
        PreferenceFlags hideOnly = new PreferenceFlags();
        hideOnly.setRegionBritish(true);
        hideOnly.setHideVulgarInSuggestions(true);
        WordFilterSettings.saveSettings(hideOnly);
        assertTrue(definition("crap").contains("No definitions found"));
        // Every row but "crap" is deleted from unique_words in the file WordDatabase reads, so the
        // only word left is hidden and no random word can be drawn; setUp copies the file afresh
        // for each test.
        SQLiteDatabase writable = SQLiteDatabase.openDatabase(WordDatabase.dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        writable.delete("unique_words", "word != ?", new String[]{"crap"});
        writable.close();
        assertNull(WordDatabase.getInstance().getRandomWord(false));
    }

    @Test
    public void randomWordsSuggestionsPronunciationsAndAudio() {
        WordDatabase db = WordDatabase.getInstance();
        // Each of ten draws must be a word that wordExists finds.
        for (int i = 0; i < 10; i++)
            assertTrue(WordDatabase.wordExists(db.getRandomWord(true)));

        // The loop reads before it calls moveToNext, so the cursor must come back already on its
        // first row.
        Cursor cursor = db.queryWordSuggestions("hap");
        assertNotNull(cursor);
        List<String> suggestions = new ArrayList<>();
        do {
            suggestions.add(cursor.getString(cursor.getColumnIndex(android.app.SearchManager.SUGGEST_COLUMN_QUERY)));
        } while (cursor.moveToNext());
        cursor.close();
        assertTrue(suggestions.containsAll(Arrays.asList("happy", "happily", "happiness")));
        // A blank query gives null.
        assertNull(db.queryWordSuggestions("  "));

        // "ship" shows "sh" in a cell of class pron at 50% width, and "%%" gives null.
        String parts = db.buildSubwordHtml(context, "ship").toString();
        assertTrue(parts.contains("<td class='pron' width=50%>sh</td>"));
        assertNull(db.buildSubwordHtml(context, "%%"));

        // "run" and its form "ran" share one audio id, while "lion" gives 0.
        assertEquals(36, db.getAudioId("run", true));
        assertEquals(36, db.getAudioId("ran", false));
        assertEquals(0, db.getAudioId("lion", true));
    }
}
