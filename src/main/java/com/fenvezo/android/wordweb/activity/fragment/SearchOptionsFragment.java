/*
 * Edits the stored search options: onStart loads a ChangeTracker into the check boxes and seek
 * bars, and saveSettings reads the widgets back into it, records whether anything changed and
 * stores it. initViews must run first to bind the widgets and set settings. On a tablet the
 * toolbar gets a menu whose done item saves and dismisses the popup, and the tablet activity is
 * told the options were saved.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.ChangeTracker;

import com.fenvezo.android.wordweb.activity.HomeActivityTablet;

public class SearchOptionsFragment extends BaseFragment {

    private CheckBox multiWordCheck;
    private CheckBox caseSensitiveCheck;
    private CheckBox commonWordsCheck;
    private CheckBox derivedFormsCheck;
    private SeekBar maxLengthSeekBar;
    private SeekBar rowSizeSeekBar;
    private TextView maxLengthText;
    private PreferenceStore settings;
    /**
     * True when the last readSettings found any option different from the stored one;
     * applySettings resets it.
     */
    private boolean changed;
    private View rootView;

    private ChangeTracker readSettings() {
        ChangeTracker options = settings.loadSearchOptions();
        // Each setter's boolean result is OR-ed in, so changed ends true if any single option
        // differs; this first plain assignment drops any earlier value.
        changed = options.setMultiWord(multiWordCheck.isChecked());
        changed |= options.setCaseSensitive(caseSensitiveCheck.isChecked());
        changed |= options.setOnlyCommonWords(commonWordsCheck.isChecked());
        changed |= options.setDerivedForms(derivedFormsCheck.isChecked());
        // Seek bar progress is offset by 3: progress 0 means a maximum length of 3, progress 7
        // means 10.
        changed |= options.setMaxWordLength(maxLengthSeekBar.getProgress() + 3);
        changed |= options.setRowSize(rowSizeSeekBar.getProgress());
        return options;
    }

    private void applySettings(ChangeTracker options) {

        multiWordCheck.setChecked(options.isMultiWord());
        caseSensitiveCheck.setChecked(options.isCaseSensitive());
        commonWordsCheck.setChecked(options.isOnlyCommonWords());
        derivedFormsCheck.setChecked(options.isDerivedForms());
        // The inverse offset: a stored length of 10 puts the seek bar at progress 7.
        maxLengthSeekBar.setProgress(options.getMaxWordLength() - 3);
        maxLengthText.setText("" + (options.getMaxWordLength()));
        rowSizeSeekBar.setProgress(options.getRowSize());
        // Freshly applied values count as unchanged.
        changed = false;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = rootView.findViewById(ViewIds.toolbar);
        if (activity instanceof HomeActivityTablet) {
            toolbar.setTitle(StringIds.search_options_heading_text_label);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the done item saves and dismisses, but every menu click is reported as
                    // handled.
                    if (item.getItemId() == ViewIds.done_menu_icon) {
                        saveSettings();
                        ((HomeActivityTablet)activity).dismissPopup();
                    }
                    return true;
                }
            });
            toolbar.inflateMenu(MenuIds.settings_menu);
        } else {
            activity.setupToolbar(toolbar, getString(StringIds.search_options_heading_text_label));
        }
        settings = PreferenceStore.getInstance();

        multiWordCheck = rootView.findViewById(ViewIds.search_options_check_box_multi_word);
        caseSensitiveCheck = rootView.findViewById(ViewIds.search_options_check_box_case_snsitive);
        commonWordsCheck = rootView.findViewById(ViewIds.search_options_check_box_only_common_words);
        derivedFormsCheck = rootView.findViewById(ViewIds.search_options_check_box_derived_forms);
        rowSizeSeekBar = rootView.findViewById(ViewIds.search_options_seek_bar_word_list_row_size);
        maxLengthSeekBar = rootView.findViewById(ViewIds.search_options_seek_bar_max_word_length);
        maxLengthText = rootView.findViewById(ViewIds.search_options_text_max_word_length);
        maxLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step while dragging, showing progress plus 3.
                maxLengthText.setText("" + (progress + 3));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = maxLengthSeekBar.getProgress();
                maxLengthSeekBar.setProgress(progress);
                maxLengthText.setText("" + (progress + 3));
            }
        });
    }

    public boolean isChanged() {
        return changed;
    }

    public void saveSettings() {
        // readSettings sets changed before the options are stored.
        settings.saveSearchOptions(readSettings());
        if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet) activity).onSearchOptionsResult();
        }
    }

    /**
     * Create our layout for the search options.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // The view hierarchy is not currently visible to this fragment.
            return null;
        }
        rootView = inflater.inflate(LayoutIds.screen_search_options, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        maxLengthSeekBar = null;
        rowSizeSeekBar = null;
        maxLengthText = null;
        multiWordCheck = null;
        caseSensitiveCheck = null;
        commonWordsCheck = null;
        derivedFormsCheck = null;
        settings = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The widgets are reloaded from storage each time the fragment starts, so unsaved edits
        // are replaced.
        applySettings(settings.loadSearchOptions());
    }
}
