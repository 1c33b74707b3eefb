/*
 * Holds process-wide filter and display state in static maps keyed by FilterOption: saveSettings
 * fills optionStates and intSettings from a PreferenceFlags, and the mask methods combine enabled
 * options with the fixed values in optionBits into integer masks. getExcludeMask and getVulgarMask
 * unbox optionStates entries directly, so the states must have been stored before they are called.
 * applyLocale chooses region and display defaults from a country code and device type and persists
 * them through PreferenceStore. Word comparison and UTF-8 URL encoding helpers sit alongside.
 */
package app.data;

import app.model.PreferenceFlags;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class WordFilterSettings {

	/**
	 * Key type for every map below; only some constants have a bit in optionBits or a label in
	 * optionLabels.
	 */
	public static enum FilterOption {
		EXAMPLES, // Show examples
		SYNONYMS, // Show synonyms
		SIMILAR_WORDS, // Show similar words
		ANTONYMS, // Show opposite words
		DERIVED_FORMS, // Show derived forms
		DERIVED_WORDS, // Show derived words
		TYPES, // Show types
		TYPE_OF, // Show type of
		PART_OF, // Show part of
		PARTS, // Show parts
		EXCLUDE_VULGAR_OR_OFFENSIVE, // don't show vulgar or offensive words
		EXCLUDE_RELATED_VULGAR_OR_OFFENSIVE, // don't show related words which are vulgar or offensive
		HISTORY, // Show history
		BOOKMARKS, // Show bookmarks
		FONT_SIZE, // Font size
		UNDERLINES, // Underline linked words
		ROTATE, // allow screen rotation
		NO_SEARCH_ON_SWITCH,
		REGION_BRITISH, // show British spellings etc
		REGION_AMERICAN, // show American spellings etc
		REGION_CANADIAN, // show Canadian spellings etc
		REGION_AUSTRALASIAN, // show Australian or New Zealand spellings etc
		BRITISH, // core British spellings etc
		AMERICAN, // core American spellings etc
		CANADIAN, // core Canadian spellings etc
		NORTH_AMERICAN, // core North American (US/Canada) spellings etc
		UK_ONLY, // core UK-only spellings etc
		AUSTRALIAN, // core Australian spellings etc
		IRISH, // core Irish spellings etc
		NEW_ZEALAND, // core New Zealand spellings etc
		SOUTH_AFRICAN, // core South African spellings etc
		ASIA, // core Asian spellings etc
		VULGAR, // core vulgar spellings or senses
		OFFENSIVE, // core offensive spellings or senses
		ARCHAIC, // Archaic spellings or senses
		NON_STANDARD, // non-standard senses
		DIALECT, // dialect senses
		HIGH_FREQUENCY, // Common words
		INTERNATIONAL, // International senses
		REGION,
		SETTING_NAME,
		REGIONAL_USAGES, // core regional words or senses
		GROUP_USAGES, // core 'grouped' words or senses
		DARKBACKGROUND, // dark background display
		INFORMAL, // informal words or senses
		SLANG, // slang words or senses
		FORMAL, // formal words or senses
		RARE, // rare senses
		TECHNICAL, // technical senses
		LITERARY // literary senses
	}

    /**
     * Only the constants put in the static block have labels; get returns null for the others.
     */
    private static final HashMap<FilterOption, String> optionLabels = new HashMap<>();

    /**
     * Single categories each use one power of two from 2 up to 4194304; the region and exclusion
     * entries are sums of those bits.
     */
    private static final HashMap<FilterOption, Integer> optionBits = new HashMap<>();

    /**
     * Filled by storeOptionStates; an option never stored reads as null, which maskOf treats as
     * off.
     */
    public static final HashMap<FilterOption, Boolean> optionStates = new HashMap<>();

    /**
     * Only FONT_SIZE is stored here, by storeFontSize.
     */
    public static final HashMap<FilterOption, Integer> intSettings = new HashMap<>();

    /**
     * This, useClipboard and themeId are loaded by PreferenceStore.loadDefinitionSettings and
     * written back by saveDefinitionSettings.
     */
    public static int bookmarkStore = 0;

    public static boolean useClipboard = true;

    public static int themeId = 0;

    /**
     * The options getRegionMask ORs together; each has a composite value in optionBits.
     */
    private static final FilterOption[] regionOptions = new FilterOption[] {
        FilterOption.REGION_AMERICAN,
        FilterOption.REGION_AUSTRALASIAN,
        FilterOption.REGION_BRITISH,
        FilterOption.REGION_CANADIAN
    };

	static {
		optionLabels.put(FilterOption.BRITISH, "British");
		optionLabels.put(FilterOption.NORTH_AMERICAN, "N. American");
		optionLabels.put(FilterOption.AMERICAN, "American");
		optionLabels.put(FilterOption.CANADIAN, "Canadian");
		optionLabels.put(FilterOption.UK_ONLY, "UK");
		optionLabels.put(FilterOption.AUSTRALIAN, "Australian");
		optionLabels.put(FilterOption.IRISH, "Irish");
		optionLabels.put(FilterOption.NEW_ZEALAND, "New Zealand");
		optionLabels.put(FilterOption.SOUTH_AFRICAN, "South Africa");
		optionLabels.put(FilterOption.ASIA, "Asia");
		optionLabels.put(FilterOption.VULGAR, "Vulgar");
		optionLabels.put(FilterOption.OFFENSIVE, "Offensive");
		optionLabels.put(FilterOption.ARCHAIC, "archaic");
		optionLabels.put(FilterOption.NON_STANDARD, "non-standard");
		optionLabels.put(FilterOption.DIALECT, "dialect");
		optionLabels.put(FilterOption.INFORMAL, "dialect");
		optionLabels.put(FilterOption.SLANG, "slang");
		optionLabels.put(FilterOption.FORMAL, "dormal");
		optionLabels.put(FilterOption.RARE, "rare");
		optionLabels.put(FilterOption.TECHNICAL, "technical");
		optionLabels.put(FilterOption.LITERARY, "literary");

		optionBits.put(FilterOption.BRITISH, 2);
		// Equals AMERICAN (4) plus CANADIAN (8).
		optionBits.put(FilterOption.NORTH_AMERICAN, 12);
		optionBits.put(FilterOption.AMERICAN, 4);
		optionBits.put(FilterOption.CANADIAN, 8);
		optionBits.put(FilterOption.UK_ONLY, 16);
		optionBits.put(FilterOption.AUSTRALIAN, 32);
		optionBits.put(FilterOption.IRISH, 64);
		optionBits.put(FilterOption.NEW_ZEALAND, 128);
		optionBits.put(FilterOption.SOUTH_AFRICAN, 256);
		optionBits.put(FilterOption.ASIA, 512);
		optionBits.put(FilterOption.VULGAR, 1024);
		optionBits.put(FilterOption.OFFENSIVE, 2048);
		optionBits.put(FilterOption.ARCHAIC, 4096);
		optionBits.put(FilterOption.NON_STANDARD, 8192);
		optionBits.put(FilterOption.DIALECT, 16384);
		optionBits.put(FilterOption.HIGH_FREQUENCY, 32768);
		optionBits.put(FilterOption.INTERNATIONAL, 65536);
		optionBits.put(FilterOption.INFORMAL, 131072);
		optionBits.put(FilterOption.SLANG, 262144);
		optionBits.put(FilterOption.FORMAL, 524288);
		optionBits.put(FilterOption.RARE, 1048576);
		optionBits.put(FilterOption.TECHNICAL, 2097152);
		optionBits.put(FilterOption.LITERARY, 4194304);
		// 82 is BRITISH (2) + UK_ONLY (16) + IRISH (64).
		optionBits.put(FilterOption.REGION_BRITISH, 82);
		optionBits.put(FilterOption.REGION_AMERICAN, 4);
		optionBits.put(FilterOption.REGION_CANADIAN, 8);
		// 674 is BRITISH (2) + AUSTRALIAN (32) + NEW_ZEALAND (128) + ASIA (512).
		optionBits.put(FilterOption.REGION_AUSTRALASIAN, 674);
		// 3072 is VULGAR (1024) + OFFENSIVE (2048); both exclusion options share it.
		optionBits.put(FilterOption.EXCLUDE_VULGAR_OR_OFFENSIVE, 3072);
		optionBits.put(FilterOption.EXCLUDE_RELATED_VULGAR_OR_OFFENSIVE, 3072);
	}

	/**
	 * Orders case-sensitively by UTF-16 code unit, then by length: "ab" against "abc" gives -1,
	 * and "B" against "a" gives 66 - 97 = -31. The reference check returns 0 for the same object,
	 * including two nulls; a single null argument throws.
	 */
	public static int compareWords(String word1, String word2) {
		if (word1 == word2) {
			return 0;
		}
		int len1 = word1.length();
		int len2 = word2.length();
		int ml = Math.min(len1, len2);
		for (int i = 0; i < ml; i++) {
			char c1 = word1.charAt(i);
			char c2 = word2.charAt(i);
			if (c1 != c2) {
				return c1 - c2;
			}
		}
		return len1 - len2;
	}

	/**
	 * Returns 3072 if either exclusion is on, otherwise 0; a missing entry unboxes null and throws
	 * NullPointerException.
	 */
	public static int getExcludeMask() {
        boolean excludeRelated = optionStates.get(FilterOption.EXCLUDE_RELATED_VULGAR_OR_OFFENSIVE);
		if (excludeRelated || optionStates.get(FilterOption.EXCLUDE_VULGAR_OR_OFFENSIVE)) {
			return optionBits.get(FilterOption.EXCLUDE_VULGAR_OR_OFFENSIVE);
		}
		return 0;
	}

	/**
	 * Unlike getExcludeMask, only the block-vulgar state counts here.
	 */
	public static int getVulgarMask() {
		return optionStates.get(FilterOption.EXCLUDE_VULGAR_OR_OFFENSIVE) ? optionBits.get(FilterOption.EXCLUDE_VULGAR_OR_OFFENSIVE) : 0;
	}

	/**
	 * With British and Canadian on, 82 | 8 | 65536 = 65626; with none on, only 65536, the
	 * INTERNATIONAL value in optionBits, remains.
	 */
	public static int getRegionMask() {
		return maskOf(regionOptions) | 65536; // include all international words
	}

	/**
	 * Refreshes both static maps from the flags before calling WordDatabase.loadSettings.
	 */
	public static void saveSettings(PreferenceFlags settings) {
		storeOptionStates(settings);
		storeFontSize(settings);
		WordDatabase.loadSettings();
	}

    private static void storeOptionStates(PreferenceFlags settings) {
        optionStates.put(FilterOption.ANTONYMS, settings.isShowAntonyms());
        optionStates.put(FilterOption.DERIVED_FORMS, settings.isShowDerivedForms());
        optionStates.put(FilterOption.DERIVED_WORDS, settings.isShowDerivedWords());
        optionStates.put(FilterOption.EXAMPLES, settings.isShowExamples());
        optionStates.put(FilterOption.PART_OF, settings.isShowPartOf());
        optionStates.put(FilterOption.PARTS, settings.isShowParts());
        optionStates.put(FilterOption.SIMILAR_WORDS, settings.isShowSimilarWords());
        optionStates.put(FilterOption.SYNONYMS, settings.isShowSynonyms());
        optionStates.put(FilterOption.TYPE_OF, settings.isShowTypeOf());
        optionStates.put(FilterOption.TYPES, settings.isShowTypes());
        optionStates.put(FilterOption.UNDERLINES, settings.isUnderlineLinks());
        optionStates.put(FilterOption.DARKBACKGROUND, settings.isDarkBackground());
        optionStates.put(FilterOption.ROTATE, settings.isAutoRotation());
        // VULGAR is set from the negation of isInitialized, not from a display flag.
        optionStates.put(FilterOption.VULGAR, !settings.isInitialized());
        optionStates.put(FilterOption.EXCLUDE_VULGAR_OR_OFFENSIVE, settings.isBlockVulgar());
        optionStates.put(FilterOption.REGION_AMERICAN, settings.isRegionAmerican());
        optionStates.put(FilterOption.REGION_AUSTRALASIAN, settings.isRegionAustralasian());
        optionStates.put(FilterOption.REGION_BRITISH, settings.isRegionBritish());
        optionStates.put(FilterOption.REGION_CANADIAN, settings.isRegionCanadian());
        // The hide-in-suggestions flag drives the related-words exclusion, which getExcludeMask
        // combines with the block setting.
        optionStates.put(FilterOption.EXCLUDE_RELATED_VULGAR_OR_OFFENSIVE, settings.isHideVulgarInSuggestions());
    }

    /**
     * Overwrites dark background, regions and font size, may switch on the two type options, and
     * commits the result; the static maps stay unchanged until saveSettings runs. A null country
     * code throws.
     */
    public static void applyLocale(PreferenceFlags settings, String countryCode, boolean darkBackground, boolean isTablet, int fontSize) {
        settings.setDarkBackground(darkBackground);
        // All four regions are cleared first so exactly one ends up set.
        settings.setRegionAmerican(false);
        settings.setRegionAustralasian(false);
        settings.setRegionBritish(false);
        settings.setRegionCanadian(false);
        // Matching ignores case: "nz" selects Australasian, and any code not listed falls through
        // to British.
        if (countryCode.equalsIgnoreCase("US")) {
            settings.setRegionAmerican(true);
        }else if (countryCode.equalsIgnoreCase("AU") || countryCode.equalsIgnoreCase("NZ")) {
            settings.setRegionAustralasian(true);
        }else if (countryCode.equalsIgnoreCase("CA")) {
            settings.setRegionCanadian(true);
        }else {
            settings.setRegionBritish(true);
        }
        // Tablets only switch these on; on other devices the flags keep their incoming values.
        if (isTablet) {
            settings.setShowTypes(true);
            settings.setShowTypeOf(true);
        }
        settings.setFontSize(fontSize);
        PreferenceStore.getInstance().saveDefinitionSettings(settings);
    }

    private static void storeFontSize(PreferenceFlags settings) {
        intSettings.put(FilterOption.FONT_SIZE, settings.getFontSize());
    }

	/**
	 * ORs the bits of enabled options. A missing state unboxes null, and the caught
	 * NullPointerException leaves that option off; every enabled option also needs an entry in
	 * optionBits.
	 */
	private static int maskOf(FilterOption[] options) {
        int mask = 0;
        if (options != null) {
            for (FilterOption option : options) {
                boolean enabled = false;
                try {
                    enabled = optionStates.get(option);
                } catch (NullPointerException e) {
                }
                if (enabled) {
                    mask |= optionBits.get(option);
                }
            }
        }

        return mask;
    }

	/**
	 * Turns '+' into a space and decodes percent escapes, so "a+b%21" gives "a b!"; a malformed
	 * escape such as a lone '%' throws IllegalArgumentException, which is not caught.
	 */
	public static String urlDecode(String word) {
        try {
            return URLDecoder.decode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return word;
        }
	}

	/**
	 * Encodes spaces as '+' and other unsafe characters as UTF-8 percent escapes, so "a b!" gives
	 * "a+b%21"; the empty result is used only if the encoding exception is thrown.
	 */
	public static String urlEncode(String value) {
	    String encodedValue = "";
        try {
            encodedValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return encodedValue;
	}

}
