package com.fenvezo.android.wordweb.db;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import app.data.WordEntry;
import app.data.WordFilterSettings;
import app.ids.IntegerIds;
import app.ids.StringIds;
import app.model.WordMatch;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class WordDatabase implements DictionarySource {
    private static final String logTag = "WordDatabase";

    private static final int xorKeyLength;
    private static final byte[] xorKey;
    private static final HashMap<String, String> projectionMap;
    protected static WordDatabase instance;
    protected static DatabaseManager database;
    public static final List<String> partOfSpeechLabels = new ArrayList<>();
    public static int pendingSenseId;
    public static int inflectedSenseId;
    protected static int includeUsageMask;
    protected static int excludeUsageMask;
    protected static int hideUsageMask;
    protected static String filterDefault = "";
    protected static String filterExcludeOnly = "";
    protected static String filterWithUsage = "";
    protected static boolean includeUsageEnabled = true;
    public static String lastQuery;
    public static boolean ready;
    public static boolean showWebsiteLink = true;
    public static boolean useExpansion = false;
    public static File dbFile = null;
    public static File expansionFile = null;

    static {
        projectionMap = new HashMap<>();
        projectionMap.put(BaseColumns._ID, "rowid as _id");
        projectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "word as suggest_text_1");
        projectionMap.put(SearchManager.SUGGEST_COLUMN_QUERY, "word as suggest_intent_query");
        projectionMap.put("equiv_word", "equiv_word");
        projectionMap.put("is_derived", "is_derived");
        projectionMap.put("exclude_usage", "exclude_usage");
        projectionMap.put("include_usage", "include_usage");
        xorKey = "2lkJ3#".getBytes();
        xorKeyLength = xorKey.length;
    }

    static final char[] punctuationChars = {'!', '"', '%', '\'', '(', ')', '-', '.', '/', ':', ';', '[', '\\', ']', '{', '}'};

    private static String buildPattern(String pattern, boolean caseSensitive, boolean asIs) {
        StringBuilder sb = new StringBuilder();

        if (!asIs) {
            sb.append("*");
            for (int index = 0; index < pattern.length(); ++index) {
                char ch = pattern.charAt(index);
                switch (ch) {
                    case '@':
                        sb.append("*@*");
                        break;
                    case '#':
                        sb.append("*#*");
                        break;
                    default:
                        sb.append(ch);
                        break;
                }
            }
            sb.append("*");
        } else {
            sb.append(pattern);
        }
        if (!caseSensitive) {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < sb.length(); ++i) {
                char ch = sb.charAt(i);
                if (Character.isLetter(ch)) {
                    final char uc = Character.toUpperCase(ch);
                    buffer.append('[');
                    buffer.append(ch);
                    buffer.append(uc);
                    switch (uc) {
                        case 'A':
                            buffer.append("ÀÁÂÃÄÅàáâãäå"); break;
                        case 'C':
                            buffer.append("Çç"); break;
                        case 'E':
                            buffer.append("ÈÉÊËèéêë"); break;
                        case 'I':
                            buffer.append("ÌÍÎÏìíîï"); break;
                        case 'N':
                            buffer.append("Ññ"); break;
                        case 'O':
                            buffer.append("ÒÓÔÕÖØòóôõöø"); break;
                        case 'U':
                            buffer.append("ÙÚÛÜùúûü"); break;
                        case 'Y':
                            buffer.append("Ÿÿ"); break;
                    }
                    ch = ']';
                }
                buffer.append(ch);
            }
            return buffer.toString();
        }
        return sb.toString();
    }

    protected static int getSingleInt(final String sql) {
        int i = 0;
        try {
            i = (int) database.getDatabase().compileStatement(sql).simpleQueryForLong();
        } catch (SQLException e) {
            Log.e(logTag, "getSingleInt: DB Error: " + e);
        }
        return i;
    }

    protected static String getSingleString(final String sql) {
        try {
            return database.getDatabase().compileStatement(sql).simpleQueryForString();
        } catch (SQLiteDoneException e) {
            // No results, not a problem.
            return null;
        } catch (Exception e) {
            Log.e(logTag, "getSingleString: DB Error: " + e);
            return null;
        }
    }

    protected static List<String> getStrings(final String sql) {
        final List<String> ret = new ArrayList<String>();
        Cursor c = null;
        try {
            c = database.getDatabase().rawQuery(sql, new String[]{});
            if (c.moveToFirst())
                do
                    ret.add(c.getString(0));
                while (c.moveToNext());
        } catch (Exception e) {
            Log.e(logTag, "getStrings: " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                try { c.close(); } catch (Exception ignored) {}
            }
        }
        return ret;
    }

    protected static List<String> getStringsWithFlags(final String sql, final int[] flags) {
        final List<String> ret = new ArrayList<String>();
        Cursor c = null;
        int allFlags = 0;
        try {
            c = database.getDatabase().rawQuery(sql, new String[]{});
            if (c.moveToFirst())
                do {
                    ret.add(c.getString(0));
                    allFlags |= c.getInt(1);
                } while (c.moveToNext());
        } catch (Exception e) {
            Log.e(logTag, "getStringsFlags: " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                try { c.close(); } catch (Exception ignored) {}
            }
        }
        flags[0] = allFlags & 0x1f;
        return ret;
    }

    public static List<String> findSimilarWords(final List<String> similarTo, final String original) {
        final String initial = normalize(original);
        final List<String> similar = normalizeAll(similarTo);
        return getStrings(
                "select word from unique_words"
                        + " where equiv_word in ('"
                        + TextUtils.join("', '", similar)
                        + "') "
                        + filterWithUsage
                        + " and equiv_word != '"
                        + initial
                        + "'"
                        + " and is_derived & 16 = 0"
                        + " and (length(word)=length(equiv_word) "
                        + " or length(word)>5)"
                        + " and (word <> equiv_word or length(word)>4)"
                        + " order by equiv_word");
    }

    protected static String buildUsageFilter(boolean withInclude, boolean useAltExclude) {
        final StringBuilder buffer = new StringBuilder(50);
        buffer.append(" ");
        if (useAltExclude) {
            if (hideUsageMask != 0)
                buffer.append("and exclude_usage & ")
                        .append(hideUsageMask)
                        .append("=0 ");
        } else
        if (excludeUsageMask != 0)
            buffer.append("and exclude_usage & ")
                    .append(excludeUsageMask)
                    .append("=0 ");
        if (includeUsageEnabled && withInclude) {
            buffer.append("and include_usage & ")
                    .append(includeUsageMask)
                    .append("!=0 ");
        }
        return buffer.toString();
    }

    private static String toRegex(final String s) {
        String working = new String(s);
        if (working.contains("@"))
            working = working.replaceAll("@", "[aeiouAEIOU]");
        return s.contains("#")
                ? working.replaceAll("#", "[bcdfghjklmnpqrstvwxyzBCDFGHJKLMNPQRSTVWXYZ]")
                : working;
    }

    public static List<String> getHomonyms(final String word) {
        return getStrings(
                "select equiv from homonyms_confused"
                        + " where equiv_word = '" + normalize(word) + "'"
                        + " order by equiv");
    }

    private static StringBuilder newHtmlBuilder(final Context context) {
        final StringBuilder html = new StringBuilder(32768)
                .append("<html  style='-webkit-touch-callout:none'><head>")
                .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"")
                .append(getCssPath(context, true))
                .append("\"/>");
        if (WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.UNDERLINES).booleanValue())
            html.append("<style>a {border-bottom:1px dotted #C0C0C0;}</style>");
        return html;
    }

    public static ArrayList<WordMatch> getWordsByPrefix(final String word, final int fromIndex, final int toIndex) {
        final String initial = normalize(word);
        if (initial.length() == 0)
            return null;
        Cursor c = null;
        ArrayList<WordMatch> itemList = null;

        final String sql = "select word, is_derived from unique_words"
                + " where equiv_word glob '" + initial + "*'"
                + " and is_derived & 2 = 0 "
                + filterExcludeOnly
                + " order by equiv_word"
                + " limit " + (toIndex - fromIndex + 1) + " offset " + fromIndex;

        try {
            c = database.getDatabase().rawQuery(sql, new String[0]);
            if (c.moveToFirst()) {
                itemList = new ArrayList<WordMatch>();
                do {
                    WordMatch item = new WordMatch();
                    item.setWord(c.getString(0));
                    item.setAttributes(c.getInt(1));
                    itemList.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null && !c.isClosed()) {
                try { c.close(); } catch (Exception ignored) {}
            }
        }
        return itemList;
    }

    public static String noDefinitionsHtml() {
        return new StringBuilder()
                .append("<span class='filtered_out_word'>")
                .append("No definitions found in this reference (or your settings block showing this word).")
                .toString()
                + "</body></html>";
    }

    public static String escapeQuotes(final String in) {
        return in.replace("'", "''");
    }

    private static String getCopyrightLabel(final Context context) {
        return context.getString(StringIds.splash_copyright_label);
    }

    public static String normalize(final String query) {
        final StringBuilder buffer = new StringBuilder(32);
        int len = query.length();
        if (query.contains("[")) {
            len = query.indexOf("[");
        }
        for (int i = 0; i < len; i++) {
            final char c = query.charAt(i);
            if (("!\"%\'()-./?;:[\\]{}&".indexOf(c) >= 0 || Character.isSpaceChar(c)) && c != '%')
                continue;
            if (c < 128) {
                buffer.append(Character.toUpperCase(c));
            } else {
                char c2 = foldAccent(c);
                switch (c) {
                    case 338:
                    case 339:
                    case 630:
                        buffer.append("OE"); break;
                    case 198:
                    case 230:
                        buffer.append("AE");
                    case 174:
                    case 169:
                        break;
                    case 268:
                    case 269:
                        buffer.append("C"); break;
                    case 345:
                    case 344:
                        buffer.append("R"); break;
                    case 353:
                    case 352:
                        buffer.append("S"); break;
                    default:
                        if (c > 8192 && c < 8303)
                            ;
                        else if (c <= 255) {
                            if (c != '\u0000')
                                buffer.append(c2);
                        } else {
                            try {
                                String s = c + "";
                                String goodEnoughUpperCase = new String(s.getBytes("US-ASCII"), "US-ASCII");
                                if (goodEnoughUpperCase.equals("?"))
                                    buffer
                                            .append(Character.toUpperCase(c));
                                else
                                    buffer
                                            .append(goodEnoughUpperCase.toUpperCase(Locale.US));
                            } catch (Exception ignored) { buffer
                                    .append(Character.toUpperCase(c)); }
                        }
                }
            }
        }
        return buffer.length() == 0
                ? query.replaceAll("'", "")
                : buffer.toString();
    }

    /**
     * Converts all characters to us-ascii upper-case, including
     * ligatures like ae and oe, and drops punctuation and spaces.
     * Characters above U+00FF are upper-cased as they are.
     *
     * @return The resolved string, or the query itself if nothing usable remains.
     */
    public static String toAsciiUpper(final String query) {
        final StringBuilder buffer = new StringBuilder();
        int len = query.length();
        if (query.contains("[")) {
            len = query.indexOf("[");
        }
        for (int i = 0; i < len; i++) {
            final char c = query.charAt(i);
            if ((Arrays.binarySearch(punctuationChars, c) >= 0 || Character.isSpaceChar(c)) && c != '%')
                continue;
            if (c < 128) {
                buffer.append(c != '%' ? Character.toUpperCase(c) : c);
            } else {
                char c2 = foldAccent(c);
                switch (c) {
                    case 198:
                    case 230:
                        buffer.append("AE"); break;
                    case 338:
                    case 339:
                    case 630:
                        buffer.append("OE"); break;
                    default:
                        if (c > 255) {
                            String letter = c + "";
                            if (letter == null || letter.trim().equals(""))
                                break;
                            buffer.append(letter
                                    .toUpperCase(Locale.US));
                        } else {
                            if (c != '\u0000')
                                buffer.append(c2);
                        }
                }
            }
        }
        final String ret = buffer.toString();
        return ret.length() == 0 || ret.equals("?") ? query : ret;
    }

    private static List<String> normalizeAll(final List<String> words) {
        List<String> result = new ArrayList<>(64);
        for (String word : words)
            result.add(normalize(word));
        return result;
    }

    public static int countRelatedWords(final String word) {
        final String normalized = normalize(word);
        final String sql;
        if (word.length() <= 3) {
            sql = "select total(x.cnt) from ("
                    + "select cnt from first_letters where first_letter = '" + normalized + "' "
                    + "and length = " + normalized.length() + filterExcludeOnly
                    + " union all select -count(*) from unique_words where equiv_word = '" + normalized + "'" + filterExcludeOnly + ") x";

        } else {
            sql = "select count(*) from unique_words"
                    + " where equiv_word glob '" + normalized + "*'"
                    + " and equiv_word != '" + normalized + "'"
                    + " and is_derived & 2 = 0"
                    + filterExcludeOnly;
        }
        return getSingleInt(sql);
    }

    public static void addPrefixWords(final ArrayList<WordMatch> collector, final String word, final int fromIndex, final int toIndex) {
        final String initial = normalize(word);
        final String sql = "select word, is_derived from unique_words"
                + " where equiv_word glob '" + initial + "*'"
                + " and equiv_word != '" + initial + "'"
                + " and is_derived & 2 = 0"
                + filterDefault
                + " limit " + (toIndex - fromIndex + 1)
                + " offset " + fromIndex;
        Cursor c = null;
        try {
            c = database.getDatabase().rawQuery(sql, new String[0]);
            if (c.moveToFirst()) {
                do {
                    final WordMatch match = new WordMatch();
                    match.setWord(c.getString(0));
                    match.setAttributes(c.getInt(1));
                    collector.add(match);
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null && !c.isClosed()) {
                try { c.close(); } catch (Exception ignored) {}
            }
        }
    }

    public static int countPrefixWords(final String word) {
        final String normalized = normalize(word);
        final String sql;
        if (word.length() <= 3) {
            sql = "select total(cnt) from first_letters where first_letter = '"
                    + normalized
                    + "' and length = "
                    + normalized.length()
                    + filterExcludeOnly;
        } else {
            sql = "select count(*) from unique_words"
                    + " where equiv_word glob '" + normalized + "*' "
                    + " and is_derived & 2 = 0"
                    + filterExcludeOnly;
        }
        return getSingleInt(sql);
    }

    protected static String readAsset(final String path, final Context context) {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(path);
        } catch (IOException ignored) {
        }
        return readStream(inputStream);
    }

    protected static String readStream(final InputStream inputStream) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        try {
            while ((nRead = inputStream.read(data)) != -1)
                buffer.write(data, 0, nRead);
            buffer.close();
            inputStream.close();
        } catch (final IOException e) {
        }
        return buffer.toString();
    }

    public static int checkDatabaseFile(final Context context) {
        try {
            final File appDataDir = context.getExternalFilesDir(null);
            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED) && appDataDir != null) {
                dbFile = new File(appDataDir, "WordWeb.db");
                if (!dbFile.exists()) {
                    dbFile = null;
                    return 1;
                } else {
                    if (useExpansion) {
                        int version = context.getResources().getInteger(IntegerIds.expansion_version);
                        expansionFile = getExpansionFile(context, version);
                    }
                    ready = true;
                    return 0;
                }
            } else {
                return 2; // Not available
            }
        } catch (final Exception e) {
            return 3; // Error
        }
    }

    public static WordDatabase createInstance(Resources r) {
        if (instance != null)
            return instance;

        // Instantiate the correct DB class.
        final String className = r.getString(StringIds.db_class);
        final ClassLoader loader = WordDatabase.class.getClassLoader();
        try {
            // Set it into static protected var.
            final Class<?> requested = loader.loadClass(className);
            instance = (WordDatabase)requested.newInstance();
            instance.init(r);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        database = DatabaseManager.getInstance();

        return instance;
    }

    protected static StringBuilder newDefinitionBuilder(final Context context) {
        return newHtmlBuilder(context)
                .append(String.format("</head><body style='font-size:%d;padding:%d%%'>",
                        getFontSize(),
                        context.getResources().getInteger(IntegerIds.definition_padding_percent)
                )
        );
    }

    public static String stripMarkup(final String s) {
        return s.contains("[") ? s.substring(0, s.indexOf("[")) : s;
    }

    public static void loadSettings() {
        if (includeUsageEnabled)
            includeUsageMask = WordFilterSettings.getRegionMask();
        excludeUsageMask = WordFilterSettings.getVulgarMask();
        hideUsageMask = WordFilterSettings.getExcludeMask();
        filterWithUsage = buildUsageFilter(true, true);
        filterDefault = buildUsageFilter(false, false);
        filterExcludeOnly = buildUsageFilter(false, true);
    }

    static char foldAccent(int c) {
        if (c < 128 || c > 255) {
            return (char) c;
        }
        char ch;
        ch = (char) c;
        if ((c >= 0xc0 && c <= 0xc5)
                || (c >= 0xe0 && c <= 0xe5))
            ch = 'A';
        if (c == 199 || c == 231)
            ch = 'C';
        if ((c >= 0xc8 && c <= 0xcb)
                || (c >= 0xe8 && c <= 0xeb))
            ch = 'E';
        if ((c >= 0xcc && c <= 0xcf)
                || (c >= 0xec && c <= 0xef))
            ch = 'I';
        if (c == 209 || c == 241)
            ch = 'N';
        if ((c >= 0xd2 && c <= 0xd6)
                || (c == 216)
                || (c >= 0xf2 && c <= 0xf6)
                || (c == 248))
            ch = 'O';
        if (c == 223)
            ch = 'S';
        if ((c >= 0xd9 && c <= 0xdc)
                || (c >= 0xf9 && c <= 0xfc))
            ch = 'U';
        if (c == 0xdd || c == 0xfd || c == 255)
            ch = 'Y';
        return ch;
    }

    private static String usageClause() {
        return new StringBuilder()
                .append(" and (usage=0 ")
                .append(includeUsageEnabled ? "or usage & " + includeUsageMask + " != 0 and " : "or ")
                .append("usage & ")
                .append(hideUsageMask)
                .append(" =0)")
                .toString();
    }

    static String sortChars(String word) {
        int[] array = new int[256];
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c < 256)
                array[c]++;
        }
        StringBuilder result = new StringBuilder(word.length());
        for (int i = 0; i < 256; i++) {
            if (array[i] > 0) {
                for (int j = 0; j < array[i]; j++)
                    result.append( (char) i);
            }
        }
        return result.toString();
    }

    public static void appendLinks(final StringBuilder linkedWords, final List<String> homonyms, boolean plainText) {
        // Maybe there are homonyms.
        for (int i = 0; i < homonyms.size(); ++i) {
            final String homonym = homonyms.get(i);
            if (i != 0)
                linkedWords.append(", ");

            if (!plainText) {
                linkedWords.append("<a href=\"w:");
                linkedWords.append(homonym);
                linkedWords.append("\">");
                linkedWords.append(homonym);
                linkedWords.append("</a>");
            } else
                linkedWords.append(homonym);
        }
    }

    public static boolean wordExists(final String word) {
        final String initial = normalize(word);
        final String noMarkup = escapeQuotes(stripMarkup(word));
        int exists = getSingleInt(
                "select count(*) from unique_words where equiv_word ='" + initial + "'"
                        + " and (word ='" + noMarkup + "'"
                        + " or lower(word) = lower('" + noMarkup + "' )"
                        + ") limit 1");
        return exists != 0;
    }

    public static String joinLinks(final List<String> homonyms, boolean plainText) {
        // Maybe there are homonyms.
        final StringBuilder linkedWords = new StringBuilder(homonyms.size() * 40);
        appendLinks(linkedWords, homonyms, plainText);
        return linkedWords.toString();
    }

    public static void addExactAndSoundsLike(final ArrayList<WordMatch> collector, final String word, final int fromIndex, final int toIndex) {
        final String initial = normalize(word);
        final String quoted = escapeQuotes(word);
        final String sql =
                "select 0, word, is_derived, (word='" + quoted + "')"
                        + " from   unique_words where equiv_word = '" + initial + "'"
                        + filterDefault
                        + " union all"
                        + " select distinct w.type+1, w.equiv, w.type, 0"
                        + " from  homonyms_confused w"
                        + " where w.word = '" + quoted + "'"
                        + usageClause()
                        + " order by 1, 4 DESC, "
                        + " word limit " + (toIndex - fromIndex + 1)
                        + " offset " + fromIndex;
        Cursor c = null;
        try {
            c = database.getDatabase().rawQuery(sql, new String[0]);
            if (c.moveToFirst()) {
                do {
                    final WordMatch match = new WordMatch();
                    match.setWord(c.getString(1));
                    match.setIsSuggestion(c.getInt(0) & 7);
                    match.setAttributes(c.getInt(2) & 8);
                    collector.add(match);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(logTag, "copyOfExactAndSoundsLikeResult: DB Error : " + e);
        } finally {
            if (c != null && !c.isClosed()) {
                try { c.close(); } catch (Exception ignored) {}
            }
        }
    }

    public String getSenseWord(int senseId) {
        return null;
    }

    private static String identity(String s) {
        return s;
    }

    public static int countExact(final String word) {
        final String initial = normalize(word);
        return getSingleInt(
                "select count(*) from unique_words"
                        + " where equiv_word='" + initial + "'"
                        + filterDefault);
    }

    public static List<String> searchWords(final String text, int maxLength, final boolean caseSensitive, final boolean commonOnly, final boolean multiWord, final int require, final boolean derivedForms, final int[] flags) {

        flags[0] = 0;

        boolean hasSpace = false;
        if (text.contains(" "))
            hasSpace = true;
        final boolean dashIn = text.contains("-");
        String cleaned = text.contains("'")
                ? text.replaceAll("'", "''")
                : text;

        if (cleaned.equals("@")
                || cleaned.equals("?")
                || cleaned.equals("#"))
            return new ArrayList<String>();

        if (cleaned.equals("*"))
            cleaned = "??*";

        if (!cleaned.contains("@")
                && !cleaned.contains("?")
                && !cleaned.contains("#")
                && !cleaned.contains("*"))
            cleaned = "*" + cleaned + "*";

        String key = buildPattern(cleaned, caseSensitive, false);

        // As entered
        String innerKey = buildPattern(text, caseSensitive, false);

        final String reKey = toRegex(key);

        final String upper = toAsciiUpper(cleaned).toUpperCase(Locale.US);
        final String asciiUpper = toRegex(upper);

        final String clean = buildPattern(cleaned, caseSensitive, true);
        final String asIs = toRegex(clean);

        String sql = "select word, flag from unique_words where "
                + "equiv_word glob '"
                + asciiUpper
                + "'=1 and "
                + (hasSpace ?
                        "word glob '" + asIs + "'=1 and "
                        : "")
                + (require != 0 ?
                        "flag & " + require + "!=0 and"
                        : "");

        sql += " ( ";
        if (!multiWord) {
            if (hasSpace) {
                sql += "word glob '*[-]*'!=1 and ";
            } else if (dashIn) {
                sql += "word glob '*[ ]*'!=1 and ";
            } else sql += "word glob '*[- ]*'!=1 and ";
        } else if (!innerKey.contains("'")) {
            for (int x = 1; x < innerKey.length(); ++x) {
                StringBuilder buf = new StringBuilder(innerKey);
                buf.insert(x, "[- ]");
                sql += "word glob '*" + buf + "*'=1 OR ";
            }
        }
        sql += "word glob '" + reKey + "'=1) ";
        sql += filterWithUsage;
        sql += (derivedForms
                ? ""
                : " and flag & 32 ==0 ") + "and is_derived & 16 = 0 ";
        sql += (commonOnly
                ? " and flag & 64 != 0 "
                : " ");

        if (maxLength != 30) {
            sql += "and (length(word)<= " + maxLength + ") ";
        }

        sql += filterWithUsage + "order by rowid asc limit ";
        sql += AppUtils.getSearchResultLimit();
        return getStringsWithFlags(sql, flags);
    }

    public static int getFontSize() {
        int fontLevel;
        try {
            fontLevel = Math.round(WordFilterSettings.intSettings.get(WordFilterSettings.FilterOption.FONT_SIZE).intValue());
        } catch (NullPointerException e) {
            fontLevel = 0;
        }
        return 10 + (fontLevel * 10 / 50);
    }

    public static File getExpansionFile(final Context context, final int version) {
        final String packageName = context.getPackageName();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File rootPath = Environment.getExternalStorageDirectory();
            final File expDir = new File(rootPath.toString() + "/Android/obb/" + packageName);
            if (expDir.exists() && version > 0) {
                String strMainPath = expDir + File.separator + "main." + version + "." + packageName + ".obb";
                File main = new File(strMainPath);
                if (main.isFile())
                    return main;
            }
        }
        return null;
    }

    public static List<String> getAnagrams(final String word, final int require, final int[] flags) {
        final String initial = normalize(word);
        final String anagKey = sortChars(initial);
        final String sql = "select word, flag from unique_words where"
                + " anag = '" + anagKey + "'"
                + " and equiv_word!='" + initial + "' "
                + (excludeUsageMask == 0
                    ? ""
                    : "and exclude_usage & " + excludeUsageMask + "=0")
                + (require == 0
                    ? ""
                    : " and flag & " + require + "!=0");

        return getStringsWithFlags(sql, flags);
    }

    private static String signatureHtml(final Context context) {
        return showWebsiteLink
                ? "<div class='email-signature'>[\u00a9 <a href=\"https://www.dictionary-app.example\">Dictionary-App.example</a>]</div>"
                : "<div class='email-signature'>[" + getCopyrightLabel(context) + "]</div>";
    }

    private static String getCssPath(Context context, boolean appDefinitions) {
        return (appDefinitions && WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.DARKBACKGROUND).booleanValue())
                ? context.getResources().getString(StringIds.css_dark_file_path)
                : context.getResources().getString(StringIds.css_file_path);
    }

    public static int countWithHomonyms(final String word) {
        final int basic = countExact(word);
        if (basic == 0)
            return 0;
        return basic + getSingleInt(
                "select count(distinct equiv) from homonyms_confused"
                        + " where word = '" + escapeQuotes(word) + "'"
                        + usageClause());
    }

    public static WordDatabase getInstance() {
        return instance;
    }

    public void onDatabaseReady(SQLiteDatabase db, Context context) {

    }

    protected void init(Resources resources) {

    }

    /**
     * Looks up pronunciations of the parts of a word, trying the longest
     * part first at each position.
     *
     * @param word A given word or phrase, or portion of one.
     * @return an HTML page listing each part of the word that has a
     * pronunciation, or null if none was found.
     */
    public StringBuilder buildSubwordHtml(Context context, final String word) {
        HashMap<String, String> map = new HashMap<String, String>();
        int longest = loadPronunciations(map);

        boolean foundOne = false;
        StringBuilder html = newHtmlBuilder(context)
                .append("<body bgcolor=\"#FFFFB0\">")
                .append("<p class=\"pron\" align=\"center\">")
                .append(word)
                .append("</p>")
                .append("<table align=\"center\" width=\"100%\">");

        Map<String, String> added = new HashMap<String, String>();
        int len = word.length();
        for (int x = 0; x < len; ++x) {
            for (int l = longest; l >= 1; --l) {
                if (x + l > len)
                    continue;
                String search = word.substring(x, x + l);
                String curr = map.get(search);
                if (curr != null) {
                    if (added.get(search) == null) {
                        html
                                .append("<tr height=25>")
                                .append("<td class='pron' width=50%>")
                                .append(identity(search))
                                .append("</td>")
                                .append("<td width=50%>")
                                .append(curr)
                                .append("</td>")
                                .append("</tr>");
                        added.put(search, curr);
                        foundOne = true;
                    }
                    x += l - 1;
                    break;
                }
            }
        }

        if (!foundOne)
            return null;

        return html
                .append("</table>")
                .append("</body></html>");
    }

    public Cursor queryWordSuggestions(final String rawQuery) {
        final String normalized = normalize(rawQuery);
        if (normalized.length() == 0)
            return null;
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setStrict(true);
        builder.setProjectionMap(projectionMap);
        builder.setTables("unique_words");
        final String sql =
                "equiv_word glob ? and is_derived & 2 = 0 "
                        + filterExcludeOnly;
        final String[] projectionIn = {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_QUERY};
        String[] selectionArgs = new String[1];
        selectionArgs[0] = normalized + "*";
        Cursor cursor = builder.query(database.getDatabase(),
                projectionIn,
                sql,
                selectionArgs,
                null, // groupby
                null, // having
                "rowid",
                "50"); // limit results

        if (cursor == null)
            return null;
        else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    public String decode(byte[] compressedText) {
        final int shift = getMaxLength();
        final char esc = getSeparator();
        final byte[][] table = getByteTable();
        // Preprocess, decrypt
        int xorKeyPos = 0;
        int originalLength = compressedText.length;
        for (int j = 0; j < originalLength; j++) {
            compressedText[j] = (byte) (((char) compressedText[j] ^ xorKey[xorKeyPos]));
            xorKeyPos++;
            if (xorKeyPos == xorKeyLength)
                xorKeyPos = 0;
        }
        int k = 0;
        byte[] tmp = new byte[originalLength * shift];
        try {
            for (int m = 0; m < compressedText.length; ) {
                short b = (short) (compressedText[m++] & 0xff);
                if (b == esc) {
                    // Next char is one we didn't compress, just copy
                    tmp[k++] = compressedText[m++];
                    continue;
                }
                byte[] seq = table[b];
                if (seq == null) {
                    // No such sequence, just emit the byte
                    tmp[k++] = compressedText[m - 1];
                    continue;
                }
                // Sequence, emit the mapped bytes
                for (byte st : seq)
                    tmp[k++] = st;
            }
            return new String(tmp, 0, k);
        } catch (Exception ignored) {}
        return "";
    }

    public StringBuilder buildDefinitionHtml(final WordEntry entry, boolean includeMetadata, final Context context) {
        StringBuilder html = includeMetadata
                ? new StringBuilder(32768).append("<html><head><meta charset='utf-8'></head><body><style type='text/css'>\n").append(readAsset(getCssPath(context, false), context).replace('\n', ' ')).append("</style>\n")
                : newDefinitionBuilder(context);

        return html.append(fillDefinition(html, entry, includeMetadata)
                ? (includeMetadata ? signatureHtml(context) : "") + "</body></html>"
                : noDefinitionsHtml());
    }
}
