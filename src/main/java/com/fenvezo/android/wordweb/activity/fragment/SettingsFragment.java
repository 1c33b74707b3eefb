/*
 * Shows the dictionary's settings screen, loads stored preferences into its widgets and writes
 * them back. The layout inflated in onCreateView is read by initViews, which runs from the base
 * class's onActivityCreated; applySettings then fills the widgets in onStart. collectSettings
 * reads them back when saveSettings or onPause saves. Display and region options travel in a
 * PreferenceFlags object through the PreferenceStore. Bookmark store, clipboard lookup and theme
 * are written straight to the static WordFilterSettings fields, which other code shares. The
 * region and section check boxes exist only when WordDatabase.showWebsiteLink is true, and each
 * method that touches them checks that same flag.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.data.PreferenceStore;
import app.data.WordFilterSettings;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.PreferenceFlags;

import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.db.WordDatabase;

import java.util.List;

public class SettingsFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by initViews, so the view must be inflated before initViews
     * runs.
     */
    private View rootView;

    /**
     * Keeps the loaded American region value so the short layout, which has no region check boxes,
     * writes it back unchanged rather than dropping it.
     */
    private boolean americanDefault = false;

    /**
     * Each child is cast to ToggleButton, so this layout must hold only toggle buttons, one per
     * theme, ordered by theme id.
     */
    private LinearLayout themeLayout;
    /**
     * Built in initViews and attached to each theme toggle by applySettings, so initViews must run
     * before the first applySettings.
     */
    private CompoundButton.OnCheckedChangeListener themeListener;

    /**
     * Collect the values of all settings into a preferences object.
     */
    private PreferenceFlags collectSettings() {
        PreferenceFlags settings = new PreferenceFlags();

        // These check boxes were looked up only under this flag, so they are null when it is
        // false.
        if (WordDatabase.showWebsiteLink) {
            settings.setShowExamples(exampleCheckBox.isChecked());
            settings.setShowSynonyms(synonymsCheckBox.isChecked());
            settings.setShowAntonyms(antonymsCheckBox.isChecked());
            settings.setShowSimilarWords(similarCheckBox.isChecked());
            settings.setShowTypeOf(typeOfCheckBox.isChecked());
            settings.setShowTypes(typesCheckBox.isChecked());
            settings.setShowPartOf(partOfCheckBox.isChecked());
            settings.setShowParts(partsCheckBox.isChecked());
            settings.setShowDerivedForms(derivedCheckBox.isChecked());
            settings.setShowDerivedWords(derivedWordCheckBox.isChecked());
            settings.setRegionAmerican(americanCheckBox.isChecked());
            settings.setRegionAustralasian(australasianCheckBox.isChecked());
            settings.setRegionBritish(britishCheckBox.isChecked());
            settings.setRegionCanadian(canadianCheckBox.isChecked());
        }
        else {
            settings.setRegionAmerican(americanDefault);
        }

        settings.setFontSize(sizeSeekBar.getProgress());
        settings.setUnderlineLinks(underlinedCheckBox.isChecked());
        settings.setDarkBackground(darkTextCheckBox.isChecked());
        settings.setAutoRotation(autoRotationCheckBox.isChecked());
        settings.setBlockVulgar(blockCheckBox.isChecked());
        settings.setHideVulgarInSuggestions(hideCheckBox.isChecked());

        // The store is stored as the checked button's position among the group's children, not its
        // view id.
        int bookmarkRadioID = bookmarkRadioGroup.getCheckedRadioButtonId();
        View radioButton = bookmarkRadioGroup.findViewById(bookmarkRadioID);
        int bookmarkRadioIndex = bookmarkRadioGroup.indexOfChild(radioButton);
        // Nothing is moved or switched when the chosen store equals the current one.
        if (WordFilterSettings.bookmarkStore != bookmarkRadioIndex) {
            // When leaving store 0, the bookmarks are read before switching, while the helper
            // still reads from the old store, and then written into the new one.
            if (WordFilterSettings.bookmarkStore == 0) {
                List<String> bookmarks = activity.getHelper().getAll();
                activity.setBookmarkStore(bookmarkRadioIndex);
                // Without the permission setBookmarkStore falls back to the table, which holds them already.
                if (WordFilterSettings.bookmarkStore == bookmarkRadioIndex)
                    activity.getHelper().addAll(bookmarks);
            }
            else {
                activity.setBookmarkStore(bookmarkRadioIndex);
            }
        }
        // Clipboard lookup, bookmark store and theme go to static fields, not into the returned
        // flags.
        WordFilterSettings.useClipboard = lookupClipboardCheckBox.isChecked();

        // Find the theme which has been checked.
        for (int themeIndex = 0; themeIndex < themeLayout.getChildCount(); themeIndex++) {
            ToggleButton themeButton = (ToggleButton) themeLayout.getChildAt(themeIndex);
            if (themeButton.isChecked()) {
                // The first checked toggle gives the theme id; if none is checked, themeId keeps
                // its old value.
                WordFilterSettings.themeId = themeIndex;
                break;
            }
        }

        return settings;
    }

    /**
     * Apply those settings loaded from a definition settings object.
     */
    private void applySettings(PreferenceFlags settings) {
        // Saved before the flag check so that collectSettings can use it when the region boxes are
        // absent.
        americanDefault = settings.isRegionAmerican();

        if (WordDatabase.showWebsiteLink) {
            exampleCheckBox.setChecked(settings.isShowExamples());
            synonymsCheckBox.setChecked(settings.isShowSynonyms());
            antonymsCheckBox.setChecked(settings.isShowAntonyms());
            similarCheckBox.setChecked(settings.isShowSimilarWords());
            typeOfCheckBox.setChecked(settings.isShowTypeOf());
            typesCheckBox.setChecked(settings.isShowTypes());
            partOfCheckBox.setChecked(settings.isShowPartOf());
            partsCheckBox.setChecked(settings.isShowParts());
            derivedCheckBox.setChecked(settings.isShowDerivedForms());
            derivedWordCheckBox.setChecked(settings.isShowDerivedWords());
            americanCheckBox.setChecked(settings.isRegionAmerican());
            australasianCheckBox.setChecked(settings.isRegionAustralasian());
            britishCheckBox.setChecked(settings.isRegionBritish());
            canadianCheckBox.setChecked(settings.isRegionCanadian());
        }

        // Sets the seek bar and the sample text together, so the sample shows the loaded size.
        updateTextSize(settings.getFontSize());
        underlinedCheckBox.setChecked(settings.isUnderlineLinks());
        darkTextCheckBox.setChecked(settings.isDarkBackground());
        autoRotationCheckBox.setChecked(settings.isAutoRotation());
        blockCheckBox.setChecked(settings.isBlockVulgar());
        hideCheckBox.setChecked(settings.isHideVulgarInSuggestions());

        // Checking a radio button can fire the group's listener, so loading the external option
        // may raise the storage permission request.
        selectBookmarkOption(WordFilterSettings.bookmarkStore);

        lookupClipboardCheckBox.setChecked(WordFilterSettings.useClipboard);

        for (int themeIndex = 0; themeIndex < themeLayout.getChildCount(); themeIndex++) {
            ToggleButton themeButton = (ToggleButton) themeLayout.getChildAt(themeIndex);
            // The listener is removed while loading so its one-checked rule does not run on these
            // calls. Otherwise, unchecking a toggle would check the first one.
            themeButton.setOnCheckedChangeListener(null);
            // Rebuilt from the off text each time, so repeated onStart calls do not append the
            // suffix twice.
            themeButton.setTextOn(themeButton.getTextOff() + " (Active)");
            themeButton.setChecked(themeIndex == WordFilterSettings.themeId);
            themeButton.setOnCheckedChangeListener(themeListener);
        }
    }

    private void updateTextSize(int size) {
        sizeSeekBar.setProgress(size);
        // Maps seek bar progress to a font size in integer steps: progress 25 gives 10 + 250/50 =
        // 15, progress 7 gives 10 + 70/50 = 11, and progress 0 gives 10.
        int textSize = 10 + (size * 10 / 50);
        textSizeSample.setText(String.valueOf(textSize));
        textSizeSample.setTextSize(textSize);
    }

    /**
     * Check boxes.
     */
    private CheckBox exampleCheckBox;
    private CheckBox synonymsCheckBox;
    private CheckBox antonymsCheckBox;
    private CheckBox similarCheckBox;
    private CheckBox typeOfCheckBox;
    private CheckBox typesCheckBox;
    private CheckBox partOfCheckBox;
    private CheckBox partsCheckBox;
    private CheckBox derivedCheckBox;
    private CheckBox derivedWordCheckBox;
    private CheckBox americanCheckBox;
    private CheckBox australasianCheckBox;
    private CheckBox britishCheckBox;
    private CheckBox canadianCheckBox;
    private CheckBox underlinedCheckBox;
    private CheckBox darkTextCheckBox;
    private CheckBox autoRotationCheckBox;
    private CheckBox blockCheckBox;
    private CheckBox hideCheckBox;
    private CheckBox lookupClipboardCheckBox;

    /**
     * Used to set the text size.
     */
    private SeekBar sizeSeekBar;

    /**
     * Used to display the current text size.
     */
    private TextView textSizeSample;

    /**
     * Used to select where bookmarks are stored.
     */
    private RadioGroup bookmarkRadioGroup;

    /**
     * Used to load and save the definition settings.
     */
    private PreferenceStore preferenceStore;

    @Override
    protected void initViews() {

        // Looked up again on every initViews; onStart and onPause need it set.
        preferenceStore = PreferenceStore.getInstance();

        Toolbar toolbar = rootView.findViewById(ViewIds.toolbar);
        // On a tablet the toolbar has its own done menu; on other hosts the activity sets up the
        // toolbar.
        if (activity instanceof HomeActivityTablet) {
            toolbar.setTitle(StringIds.settings_heading_text_label);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The done action saves at once and then tells the tablet host, rather than
                    // waiting for onPause.
                    if (item.getItemId() == ViewIds.done_menu_icon) {
                        saveSettings();
                        ((HomeActivityTablet)activity).onSettingsResult();
                    }
                    return true;
                }
            });

            toolbar.inflateMenu(MenuIds.settings_menu);
        }
        else {
            activity.setupToolbar(toolbar, getString(StringIds.settings_heading_text_label));
        }

        // Matches the layout chosen in onCreateView: the long layout holds these boxes, the short
        // one does not.
        if (WordDatabase.showWebsiteLink) {
            // Checkboxes >
            exampleCheckBox = rootView.findViewById(ViewIds.settings_checkbox_example);
            synonymsCheckBox = rootView.findViewById(ViewIds.settings_checkbox_synonyms);
            antonymsCheckBox = rootView.findViewById(ViewIds.settings_checkbox_antonyms);
            similarCheckBox = rootView.findViewById(ViewIds.settings_checkbox_similar);
            typeOfCheckBox = rootView.findViewById(ViewIds.settings_checkbox_typeof);
            typesCheckBox = rootView.findViewById(ViewIds.settings_checkbox_types);
            partOfCheckBox = rootView.findViewById(ViewIds.settings_checkbox_partof);
            partsCheckBox = rootView.findViewById(ViewIds.settings_checkbox_parts);
            derivedCheckBox = rootView.findViewById(ViewIds.settings_checkbox_derived);
            derivedWordCheckBox = rootView.findViewById(ViewIds.settings_checkbox_derived_word);
            americanCheckBox = rootView.findViewById(ViewIds.settings_checkbox_american);
            australasianCheckBox = rootView.findViewById(ViewIds.settings_checkbox_australasian);
            britishCheckBox = rootView.findViewById(ViewIds.settings_checkbox_british);
            canadianCheckBox = rootView.findViewById(ViewIds.settings_checkbox_canadian);
        }

        underlinedCheckBox = rootView.findViewById(ViewIds.settings_checkbox_underlined);
        darkTextCheckBox = rootView.findViewById(ViewIds.settings_checkbox_dark_text);
        autoRotationCheckBox = rootView.findViewById(ViewIds.settings_checkbox_allow_auto_rotation);
        blockCheckBox = rootView.findViewById(ViewIds.settings_checkbox_block);
        hideCheckBox = rootView.findViewById(ViewIds.settings_checkbox_hide);
        // Checkboxes <

        sizeSeekBar = rootView.findViewById(ViewIds.settings_horizontal_bar_size);
        textSizeSample = rootView.findViewById(ViewIds.settings_textsize_sample);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, including the one in updateTextSize, are ignored
                // here, so the sample changes only in response to the user.
                if (fromUser) {
                    updateTextSize(progress);
                    textSizeSample.refreshDrawableState();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final position once more when the user lets go.
                updateTextSize(sizeSeekBar.getProgress());
                textSizeSample.refreshDrawableState();
            }
        });
        bookmarkRadioGroup = rootView.findViewById(ViewIds.settings_bookmark_radiogroup);
        bookmarkRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button's position among the group's children is the store index;
                // index 1 needs external storage writes.
                View radioButton = bookmarkRadioGroup.findViewById(checkedId);
                int index = bookmarkRadioGroup.indexOfChild(radioButton);
                if (index == 1) {

                // Check for permission at run time.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Only asks for the permission; the chosen store is not applied until
                        // collectSettings runs.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                }
            }
        });
        lookupClipboardCheckBox = rootView.findViewById(ViewIds.settings_checkbox_lookup_clipboard);
        themeLayout = rootView.findViewById(ViewIds.setting_theme_layout);

        themeListener = new CompoundButton.OnCheckedChangeListener() {
            // True while this listener is changing other toggles. The setChecked calls below fire
            // this same listener again, and the flag makes those nested calls do nothing.
            private boolean updating = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the toggle is checked, uncheck all others in the group; if it is
                // unchecked, check the first toggle instead. We might end up recursively
                // calling this event as a result of this change, so use a flag to make
                // sure that we don't do this.
                if (!updating) {

                    updating = true;

                    // Example with toggles 0, 1 and 2, where 1 is checked and the user checks 2:
                    // toggle 0 is skipped, 1 is unchecked, and 2 is skipped because it is the
                    // tapped one. If the user instead unchecks 1, toggle 0 is checked and 1 and 2
                    // are left unchecked.
                    for (int toggleIndex = 0; toggleIndex < themeLayout.getChildCount(); toggleIndex++) {

                        ToggleButton toggleButton = (ToggleButton) themeLayout.getChildAt(toggleIndex);

                        if (!isChecked) {
                            // Keeps exactly one theme selected: an uncheck falls back to toggle 0.
                            toggleButton.setChecked(toggleIndex == 0);
                        }
                        else {

                            // Uncheck all those who are not our given checkbox.
                            if (toggleButton.isChecked() && toggleButton != buttonView) {
                                toggleButton.setChecked(false);
                            }
                            else {
                                // Toggles that need no change skip the redraw below.
                                continue;
                            }
                        }

                        // Ensure that the change takes effect.
                        toggleButton.refreshDrawableState();
                    }
                    // Reset so the next change made by the user is handled.
                    updating = false;
                }
            }
        };
    }

    /**
     * Public so the tablet done action can save; onPause saves the same way.
     */
    public void saveSettings() {
        // Save new settings.
        PreferenceFlags settings = collectSettings();
        // Only the PreferenceFlags part goes to the store; collectSettings has already set the
        // static fields.
        preferenceStore.saveDefinitionSettings(settings);
    }

    public void selectBookmarkOption(int index) {
        // The index is a child position, as in collectSettings; the child at that index must be a
        // RadioButton.
        RadioButton radioButton = (RadioButton) bookmarkRadioGroup.getChildAt(index);
        radioButton.setChecked(true);
    }


    /*
     * Lifecycle Events for Fragment >
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null container no view is inflated and rootView stays unset.
        if (container == null) {
            // Without a container there is no view to create.
            return null;
        }

        // The long layout carries the region and section boxes; the short one leaves them out.
        int layout_id = WordDatabase.showWebsiteLink ? LayoutIds.screen_settings : LayoutIds.screen_settings_short;
        rootView = inflater.inflate(layout_id, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // References are dropped after destroy; the region boxes are cleared under the same flag
        // that set them.
        preferenceStore = null;

        if (WordDatabase.showWebsiteLink) {
            exampleCheckBox = null;
            synonymsCheckBox = null;
            antonymsCheckBox = null;
            similarCheckBox = null;
            typeOfCheckBox = null;
            typesCheckBox = null;
            partOfCheckBox = null;
            partsCheckBox = null;
            derivedCheckBox = null;
            derivedWordCheckBox = null;
            americanCheckBox = null;
            australasianCheckBox = null;
            britishCheckBox = null;
            canadianCheckBox = null;
        }
        underlinedCheckBox = null;
        darkTextCheckBox = null;
        autoRotationCheckBox = null;
        blockCheckBox = null;
        hideCheckBox = null;
        sizeSeekBar = null;
        textSizeSample = null;
        bookmarkRadioGroup = null;
        themeLayout = null;
    }

    @Override
    public void onPause() {
        // Saves on every pause, so leaving the screen keeps the current choices without the done
        // action.
        super.onPause();

        // Save new settings.
        PreferenceFlags settings = collectSettings();
        // Also updates the static bookmark, clipboard and theme fields, through collectSettings.
        preferenceStore.saveDefinitionSettings(settings);
    }

    @Override
    public void onStart() {
        // Runs after onActivityCreated, so initViews has already found the widgets and built the
        // theme listener.
        super.onStart();

        // Get the latest settings.
        PreferenceFlags settings = preferenceStore.loadDefinitionSettings();
        // Reloads on every start, so the widgets show the stored values rather than any earlier
        // unsaved state.
        applySettings(settings);
    }
    /* Lifecycle Events for Fragment <
     */
}
