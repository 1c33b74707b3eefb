/*
 * Drives a two-pane tablet screen. The left frame holds a lookup fragment or a pattern search
 * fragment, picked by tabIndex. The right frame holds a description fragment for the chosen word,
 * and an overlay frame hosts the bookmarks, settings or search options popup. One search edit
 * sends each text change to whichever left fragment is current, and on the IME go or search action
 * it submits the trimmed query. onCreate binds views, leaves the initializing state and builds the
 * first tab; onResume picks the tab from the incoming intent and posts message 2, whose handler
 * fills the search box and shows the last word. Popup state (popupFragment, popupShown,
 * restoreFilter, bookmarkRecentFragment) is reset in dismissPopup.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.data.WordFilterSettings;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.fragment.BookmarkRecentFragment;
import com.fenvezo.android.wordweb.activity.fragment.DescriptionFragment;
import com.fenvezo.android.wordweb.activity.fragment.LookupFragment;
import com.fenvezo.android.wordweb.activity.fragment.SearchFragment;
import com.fenvezo.android.wordweb.activity.fragment.SearchOptionsFragment;
import com.fenvezo.android.wordweb.activity.fragment.SettingsFragment;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.DeviceInfo;
import com.fenvezo.android.wordweb.util.EditTextBackEvent;
import com.fenvezo.android.wordweb.util.ImeBackListener;
import com.fenvezo.android.wordweb.util.AppUtils;

public class HomeActivityTablet extends ActivityHelper {

	/**
	 * Static, so it outlives one activity instance; onResume rebuilds the left pane when it is
	 * null.
	 */
	private static Fragment currentFragment;

	/**
	 * Fragment now in popup_content_frame; null when no popup is up.
	 */
	private Fragment popupFragment;
	
	private View searchToolView;

	private View popupView;

	private MenuItem nextItem;
	private MenuItem previousItem;
	private MenuItem bookmarkEditItem;
	private MenuItem recentDeleteItem;

	/**
	 * Set only by openBookmarks and cleared by dismissPopup, so it is non-null exactly while the
	 * bookmarks popup is open; the menu choice and menu dispatch depend on it.
	 */
	private BookmarkRecentFragment bookmarkRecentFragment;
	private EditTextBackEvent searchEdit;
	private LookupFragment lookupFragment;

	/**
	 * Created or found lazily in showWord; null until a word has been shown.
	 */
	private DescriptionFragment descriptionFragment = null;

	private View keyboardToolsView;

	private View clearButton;

	/**
	 * Set in onCreate; on the search tab, message 2 submits the search only while it is set.
	 */
	private boolean clearPending;

	private boolean hasSavedState;

	/**
	 * True when the search options popup was opened while the pattern panel showed; dismissPopup
	 * then refocuses the search box and clears it, so it acts once.
	 */
	private boolean restoreFilter;

	/**
	 * Last word passed to showWord, used as a fallback by onSettingsResult.
	 */
	private String lastSearch;

	/**
	 * 0 selects the lookup tab, 1 the pattern search tab.
	 */
	private int tabIndex = 0;

	// True until onCreate has built the screen, so tab events are ignored meanwhile.
	private boolean initializing = true;

	private boolean autoShowKeyboard = true;

	// True while a pop-up shows; it then stays across a pause, e.g. while a permission is asked for.
	private boolean popupShown;

	/**
	 * Clearing focus fires the focus listener, which calls hideSoftInput and so this method again
	 * with false; that second pass has no focus left to clear, so it stops there. The search tool
	 * row is only shown here, never hidden.
	 */
	private void setSearchActive(boolean active) {
		if (currentFragment instanceof SearchFragment) {
			((SearchFragment) currentFragment).showPatternPanel(active);
			if (active) {
				searchToolView.setVisibility(View.VISIBLE);
			}
		}
		keyboardToolsView.setVisibility(active ? View.VISIBLE : View.GONE);
		searchEdit.selectAll();
		if (!active) {
			searchEdit.clearFocus();
		}
		if (lookupFragment != null) {
			lookupFragment.hideSuggestions();
		}
	}
	
	private void submitSearch() {
		// Trims before sending, e.g. "  cat " becomes "cat", and stores the result in the shared
		// query field.
		query = searchEdit.getText().toString().trim();
		hideSoftInput();
		if (currentFragment instanceof LookupFragment) {
			((LookupFragment)currentFragment).submitQuery(query);
		} else if (currentFragment instanceof SearchFragment) {
			((SearchFragment)currentFragment).search(query);
		}
		validateQuery(query);
	}

	private void dismissPopupAndFocus() {
		dismissPopup();
		// The keyboard is only offered once onCreate has finished, so tab events during setup
		// never raise it.
		if (!initializing && autoShowKeyboard) {
			showKeyboard(homeActivity, searchEdit);
		}
	}

	/**
	 * Can run with no popup open: it hides the view and skips the fragment removal when
	 * popupFragment is null.
	 */
	public void dismissPopup() {
		popupView.setVisibility(View.GONE);
		popupShown = false;
		if (popupFragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(popupFragment);
			ft.commit();
			popupFragment = null;
		}
		// The drawer indicator stays off while the screen was opened with an intent word.
		drawerToggle.setDrawerIndicatorEnabled(!hasIntentWord);
		if (bookmarkRecentFragment != null) {
			bookmarkRecentFragment = null;
			refreshMenu();
			descriptionFragment.refreshNavigation();
		}
		// Read before being reset, so a search options popup opened over the pattern panel hands
		// focus back to the search box.
		if (restoreFilter) {
			focusSearch();
		}
		restoreFilter = false;
	}

	private void bindSearchViews() {
		clearButton = findViewById(ViewIds.clear_imageview);
		searchEdit = findViewById(ViewIds.search_editext);
		// On Samsung devices the input type follows the tab: lookup gets no suggestions, search
		// also gets the visible password variation; switchTab applies the same pair.
		if (DeviceInfo.isSamsung) {
			int type = tabIndex == 0 ?
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS :
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			searchEdit.setInputType(type);
		}
		searchEdit.setOnEditTextImeBackListener(new ImeBackListener() {
			// Empty
		});

		searchEdit.setFocusable(true);
		searchEdit.setSelectAllOnFocus(true);
		searchEdit.setHint(this.getString(StringIds.search_hint));

		// Important: Search on search_editext field
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only go and search are consumed; other actions return false so the framework
				// handles them.
				if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
					submitSearch();
					handled = true;
				}
				return handled;
			}
		});

		// Update returned values
		searchEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Runs on every edit, including setText calls. It keeps query in step with the box and
			// marks the description inactive so getSearchWord prefers the typed text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				query = s.toString();
				if (currentFragment instanceof SearchFragment) {
					((SearchFragment)currentFragment).setQuery(query);
				}
				if (currentFragment instanceof LookupFragment) {
					((LookupFragment)currentFragment).onQueryChanged(query);
				}
				if (descriptionFragment != null) {
					descriptionFragment.active = false;
				}
				validateQuery(query);
				clearButton.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Gaining focus activates the search tools; losing it goes through hideSoftInput,
			// which deactivates them.
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideSoftInput();
				} else {
					setSearchActive(hasFocus);
				}
			}

		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchEdit.setText("");
				focusSearch();
				showKeyboard(homeActivity, searchEdit);
				clearButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Show the keyboard from main search views
	 */
	private void showKeyboard(Context context, EditText editText) {
		// Focus is tested on searchEdit, not the argument. Without focus it only requests it, and
		// the focus listener then activates the search tools.
		if ((editText == null) || (context == null)) return;
		if (searchEdit.hasFocus()) {
			searchEdit.selectAll();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
			setSearchActive(true);
		} else {
			searchEdit.requestFocus();
		}
	}

	private void showPopup(Fragment fragment) {
		hideSoftInput();
		// Acts as a toggle: with a popup already visible the call only dismisses it, and the new
		// fragment is dropped.
		if (popupView.getVisibility() == View.VISIBLE) {
			dismissPopup();
		} else {
			popupFragment = fragment;
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(ViewIds.popup_content_frame, fragment);
			ft.commit();
			// Runs the transaction now so the fragment is attached before the overlay becomes
			// visible.
			fragmentManager.executePendingTransactions();
			popupView.setVisibility(View.VISIBLE);
			popupShown = true;
			drawerToggle.setDrawerIndicatorEnabled(!hasIntentWord);
		}
	}

	private void switchTab(boolean useKeyboard) {
		String tag;
		if (tabIndex == 0) {
			if (DeviceInfo.isSamsung && (searchEdit != null)) {
				searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
			// Every switch builds a fresh fragment; the old one is replaced, not reused.
			currentFragment = lookupFragment = new LookupFragment();
			tag = "lookup";
			searchToolView.setVisibility(View.GONE);
		} else {
			currentFragment = new SearchFragment();
			// Leaving the lookup tab expects lookupFragment to still hold the fragment built for
			// tab 0.
			lookupFragment.hideSuggestions();
			lookupFragment = null;
			searchToolView.setVisibility(View.VISIBLE);
			tag = "search";
			if (DeviceInfo.isSamsung && (searchEdit != null)) {
				searchEdit.setInputType(
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(ViewIds.left_content_frame, currentFragment, tag);
		ft.commit();
		dismissPopup();
		// After this the new fragment is attached, so the menu (which depends on the fragment
		// type) can be rebuilt and the query pushed into the lookup fragment.
		fragmentManager.executePendingTransactions();
		supportInvalidateOptionsMenu();
		if (currentFragment == lookupFragment) {
			lookupFragment.onQueryUpdated(query);
		}
		if (useKeyboard) {
			showKeyboard(homeActivity, searchEdit);
		}
	}

	private void onTabSwitch() {
		dismissPopup();
		// On the search tab, applySearch runs before the fragment is rebuilt.
		if (tabIndex != 0) {
			applySearch();
		}
		switchTab(false);
	}

	/**
	 * Get the first focusable definition word, or the current search.
	 */
	@Override
	protected String getSearchWord() {
		// Prefers the shown word when the description is active or the box is empty. With "dog"
		// shown and "ca" typed after a keystroke cleared active, the result is "ca"; with an empty
		// box it is "dog".
		return ((descriptionFragment != null) && !TextUtils.isEmpty(descriptionFragment.getCurrentWord()) &&
			(descriptionFragment.active || TextUtils.isEmpty(query))) ?
				descriptionFragment.getCurrentWord() : query;
	}

	/**
	 * Remove soft keyboard from display
	 */
	@Override
	public void hideSoftInput() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		setSearchActive(false);
	}

	@Override
	protected void selectTab(TabLayout.Tab tabSelected, boolean selected) {
		// setupTabs runs while this is still true, so selection events it fires do not rebuild
		// fragments.
		if (initializing) {
			return;
		}
		if (tabSelected == searchTab) {
			if (selected) {
				tabIndex = 1;
				onTabSwitch();
			}  else {
				dismissPopupAndFocus();
			}
			// After any event on the search tab the pattern panel is shown again.
			if (currentFragment instanceof SearchFragment) {
				((SearchFragment)currentFragment).showPatternPanel(true);
			}
		} else {
			if (selected) {
				tabIndex = 0;
				onTabSwitch();
			} else {
				dismissPopupAndFocus();
			}
		}
	}

	/**
	 * Set the bookmark edit menu's enabled state
	 */
	public void setBookmarkEditEnabled(boolean enabled) {
		setMenuItemEnabled(bookmarkEditItem, enabled);
	}

	/**
	 * Set the next menu's enabled state
	 */
	public void setNextEnabled(boolean enabled) {
		setMenuItemEnabled(nextItem, enabled);
	}

	/**
	 * Set the previous menu's enabled state
	 */
	public void setPreviousEnabled(boolean enabled) {
		setMenuItemEnabled(previousItem, enabled);
	}

	public void setRecentDeleteEnabled(boolean enabled) {
		setMenuItemEnabled(recentDeleteItem, enabled);
	}

	public FragmentManager getFragmentManagerInstance() {
		return fragmentManager;
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		// Message 2 is posted by onResume; removing queued copies keeps one run per burst.
		if (msg.what == 2) {
			uiHandler.removeMessages(2);
			setSearchText(pendingWord);
			String lastSearch = preferenceStore.getLastDefinition();
			// A pending database query overrides the stored last definition and is cleared so it
			// applies once.
			if (WordDatabase.lastQuery != null) {
				lastSearch = WordDatabase.lastQuery;
			}
			WordDatabase.lastQuery = null;
			// On the lookup tab an empty last search submits the box text instead; on the search
			// tab both can happen.
			if (tabIndex == 0) {
				if (TextUtils.isEmpty(lastSearch)) {
					submitSearch();
				} else {
					showWord(lastSearch, false, false);
				}
			} else {
				if (clearPending) {
					submitSearch();
				}
				if (!TextUtils.isEmpty(lastSearch)) {
					showWord(lastSearch, false, false);
				}
			}
			// The keyboard only comes up on a plain launch, with no intent word and no restored
			// state.
			if (!hasIntentWord && !hasSavedState) {
				showKeyboard(homeActivity, searchEdit);
			}
		}
	}

	public View getSearchToolView() {
		return searchToolView;
	}

	/**
	 * Reload the filter settings and refresh the search results
	 */
	public void onSearchOptionsResult() {
		// Captured first because dismissPopup resets restoreFilter.
		boolean filterShown = restoreFilter;
		dismissPopup();
		WordFilterSettings.saveSettings(preferenceStore.loadDefinitionSettings());

		if (currentFragment instanceof SearchFragment) {
			// With the filter panel up, dismissPopup has already refocused the box, so the
			// keyboard is shown instead of re-running the search.
			if (!filterShown) {
				((SearchFragment)currentFragment).search(query);
			}
			if (filterShown) {
				showKeyboard(homeActivity, searchEdit);
			}
		}
	}

	public void onSettingsResult() {
		dismissPopup();
		restartIfNeeded();
		String lookupWord;
		if (descriptionFragment != null) {
			lookupWord = descriptionFragment.getCurrentWord();
		} else {
			lookupWord = lastSearch;
		}
		// Fallback chain: the description's current word, else lastSearch, else query. With no
		// description, no lastSearch and "run" typed, "run" is shown.
		if (TextUtils.isEmpty(lookupWord)) {
			lookupWord = query;
		}
		if (currentFragment instanceof LookupFragment) {
			((LookupFragment)currentFragment).search(query);
		} else if (currentFragment instanceof SearchFragment) {
			((SearchFragment)currentFragment).search(query);
		}
		showWord(lookupWord, false, true);
	}

	public void focusSearch() {
		// requestFocus fires the focus listener, which activates the search tools.
		searchEdit.requestFocus();
		searchEdit.selectAll();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 1 is settings and 2 is search options, both only on RESULT_OK; 4 reloads references
		// whatever the result code.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			onSettingsResult();
		} else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
			onSearchOptionsResult();
		} else if (4 == requestCode) {
			loadReferences(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup before leaving the activity.
		if (this.popupView.getVisibility() == View.VISIBLE) {
			dismissPopup();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasSavedState = (savedInstanceState != null);
		// From here the order matters: views are bound before the search listeners use them,
		// tabIndex is set before setupTabs, and initializing is cleared only after setupTabs so
		// its callbacks are ignored.
		backPressedFlag = true;

		setContentView(LayoutIds.home_layout_tablet);
		homeActivity = this;
		fragmentManager = this.getSupportFragmentManager();
		setTitleRes(0);

		preferenceStore = PreferenceStore.getInstance();
		searchToolView = findViewById(ViewIds.search_tool_view);
		keyboardToolsView = findViewById(ViewIds.keyboard_tools_view);
		popupView = findViewById(ViewIds.popup_view);
		popupView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismissPopup();
			}

		});

		bindViews();

		loadReferences(false);

		bindSearchViews();
		clearPending = true;

		tabIndex = 0;
		setupDrawer();
		setupTabs();
		initializing = false;
		// Builds the lookup pane and asks for the keyboard.
		switchTab(true);
	}

	/**
	 * Main menu creation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reset so updateFavoriteIcon runs only when the inflated menu has a bookmark item.
		favoriteMenuItem = null;

		if (currentFragment instanceof SearchFragment) {
			getMenuInflater().inflate(MenuIds.tablet_main_search_menu, menu);
			previousItem = menu.findItem(ViewIds.previous_menu);
			nextItem = menu.findItem(ViewIds.next_menu);
			favoriteMenuItem = menu.findItem(ViewIds.add_to_bookmark_menu);
			// Share and copy appear only on KitKat (API 19) and later.
			menu.findItem(ViewIds.menu_item_description_share).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
			menu.findItem(ViewIds.menu_item_copy_to_clipboard).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		} else if (currentFragment instanceof LookupFragment) {
			// A wildcard pattern carried over from the search tab is wiped before the lookup menu
			// is built.
			if (hasWildcard(query)) {
				query = "";
				if (searchEdit != null) {
					searchEdit.setText("");
				}
			}
			if ((bookmarkRecentFragment != null) && bookmarkRecentFragment.isBookmarksTab()) {
				if (bookmarkRecentFragment.isEditing()) {
					getMenuInflater().inflate(MenuIds.edit_sort_bookmark_menu, menu);
				} else {
					getMenuInflater().inflate(MenuIds.bookmark_menu, menu);
					bookmarkEditItem = menu.findItem(ViewIds.bookmark_edit_menu_icon);
				}
			} else if ((bookmarkRecentFragment != null) && bookmarkRecentFragment.isRecentTab()) {
				getMenuInflater().inflate(MenuIds.recent_menu, menu);
				recentDeleteItem = menu.findItem(ViewIds.recent_delete_menu_icon);
			} else {
				getMenuInflater().inflate(MenuIds.tablet_main_lookup_menu, menu);
				previousItem = menu.findItem(ViewIds.previous_menu);
				nextItem = menu.findItem(ViewIds.next_menu);
				favoriteMenuItem = menu.findItem(ViewIds.add_to_bookmark_menu);
				menu.findItem(ViewIds.menu_item_description_share).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
				menu.findItem(ViewIds.menu_item_copy_to_clipboard).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
			}
		}

		if ((favoriteMenuItem != null) && favorite) {
			updateFavoriteIcon();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Drops view and helper references; the homeActivity check keeps a second call from
		// repeating the work.
		if (homeActivity != null) {
			uiHandler = null;
			actionBar = null;
			previousItem = null;
			nextItem = null;
			recentDeleteItem = null;
			bookmarkEditItem = null;
			drawerLayout = null;
			drawerList = null;
			drawerToggle = null;
			preferenceStore = null;
			searchEdit = null;
			clearButton = null;
			popupView = null;
			searchToolView = null;
			keyboardToolsView = null;
			homeActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While the bookmarks popup is open it stays up, so its menu items act on it; otherwise
		// any menu use closes the popup.
		if (bookmarkRecentFragment == null) {
			dismissPopup();
		}
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Because of the dismissal above, this is only reached with the bookmarks popup
			// showing.
			if ((popupView != null) && (popupView.getVisibility() == View.VISIBLE)) {
				dismissPopup();
				return true;
			}
		}
		// Enumerate the main menu items
		if (id == ViewIds.menu_item_copy_to_clipboard)	{
			descriptionFragment.shareDefinitions(true);
		}

		if (id == ViewIds.menu_item_description_share)	{
			descriptionFragment.shareDefinitions(false);
		} else if (id == ViewIds.previous_menu)	{
			descriptionFragment.goBack();
		} else if (id == ViewIds.next_menu) {
			descriptionFragment.goForward();
		} else if (id == ViewIds.random_common_word_menu) {
			descriptionFragment.showRandomWord(true);
		} else if (id == ViewIds.random_word_menu) {
			descriptionFragment.showRandomWord(false);
		} else if (item.getItemId() == ViewIds.random_bookmark_menu) {
			descriptionFragment.showBookmarkedWord();
		} else if (item.getItemId() == ViewIds.add_to_bookmark_menu) {
			setFavorite(getHelper().add(descriptionFragment.getCurrentWord(), true));
		} else if (item.getItemId() == ViewIds.menu_get_wordweb_audio) {
			AppUtils.openPlayStore(homeActivity);
		} else if (item.getItemId() == ViewIds.bookmark_edit_menu_icon) {
			// Edit mode is set before invalidating so onCreateOptionsMenu inflates the edit and
			// sort menu.
			bookmarkRecentFragment.setEditMode(true);
			supportInvalidateOptionsMenu();
			bookmarkRecentFragment.enterBookmarkEditMode();
		} else if (bookmarkRecentFragment != null) {
			bookmarkRecentFragment.onMenuItemSelected(this, item.getItemId());
		}
		handleMenuItem(item);
		return true;
	}

	@Override
	protected void onPause() {
		// With no popup shown this still resets popup state such as restoreFilter and the
		// bookmarks fragment.
		if (!popupShown) {
			dismissPopup();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 0:
			// An empty result array (request cancelled) counts as a denial, and the settings popup
			// bookmark option returns to 0.
			if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
				if (popupFragment instanceof SettingsFragment) {
					((SettingsFragment)popupFragment).selectBookmarkOption(0);
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean updateView = false;
		int lastTabIndex = tabIndex;

		if (hasIntentWord) {
			tabIndex = 0;
		}

		// Handle any incoming intent...
		if (getIntent() != null) {
			// Pre-select the tab?
			tabIndex = getIntent().getIntExtra("tab_selected", 0);
			setIntent(null);
			updateView = true;
		}

		if ((lastTabIndex != tabIndex) || (currentFragment == null)) {
			if (tabIndex == 0) {
				// When the search tab is still selected, selectTab is called directly as well as
				// select(), so the lookup pane is rebuilt.
				if (searchTab.isSelected()) {
					selectTab(lookupTab, true);
					lookupTab.select();
				} else {
					onTabSwitch();
				}
			} else {
				searchTab.select();
			}
			updateView = true;
		}
		// Parsed as (no database query and no pending word and view updated) or a database query
		// is waiting. The handler runs after a 100 ms delay, with the stored last lookup word used
		// when nothing is pending.
		if ((WordDatabase.lastQuery == null) && (pendingWord == null) && updateView || (WordDatabase.lastQuery != null)) {
			pendingWord = (pendingWord == null) ? preferenceStore.getLastLookupWord() : pendingWord;
			uiHandler.sendEmptyMessageDelayed(2, 100L);
		}
		drawerToggle.setDrawerIndicatorEnabled(!hasIntentWord);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// On tab 1 the current fragment is taken to be a SearchFragment.
		if (tabIndex == 1) {
			savedInstanceState.putBoolean("filter_shown", ((SearchFragment)currentFragment).isPatternShown());
			savedInstanceState.putBoolean("filter_list_shown", ((SearchFragment)currentFragment).hasMatches());
		}
	}

	public void insertText(String newword) {
		if (searchEdit != null) {
			int start = searchEdit.getSelectionStart();
			int end = searchEdit.getSelectionEnd();
			Editable editable = searchEdit.getText();
			// Selection ends are ordered because start can exceed end. With "cat" and "a" selected
			// (1 to 2), inserting "?" gives "c?t".
			editable.replace(Math.min(start, end), Math.max(start, end), newword, 0, newword.length());
			// Collapses the selection to its end, placing the cursor after the inserted text.
			searchEdit.setSelection(searchEdit.getSelectionEnd(), searchEdit.getSelectionEnd());
		}
		validateQuery(newword);
	}

	public void setSearchText(String string) {
		if (searchEdit != null) {
			// setText fires onTextChanged, which updates query and the left pane.
			searchEdit.setText(string);
			searchEdit.selectAll();
		}
		validateQuery(string);
	}

	public void showWordFromHistory(String text) {
		showWord(text, true, false);
	}

	public void showWord(String text, boolean fromHistory, boolean fromBookmarks) {
		lastSearch = text;
		dismissPopup();
		if (descriptionFragment == null) {
			// After recreation the manager may hold the fragment under the "description" tag, so
			// it is looked up before a new one is made.
			descriptionFragment = (DescriptionFragment)fragmentManager.findFragmentByTag("description");
		}
		if (descriptionFragment == null) {
			descriptionFragment = new DescriptionFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(ViewIds.right_content_frame, descriptionFragment, "description");
			ft.commit();
		}
		descriptionFragment.displayWord(text, fromHistory, fromBookmarks);
	}

	@Override
	protected void openBookmarks() {
		// Set before showPopup; if a popup is already up, showPopup closes it instead, and
		// dismissPopup clears this field again.
		bookmarkRecentFragment = new BookmarkRecentFragment();
		showPopup(bookmarkRecentFragment);
		refreshMenu();
	}

	public void resetSearchHint() {
		if (searchEdit != null) {
			searchEdit.setHint(this.getString(StringIds.search_hint));
			focusSearch();
		}
	}

	@Override
	protected void openSearchOptions() {
		// Records whether the pattern panel was open, so it can be restored when the popup closes.
		restoreFilter = (currentFragment instanceof SearchFragment) &&
			((SearchFragment)currentFragment).isPatternShown();
		showPopup(new SearchOptionsFragment());
	}

	@Override
	protected void openSettings() {
		showPopup(new SettingsFragment());
	}

	@Override
	protected void onDrawerToggled(boolean opened) {
		// On close the search text is selected; the menu is rebuilt either way.
		if (!opened) {
			searchEdit.selectAll();
		}
		supportInvalidateOptionsMenu();
	}

}
