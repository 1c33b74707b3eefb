/*
 * Runs a word-pattern search on a background task and shows the results in a sectioned list: an
 * anagram section when the pattern has no wildcard characters, then a section of matches under a
 * count header. The host activity owns the search text field, so text is set, inserted and focused
 * through HomeActivityTablet or HomeActivity calls. On a tablet the pattern buttons and type
 * toggles come from the activity's search tool view rather than this fragment's layout. Type
 * toggles set searchType, which is passed to each new SearchTask. initViews must run before a
 * search, and search calls it itself while wordList is null.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.data.PreferenceStore;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.model.ChangeTracker;
import app.model.TextStyle;

import com.fenvezo.android.wordweb.activity.DescriptionActivity;
import com.fenvezo.android.wordweb.activity.HomeActivity;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.activity.SectionAdapter;
import com.fenvezo.android.wordweb.activity.SearchListAdapter;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern search screen with its results list.
 */
public class SearchFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * Any of these characters anywhere in the pattern makes SearchTask skip the database and
	 * report an invalid pattern.
	 */
	private static final char[] invalidChars = { '!', '"', '%', '(', ')', '.', '/', ':', ';', '[', '\\', ']', '{', '}' };

	private SectionAdapter resultsAdapter;
	private SearchListAdapter matchAdapter;
	private SearchListAdapter anagramAdapter;
	private List<String> matches;
	private List<String> anagrams;
	private String selectedWord;
	private PreferenceStore settings;
    private Button anyLetterButton;
	private Button zeroOrMoreButton;
	private Button vowelButton;
	private Button consonantButton;
	/**
	 * 0 means all types; otherwise a single bit, 1 << (toggle index - 1), set by the type toggle
	 * listener and handed to each new SearchTask.
	 */
	private int searchType = 0;
    private RelativeLayout patternLayout;
	private LinearLayout typeLayout;
	private ListView wordList;
    private SearchTask searchTask;
	private View rootView;
    /**
     * Current pattern text; while it is empty, a type toggle change does not start a repeat
     * search.
     */
    private String query = "";

    /**
     * Runs the database search off the UI thread and rebuilds the results adapter on the UI
     * thread; the type is fixed at construction, so a later toggle change does not alter a running
     * search.
     */
    private class SearchTask extends AsyncTask<String, Void, List<String>> {

        private boolean containsWildcards;
        private boolean invalidPattern = false;
        private int searchType;
        private String pattern;
        /**
         * Bit flags OR-ed from the word search and the anagram lookup that describe the types of
         * the found words; cleared in onPreExecute before each run.
         */
        private int foundFlags;
        private List<String> anagramResults;

        public SearchTask(int searchType) {
            this.searchType = searchType;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            pattern = params[0];
            // Any of these marks a wildcard pattern; without them the search is for words
            // containing the text, and anagrams are looked up as well.
            containsWildcards = pattern.contains("*") || pattern.contains("?")
                    || pattern.contains("#") || pattern.contains("@") || pattern.contains("[");

            invalidPattern = false;
            // The inner break only leaves the inner loop, so scanning goes on after a hit, but the
            // flag stays true once set.
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                for (char invalid : invalidChars) {
                    if (c == invalid) {
                        invalidPattern = true;
                        break;
                    }
                }
            }
            if (!invalidPattern) {
                ChangeTracker options = settings.loadSearchOptions();
                // One-element arrays act as out-parameters: the database call writes the
                // found-type flags into index 0.
                int[] result = new int[1];
                List<String> list = WordDatabase.searchWords(params[0], options.getMaxWordLength(),
                        options.isCaseSensitive(), options.isOnlyCommonWords(),
                        options.isMultiWord(), searchType, options.isDerivedForms(), result);
                foundFlags |= result[0];
                // Anagrams are fetched only for literal text while the database reports ready;
                // otherwise anagramResults stays null and no anagram section is added.
                if (WordDatabase.ready && !containsWildcards) {
                    int[] anagramResult = new int[1];
                    anagramResults = WordDatabase.getAnagrams(pattern, searchType, anagramResult);
                    foundFlags |= anagramResult[0];
                }
                return list;
            }
            // null tells onPostExecute the pattern was invalid; it then shows the invalid message
            // over an empty list.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            foundFlags = 0;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // activity is cleared in onDestroy, so a result that arrives after the fragment is
            // destroyed is dropped here.
            if (activity == null) {
                return;
            }
            matches = result;

            typeLayout.setEnabled(true);

            // A fresh adapter replaces the Loading header set by startSearch; sections appear in
            // the order added, anagrams first.
            resultsAdapter = new SectionAdapter();

            if (anagramResults != null) {
                String text;
                // For 0, 1 and 5 anagrams the header reads "No anagrams found", "One anagram
                // found" and "5 anagrams found".
                if (anagramResults.size() == 0) {
                    text = "No anagrams found";
                } else if (anagramResults.size() == 1) {
                    text = "One anagram found";
                } else {
                    text = anagramResults.size() + " anagrams found";
                }
                resultsAdapter.addHeader(createHeader(text));
                anagrams = anagramResults;
                anagramAdapter = new SearchListAdapter(activity, anagrams);
                resultsAdapter.addSection(anagramAdapter);
            }

            String message = "";
            if (wordList != null) {
                wordList.requestFocus();
                if (matches != null && !matches.isEmpty()) {
                    // A list exactly at the result limit is shown with a "+": with a limit of 100,
                    // a wildcard pattern gives "100+ matches" and literal text gives "100+
                    // containing matches", and every type toggle is enabled, which also resets the
                    // type to All.
                    if (matches.size() == AppUtils.getSearchResultLimit()) {
                        String more = (containsWildcards) ? "+" : "+ containing";
                        message = matches.size() + more + " matches";
                        setTypeTogglesEnabled(true);
                    } else {
                        // Only while searching all types are the toggles narrowed to the types
                        // present in foundFlags; with one type chosen they are left as they are.
                        if (searchType == 0) {
                            // Make only options available, depending on style of found words.
                            TextStyle style = new TextStyle();
                            style.setTypeBits(foundFlags);
                            updateTypeToggles(style);
                        }
                        if (matches.size() == 1) {
                            // Singular wording for one result, for example "One match" for a
                            // wildcard pattern and "One containing match" for literal text.
                            message = (containsWildcards) ? "One match" : "One containing match";
                        } else {
                            String matchesKind = (containsWildcards) ? " matches" : " containing matches";
                            message = matches.size() + matchesKind;
                        }
                    }
                } else {
                    // Reached when result was null or empty; null only comes from an invalid
                    // pattern, and the new empty list lets the match header still be shown.
                    if (invalidPattern) {
                        matches = new ArrayList<String>();
                        message = "Invalid search pattern";
                    } else {
                        message = containsWildcards ? "No matches found" : "No containing matches found";
                    }
                    setTypeTogglesEnabled(false);
                }

                // The match header and section are added only for a non-null list, and only then
                // is the pattern stored as the last searched text.
                if (matches != null) {
                    matchAdapter = new SearchListAdapter(activity, matches);
                    matchAdapter.setNotifyOnChange(true);
                    settings.setLastSearchedText(pattern);

                    resultsAdapter.addHeader(createHeader(message));
                    resultsAdapter.addSection(matchAdapter);
                }
            }
            // Runs outside the wordList null check, so wordList must already be bound by initViews
            // when a search finishes.
            wordList.setAdapter(resultsAdapter);
        }
    }


    /**
     * Inflates a header row with no parent; used both for the Loading row and for the section
     * titles.
     */
    private View createHeader(String title) {
        View headerView = View.inflate(activity, LayoutIds.search_list_header, null);
        TextView nameText = headerView.findViewById(ViewIds.search_headerName);
        nameText.setText(title);
        return headerView;
    }

    @Override
    protected void initViews() {
        // Nothing can be bound until onCreateView has inflated the root view.
        if (rootView == null) {
            return;
        }
        RelativeLayout layout = rootView.findViewById(ViewIds.search_home_layout);
        layout.setOnTouchListener(this);
        
        // Display the results list...
        wordList = rootView.findViewById(ViewIds.search_word_list);
        
        // On a tablet the pattern panel and type toggles live in the activity's search tool view;
        // otherwise they are found in this fragment's layout.
        if (activity instanceof HomeActivityTablet) {
            bindSearchViews(((HomeActivityTablet)activity).getSearchToolView());
            ((HomeActivityTablet)activity).resetSearchHint();
        } else {
            bindSearchViews(rootView);
            ((HomeActivity)activity).prepareSearchField();
        }

        // Apply settings...
		settings = PreferenceStore.getInstance();

		// Set a listener for the type toggles.
		setupTypeToggles();

        // Reset the search type to All.
        resetTypeToAll();

		// Listen for clicks on the results...
		setupItemClick();

        // The starting text is chosen in order: the database's last query, then the last looked-up
        // word, then, if those give null or blank text, the last searched text.
        String last = settings.getLastSearchedText();

        String text = WordDatabase.lastQuery;
        if (text == null) {
            text = settings.getLastLookupWord();
        }
        if ((text == null) || (text.trim().length() == 0)) {
            text = last;
        }
        query = "";
        applyQuery(text);

        if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet)activity).focusSearch();
        } else {
            ((HomeActivity)activity).selectSearchText();
        }
	}

	/**
	 * Finds the pattern and type views in the given root and sets their listeners.
	 */
	private void bindSearchViews(View root) {
		// Neither lookup is null-checked, so the given root must contain both layouts.
		patternLayout = root.findViewById(ViewIds.search_pattern_layout);
		typeLayout = root.findViewById(ViewIds.search_type_layout);
		typeLayout.setOnTouchListener(this);
		patternLayout.setOnTouchListener(this);
		
		anyLetterButton = root.findViewById(ViewIds.search_any_letter_button);
		zeroOrMoreButton = root.findViewById(ViewIds.search_zero_more_button);
		vowelButton = root.findViewById(ViewIds.search_vowel_button);
		consonantButton = root.findViewById(ViewIds.search_consonant_button);

		setupPatternButtons();
	}

	private void setupPatternButtons() {
		anyLetterButton.setOnClickListener(patternButtonListener);
		zeroOrMoreButton.setOnClickListener(patternButtonListener);
		vowelButton.setOnClickListener(patternButtonListener);
		consonantButton.setOnClickListener(patternButtonListener);
	}

	/**
	 * Enables or disables all search type toggles; enabling also resets the type to All.
	 */
	private void setTypeTogglesEnabled(boolean enabled) {
		// typeLayout is null before the views are bound and after onDestroy.
		if (typeLayout == null) {
			return;
		}
		for (int i = 0; i < typeLayout.getChildCount(); i++) {
			// Every child of the type layout is cast to ToggleButton, so it may hold toggles only.
			ToggleButton toggle = (ToggleButton) typeLayout.getChildAt(i);
			styleToggle(toggle, enabled);
		}
		if (enabled) {
            resetTypeToAll();
        }
		typeLayout.refreshDrawableState();
	}  

    /**
    * Enables the 'All' toggle and only those type toggles that match the styles of the found words.
    */
    private void updateTypeToggles(TextStyle style) {
        // The child order must match: index 0 is All, then indexes 1 to 5 follow the style's noun,
        // verb, adjective, adverb and other checks, so the layout needs at least six toggles.
        ToggleButton toggle = (ToggleButton) typeLayout.getChildAt(0);
        styleToggle(toggle, true); // All

        toggle = (ToggleButton) typeLayout.getChildAt(1);
        styleToggle(toggle, style.isNoun());

        toggle = (ToggleButton) typeLayout.getChildAt(2);
        styleToggle(toggle, style.isVerb());

        toggle = (ToggleButton) typeLayout.getChildAt(3);
        styleToggle(toggle, style.isAdjective());

        toggle = (ToggleButton) typeLayout.getChildAt(4);
        styleToggle(toggle, style.isAdverb());

        toggle = (ToggleButton) typeLayout.getChildAt(5);
        styleToggle(toggle, style.isOther());

        typeLayout.refreshDrawableState();
    }

	private void styleToggle(ToggleButton toggle, boolean enabled) {
		toggle.setEnabled(enabled);
        toggle.setTextColor(enabled ? Color.BLACK : Color.GRAY);
	}

    /**
     * Hides the pattern panel, disables the type layout until onPostExecute re-enables it, clears
     * old results and shows a Loading header before the task starts.
     */
    private void startSearch(String query, int typeToSearch) {
        setPatternLayoutVisible(false);
        if (typeLayout != null) {
            typeLayout.setEnabled(false);
        }

        if (matches != null) {
            matches.clear();
        }
        if (anagrams != null) {
            anagrams.clear();
        }
        resultsAdapter = new SectionAdapter();
        resultsAdapter.addHeader(createHeader("Loading..."));
        wordList.setAdapter(resultsAdapter);

        // Search for values of this query...
        searchTask = new SearchTask(typeToSearch);
        // Each call starts a new task; only the latest is kept in searchTask, which onDestroy
        // cancels.
        searchTask.execute(query);
    }

	/**
	 * Use same listener for all of the 'Type' buttons.
	 */
	private void setupTypeToggles() {
		OnCheckedChangeListener typeToggleListener = new OnCheckedChangeListener() {
            // Guards against re-entry: unchecking the other toggles inside the loop fires this
            // listener again, and those nested calls return at once.
            private boolean updating = false;
			public void onCheckedChanged(CompoundButton buttonView,
                     boolean isChecked) {
				if (updating) {
					return;
				}
				if (isChecked) {
                    updating = true;
					// Get all toggle buttons in group by index...
					for (int i = 0; i < typeLayout.getChildCount(); i++) {
						// Loop through them and perform generic actions for all.
						ToggleButton toggle = (ToggleButton) typeLayout.getChildAt(i);
						if (toggle == buttonView) {
							// Handle the item that is currently being clicked...
							if (i == 0) {
								searchType = 0;
							} else {
								// Toggle i maps to bit i - 1; for example toggle 3 gives
								// searchType 1 << 2 = 4.
								searchType = 1 << (i - 1);
							}
						} else {
							// Give the non-active buttons the OFF state and refresh.
                            if (toggle.isChecked()) {
							    toggle.setChecked(false);
                                toggle.refreshDrawableState();
                            }
						}
					}
					// Repeat the current search with the new type while the pattern panel is hidden.
                    if (patternLayout.getVisibility() != View.VISIBLE) {
                        if (!query.equals("")) {
                            startSearch(query, searchType);
                        }
                    }
				} else {
                    // Deselecting the current selection is the same as selecting the 'Type ALL' button.
                    updating = false;
                    // updating was cleared just before, so checking All here runs this listener
                    // again as a normal selection, which sets searchType to 0 and may repeat the
                    // search.
                    resetTypeToAll();
				}
                updating = false;
			}
		};
		// Set listener for each button.
		for (int i = 0; i < typeLayout.getChildCount(); i++) {
			ToggleButton toggle = (ToggleButton) typeLayout.getChildAt(i);
			toggle.setOnCheckedChangeListener(typeToggleListener);
			// Using the off text as the on text keeps each label the same in both states.
			toggle.setTextOn(toggle.getTextOff());
            toggle.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Listener for pattern buttons.
	 */
	private final OnClickListener patternButtonListener = new OnClickListener() {
		// Each pattern button inserts its symbol into the activity's search field: "?" any letter,
		// "*" zero or more, "@" vowel, "#" consonant.
		public void onClick(View v) {
			v.playSoundEffect(SoundEffectConstants.CLICK);
			if (v == anyLetterButton) {
                insertSymbol("?");
			}
			if (v == zeroOrMoreButton) {
				insertSymbol("*");
			}
			if (v == vowelButton) {
				insertSymbol("@");
			}
			if (v == consonantButton) {
				insertSymbol("#");
			}
		}
	};

    private void insertSymbol(final String symbol) {
        if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet)activity).insertText(symbol);
        } else {
            ((HomeActivity)activity).insertSearchText(symbol);
        }
    }

    /**
	 * Defines list items click handling.
	 */
	private void setupItemClick() {
		final ListView lv = wordList;
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
                // Header rows belong to no SearchListAdapter section, so clicks on them are
                // ignored.
                Object adapter = ((SectionAdapter) parent.getAdapter()).getSectionAdapter(position);
                if (!(adapter instanceof SearchListAdapter)) {
                    return;
                }
                String word = (String) parent.getAdapter().getItem(position);
				selectedWord = word;
                if (activity instanceof HomeActivityTablet) {
                    ((HomeActivityTablet)activity).showWord(word, false, false);
                } else {
                    // Off a tablet the word opens in DescriptionActivity, passed under the
                    // "wordText" extra.
                    Intent nextActivity = new Intent(activity, DescriptionActivity.class);
                    nextActivity.putExtra("wordText", word);  // Pass word so details can be loaded.
                    startActivityForResult(nextActivity, 3);
                }
            }
		};
		lv.setOnItemClickListener(listener);
	}

	public boolean isPatternShown() {
		// Counts as shown while the panel has not been bound yet.
		return ((patternLayout == null) || (patternLayout.getVisibility() == View.VISIBLE));
	}

	public void search(String query) {
		if (wordList == null) {
			// Binds views on demand so a search can arrive before setup, but initViews binds
			// nothing until rootView exists.
			initViews();
		}
        this.query = query;
  		startSearch(query, searchType);
	}

	public String getQuery() {
        return query;
    }
	 
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves each touch to the view's normal handling.
		return false;
	}

	public void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) 
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding the keyboard also hides the pattern panel, which shows the result list again.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			setPatternLayoutVisible(false);
		}
	}

    /**
     * Stores the text and copies it into the activity's search field without starting a search.
     */
    public void applyQuery(String queryText) {
        query = queryText;
        if (activity instanceof HomeActivityTablet) {
            ((HomeActivityTablet)activity).setSearchText(queryText);
        } else {
            ((HomeActivity)activity).setSearchQuery(queryText);
        }
    }

    /**
     * Checking All fires the toggle listener if it was not already checked; searchType ends at 0
     * here either way.
     */
    private void resetTypeToAll() {
        ((ToggleButton) typeLayout.getChildAt(0)).setChecked(true);
        ((ToggleButton) typeLayout.getChildAt(0)).setText("All");
        searchType = 0;
    }

    public boolean hasMatches() {
        return (matches != null) && (!matches.isEmpty());
    }

    public void showPatternPanel(boolean showPattern) {
        setPatternLayoutVisible(showPattern);
        // Showing the panel re-enables every type toggle, which also resets the type to All.
        if (showPattern) {
            setTypeTogglesEnabled(true);
        }
    }

    public void setPatternLayoutVisible(boolean show) {
        if (patternLayout != null) {
            patternLayout.setVisibility((show) ? View.VISIBLE : View.GONE);
            // The list is hidden only when the activity is a HomeActivity and the panel is being
            // shown.
            boolean showList = !((activity instanceof HomeActivity) && show);
            wordList.setVisibility((showList) ? View.VISIBLE : View.GONE);
        }
    }

    public void setQuery(String text) {
        query = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // The view hierarchy is not currently visible to this fragment.
            return null;
        }
        // Inflate the layout for this kind of activity.
        if (activity instanceof HomeActivityTablet) {
            rootView = inflater.inflate(LayoutIds.screen_search_for_activity_view, container, false);
        } else {
            rootView = inflater.inflate(LayoutIds.screen_search, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the running task and drops every view and data reference; setting activity to
        // null also makes a late onPostExecute return early.
        if (activity != null) {
            if (searchTask != null) {
                searchTask.cancel(true);
                searchTask = null;
            }

            matchAdapter = null;
            anagramAdapter = null;
            anagrams = null;
            resultsAdapter = null;
            selectedWord = null;
            patternLayout = null;
            typeLayout = null;
            anyLetterButton = null;
            zeroOrMoreButton = null;
            vowelButton = null;
            consonantButton = null;
            query = null;
            matches = null;
            settings = null;
            activity = null;
            super.onDestroy();
        }
    }
}
