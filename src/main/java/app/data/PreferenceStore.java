/*
 * Reads and writes the app's persisted state through one SharedPreferences object held in a static
 * field, so every caller of the single instance shares the same storage. setPreferences must run
 * first: the last-text getters, saveString and loadSearchOptions fall back to defaults or do
 * nothing while it is null, but loadDefinitionSettings, saveInt, saveSearchOptions and
 * saveDefinitionSettings dereference it directly. The definition-settings pair also moves three
 * static fields of WordFilterSettings in and out of storage alongside the PreferenceFlags values.
 * Key strings and defaults are repeated in each load and save pair and must stay matched.
 */
package app.data;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.model.ChangeTracker;
import app.model.PreferenceFlags;

public class PreferenceStore {
    /**
     * Shared through the static accessors and replaced wholesale by setPreferences, so a reference
     * obtained earlier from getPreferences keeps pointing at the old store.
     */
    private static SharedPreferences preferences = null;
    /**
     * Eagerly created singleton; it holds no instance state, so all data lives in the static
     * preferences field.
     */
    private static final PreferenceStore instance = new PreferenceStore();

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Uses apply, which updates the in-memory values at once and writes to disk asynchronously;
     * with no preferences set the value is silently dropped.
     */
    private void saveString(String name, String value) {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(name, value);
            editor.apply();
        }
    }

    public static void setPreferences(SharedPreferences preferences) {
        PreferenceStore.preferences = preferences;
    }

    /**
     * Gives an empty string when preferences are unset or the key has never been written.
     */
    public String getLastClipboard() {
        String clipboard = "";
        if (preferences != null && preferences.contains("last_clipboard")) {
            clipboard = preferences.getString("last_clipboard", "");
        }
        return clipboard;
    }

    /**
     * This and the next two getters yield the word welcome when preferences are unset or their key
     * is absent.
     */
    public String getLastDefinition() {
        String definition = "welcome";
        if (preferences != null && preferences.contains("last_definition")) {
            definition = preferences.getString("last_definition", "welcome");
        }
        return definition;
    }

    public String getLastLookupWord() {
        String word = "welcome";
        if (preferences != null && preferences.contains("last_lookup_word")) {
            word = preferences.getString("last_lookup_word", "welcome");
        }
        return word;
    }

    public String getLastSearchedText() {
        String searched = "welcome";
        if (preferences != null && preferences.contains("last_searched_text")) {
            searched = preferences.getString("last_searched_text", "welcome");
        }
        return searched;
    }

    /**
     * With preferences set, each option is read with its own default (multi-word and derived forms
     * on, case sensitivity and common-words-only off, maximum length 21, row size 13); without
     * them the ChangeTracker keeps whatever its constructor sets.
     */
    public ChangeTracker loadSearchOptions() {
        ChangeTracker options = new ChangeTracker();
        if (preferences != null) {
            options.setMultiWord(preferences.getBoolean("search_options_multi_word", true));
            options.setCaseSensitive(preferences.getBoolean("search_options_case_sensitive", false));
            options.setDerivedForms(preferences.getBoolean("search_options_derived_forms", true));
            options.setOnlyCommonWords(preferences.getBoolean("search_options_only_common_words", false));
            options.setMaxWordLength(preferences.getInt("search_options_max_word_length", 21));
            options.setRowSize(preferences.getInt("search_options_word_list_row_size", 13));
        }

        return options;
    }

    /**
     * Requires preferences to be set. Besides filling a new PreferenceFlags, it loads
     * bookmark_store, use_clipboard and theme_id straight into WordFilterSettings' static fields,
     * replacing any values held there.
     */
    public PreferenceFlags loadDefinitionSettings() {
        PreferenceFlags settings = new PreferenceFlags();
        settings.setShowExamples(preferences.getBoolean("settings_definitions_examples", true));
        settings.setShowSynonyms(preferences.getBoolean("settings_definitions_synonyms", true));
        settings.setShowAntonyms(preferences.getBoolean("settings_definitions_antonyms", true));
        settings.setShowSimilarWords(preferences.getBoolean("settings_definitions_similar_words", true));
        settings.setShowTypeOf(preferences.getBoolean("settings_definitions_type_of", false));
        settings.setShowTypes(preferences.getBoolean("settings_definitions_types", false));
        settings.setShowPartOf(preferences.getBoolean("settings_definitions_part_of", false));
        settings.setShowParts(preferences.getBoolean("settings_definitions_parts", false));
        settings.setShowDerivedForms(preferences.getBoolean("settings_definitions_derived_forms", false));
        settings.setShowDerivedWords(preferences.getBoolean("settings_definitions_derived_words", true));
        settings.setRegionAmerican(preferences.getBoolean("settings_region_american", false));
        settings.setRegionAustralasian(preferences.getBoolean("settings_region_australasian", false));
        settings.setRegionBritish(preferences.getBoolean("settings_region_british", false));
        settings.setRegionCanadian(preferences.getBoolean("settings_region_canadian", false));
        settings.setFontSize(preferences.getInt("settings_display_font_size", 30));
        settings.setUnderlineLinks(preferences.getBoolean("settings_display_underline_linked_words", false));
        settings.setDarkBackground(preferences.getBoolean("settings_display_dark_background", false));
        settings.setAutoRotation(preferences.getBoolean("settings_android_allow_auto_rotation", true));
        settings.setBlockVulgar(preferences.getBoolean("settings_vulgar_block", false));
        settings.setHideVulgarInSuggestions(preferences.getBoolean("settings_vulgar_hide_in_suggestions", true));
        WordFilterSettings.bookmarkStore = preferences.getInt("bookmark_store", 0);
        WordFilterSettings.useClipboard = preferences.getBoolean("use_clipboard", true);
        WordFilterSettings.themeId = preferences.getInt("theme_id", 0);
        return settings;
    }

    /**
     * Uses commit, which writes synchronously on the calling thread and returns a success flag
     * that is ignored here.
     */
    public void saveInt(String name, int value) {
        Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * These setters go through saveString, so they do nothing until setPreferences has supplied a
     * store.
     */
    public void setLastClipboard(String clipboard) {
        saveString("last_clipboard", clipboard);
    }

    public void setLastDefinition(String definition) {
        saveString("last_definition", definition);
    }

    public void setLastLookupWord(String word) {
        saveString("last_lookup_word", word);
    }

    public void setLastSearchedText(String searched) {
        saveString("last_searched_text", searched);
    }

    /**
     * Writes the same six keys loadSearchOptions reads in one editor batch, applied
     * asynchronously; preferences must be set.
     */
    public void saveSearchOptions(ChangeTracker options) {
        Editor editor = preferences.edit();
        editor.putBoolean("search_options_multi_word", options.isMultiWord());
        editor.putBoolean("search_options_case_sensitive", options.isCaseSensitive());
        editor.putBoolean("search_options_only_common_words", options.isOnlyCommonWords());
        editor.putBoolean("search_options_derived_forms", options.isDerivedForms());
        editor.putInt("search_options_max_word_length", options.getMaxWordLength());
        editor.putInt("search_options_word_list_row_size", options.getRowSize());
        editor.apply();
    }

    /**
     * Persists every key loadDefinitionSettings reads and commits synchronously, so the values are
     * stored when the method returns.
     */
    public void saveDefinitionSettings(PreferenceFlags settings) {
        Editor editor = preferences.edit();
        editor.putBoolean("settings_definitions_examples", settings.isShowExamples());
        editor.putBoolean("settings_definitions_synonyms", settings.isShowSynonyms());
        editor.putBoolean("settings_definitions_antonyms", settings.isShowAntonyms());
        editor.putBoolean("settings_definitions_similar_words", settings.isShowSimilarWords());
        editor.putBoolean("settings_definitions_type_of", settings.isShowTypeOf());
        editor.putBoolean("settings_definitions_types", settings.isShowTypes());
        editor.putBoolean("settings_definitions_part_of", settings.isShowPartOf());
        editor.putBoolean("settings_definitions_parts", settings.isShowParts());
        editor.putBoolean("settings_definitions_derived_forms", settings.isShowDerivedForms());
        editor.putBoolean("settings_definitions_derived_words", settings.isShowDerivedWords());
        editor.putBoolean("settings_region_american", settings.isRegionAmerican());
        editor.putBoolean("settings_region_australasian", settings.isRegionAustralasian());
        editor.putBoolean("settings_region_british", settings.isRegionBritish());
        editor.putBoolean("settings_region_canadian", settings.isRegionCanadian());
        editor.putInt("settings_display_font_size", settings.getFontSize());
        editor.putBoolean("settings_display_underline_linked_words", settings.isUnderlineLinks());
        editor.putBoolean("settings_display_dark_background", settings.isDarkBackground());
        editor.putBoolean("settings_android_allow_auto_rotation", settings.isAutoRotation());
        editor.putBoolean("settings_vulgar_block", settings.isBlockVulgar());
        editor.putBoolean("settings_vulgar_hide_in_suggestions", settings.isHideVulgarInSuggestions());
        // These three come from WordFilterSettings' static fields, not the settings argument, so
        // they must be current there before saving.
        editor.putInt("bookmark_store", WordFilterSettings.bookmarkStore);
        editor.putBoolean("use_clipboard", WordFilterSettings.useClipboard);
        editor.putInt("theme_id", WordFilterSettings.themeId);
        editor.commit();
    }

}
