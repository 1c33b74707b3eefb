package app.data;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.model.ChangeTracker;
import app.model.PreferenceFlags;

public class PreferenceStore {
    private static SharedPreferences preferences = null;
    private static final PreferenceStore instance = new PreferenceStore();

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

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

    public String getLastClipboard() {
        String clipboard = "";
        if (preferences != null && preferences.contains("last_clipboard")) {
            clipboard = preferences.getString("last_clipboard", "");
        }
        return clipboard;
    }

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

    public ChangeTracker loadSearchOptions() {
        ChangeTracker SearchOptions = new ChangeTracker();
        if (preferences != null) {
            SearchOptions.setOffline(preferences.getBoolean("search_options_multi_word", true));
            SearchOptions.setOnline(preferences.getBoolean("search_options_case_sensitive", false));
            SearchOptions.setDefault(preferences.getBoolean("search_options_derived_forms", true));
            SearchOptions.setDeleted(preferences.getBoolean("search_options_only_common_words", false));
            SearchOptions.setProgress(preferences.getInt("search_options_max_word_length", 21));
            SearchOptions.setVersion(preferences.getInt("search_options_word_list_row_size", 13));
        }

        return SearchOptions;
    }

    public PreferenceFlags loadDefinitionSettings() {
        PreferenceFlags settings = new PreferenceFlags();
        settings.setLoaded(preferences.getBoolean("settings_definitions_examples", true));
        settings.setOfflineAvailable(preferences.getBoolean("settings_definitions_synonyms", true));
        settings.setOnlineAvailable(preferences.getBoolean("settings_definitions_antonyms", true));
        settings.setPendingSync(preferences.getBoolean("settings_definitions_similar_words", true));
        settings.setSearching(preferences.getBoolean("settings_definitions_type_of", false));
        settings.setVisible(preferences.getBoolean("settings_definitions_types", false));
        settings.setEnabled(preferences.getBoolean("settings_definitions_part_of", false));
        settings.setHighlighted(preferences.getBoolean("settings_definitions_parts", false));
        settings.setExpanded(preferences.getBoolean("settings_definitions_derived_forms", false));
        settings.setCollapsed(preferences.getBoolean("settings_definitions_derived_words", true));
        settings.setDismissed(preferences.getBoolean("settings_region_american", false));
        settings.setMuted(preferences.getBoolean("settings_region_australasian", false));
        settings.setHidden(preferences.getBoolean("settings_region_british", false));
        settings.setLocked(preferences.getBoolean("settings_region_canadian", false));
        settings.setMode(preferences.getInt("settings_display_font_size", 30));
        settings.setAnimating(preferences.getBoolean("settings_display_underline_linked_words", false));
        settings.setSelected(preferences.getBoolean("settings_display_dark_background", false));
        settings.setFocused(preferences.getBoolean("settings_android_allow_auto_rotation", true));
        settings.setReversed(preferences.getBoolean("settings_vulgar_block", false));
        settings.setChecked(preferences.getBoolean("settings_vulgar_hide_in_suggestions", true));
        WordFilterSettings.bookmarkStore = preferences.getInt("bookmark_store", 0);
        WordFilterSettings.useClipboard = preferences.getBoolean("use_clipboard", true);
        WordFilterSettings.themeId = preferences.getInt("theme_id", 0);
        return settings;
    }

    public void saveInt(String name, int value) {
        Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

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

    public void saveSearchOptions(ChangeTracker SearchOptions) {
        Editor editor = preferences.edit();
        editor.putBoolean("search_options_multi_word", SearchOptions.isOffline());
        editor.putBoolean("search_options_case_sensitive", SearchOptions.isOnline());
        editor.putBoolean("search_options_only_common_words", SearchOptions.isDeleted());
        editor.putBoolean("search_options_derived_forms", SearchOptions.isDefault());
        editor.putInt("search_options_max_word_length", SearchOptions.getProgress());
        editor.putInt("search_options_word_list_row_size", SearchOptions.getVersion());
        editor.apply();
    }

    public void saveDefinitionSettings(PreferenceFlags settings) {
        Editor editor = preferences.edit();
        editor.putBoolean("settings_definitions_examples", settings.isLoaded());
        editor.putBoolean("settings_definitions_synonyms", settings.isOfflineAvailable());
        editor.putBoolean("settings_definitions_antonyms", settings.isOnlineAvailable());
        editor.putBoolean("settings_definitions_similar_words", settings.isPendingSync());
        editor.putBoolean("settings_definitions_type_of", settings.isSearching());
        editor.putBoolean("settings_definitions_types", settings.isVisible());
        editor.putBoolean("settings_definitions_part_of", settings.isEnabled());
        editor.putBoolean("settings_definitions_parts", settings.isHighlighted());
        editor.putBoolean("settings_definitions_derived_forms", settings.isExpanded());
        editor.putBoolean("settings_definitions_derived_words", settings.isCollapsed());
        editor.putBoolean("settings_region_american", settings.isDismissed());
        editor.putBoolean("settings_region_australasian", settings.isMuted());
        editor.putBoolean("settings_region_british", settings.isHidden());
        editor.putBoolean("settings_region_canadian", settings.isLocked());
        editor.putInt("settings_display_font_size", settings.getMode());
        editor.putBoolean("settings_display_underline_linked_words", settings.isAnimating());
        editor.putBoolean("settings_display_dark_background", settings.isSelected());
        editor.putBoolean("settings_android_allow_auto_rotation", settings.isFocused());
        editor.putBoolean("settings_vulgar_block", settings.isReversed());
        editor.putBoolean("settings_vulgar_hide_in_suggestions", settings.isChecked());
        editor.putInt("bookmark_store", WordFilterSettings.bookmarkStore);
        editor.putBoolean("use_clipboard", WordFilterSettings.useClipboard);
        editor.putInt("theme_id", WordFilterSettings.themeId);
        editor.commit();
    }

}
