/*
 * Runs the main screen, where a Lookup tab (LookupFragment) and a Search tab (SearchFragment)
 * share one SearchView in the action bar. Typed and submitted text is stored in the inherited
 * query field and routed by queryListener to whichever fragment currentFragment holds, with
 * wildcard text cleared whenever the Lookup tab is active. UI actions that need the options menu
 * are deferred through uiHandler messages: 1 opens the search view, 2 hides the keyboard and 3
 * selects the Search tab. onResume reads the launch intent once to pick the tab, and when the
 * search view collapses, the intent's "last_def" extra reopens the last definition. Tab index and
 * query survive recreation through the saved instance state.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.data.PreferenceStore;
import app.ids.Drawables;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.WordListItem;

import com.fenvezo.android.wordweb.activity.fragment.LookupFragment;
import com.fenvezo.android.wordweb.activity.fragment.SearchFragment;
import com.fenvezo.android.wordweb.util.DeviceInfo;

public class HomeActivity extends ActivityHelper implements ClipboardManager.OnPrimaryClipChangedListener{

	/**
	 * Static and set only in onCreateOptionsMenu, so each stays null until the menu is inflated;
	 * callers check searchMenuItem or recentItem before use.
	 */
	private static SupportMenuItem searchMenuItem;
	private static SupportMenuItem bookmarksOrSettingsItem;
	private static SupportMenuItem recentItem;
	private static SupportMenuItem definitionsItem;
	private static SupportMenuItem xrefItem;

	private SearchView.SearchAutoComplete searchAutoComplete;
	// 0 = lookup tab, 1 = search tab
	private int selectedTab = 0;
	/**
	 * Static; holds the fragment last passed to showFragment, and all query routing below branches
	 * on its type.
	 */
	private static Fragment currentFragment;
	private SearchView searchView;
	/**
	 * Captured in onPause and used in onResume to give the search field back its focus.
	 */
	private boolean searchHadFocus;
	/**
	 * Set from getIntent() in onResume and read when the search view collapses.
	 */
	private Intent launchIntent = null;
	// Set while a reference or a definition opened from Home is shown.
	boolean itemPicked;
	// Set when the Lookup tab reopened the last looked-up word.
	public boolean lookupRestored;


	/**
	 * Detached by showFragment while the fragment is swapped and attached again afterwards.
	 */
	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(final String newText) {
			query = newText;
			if (currentFragment instanceof SearchFragment){
				((SearchFragment) currentFragment).setQuery(query);
			}
			if (currentFragment instanceof LookupFragment){
				if (hasWildcard(query))
					searchAutoComplete.setText("");
				((LookupFragment) currentFragment).onQueryChanged(newText);
			}
			validateQuery(query);
			// Returning false leaves SearchView's default handling in place.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(final String query) {
			HomeActivity.this.query = query;
			if (currentFragment instanceof LookupFragment){
				// On Search, the keyboard is hidden and focus cleared before the search runs, so
				// the results are not covered by the input method.
				applySearch();
				((LookupFragment) currentFragment).submitQuery(query);
			}else if(currentFragment instanceof SearchFragment){
				((SearchFragment) currentFragment).hideKeyboard(searchView);
				searchView.clearFocus();
				((SearchFragment) currentFragment).search(query);
			}
			validateQuery(query);
			return false;
		}
	};


	/**
	 * Does nothing until the menu has created the search field.
	 */
	private void focusSearchField() {
		if (searchAutoComplete == null)
			return;

		searchView.requestFocus();
		searchAutoComplete.requestFocus();
		showKeyboard(searchAutoComplete);
	}


	/**
	 * Handler for message 1. Pending copies are removed first so repeated requests collapse into
	 * one. An empty query is filled with the last looked-up word, except on the Lookup tab when
	 * that word holds a wildcard: with "c?t" saved, tab 0 keeps the field empty while tab 1 shows
	 * "c?t".
	 */
	private void openSearchView() {
		uiHandler.removeMessages(1);
		if (searchMenuItem != null) {

			searchMenuItem.expandActionView();

			if (TextUtils.isEmpty(query)) {
				final String defaultText = preferenceStore.getLastLookupWord();
				if (!TextUtils.isEmpty(defaultText) && (selectedTab != 0 || !hasWildcard(defaultText))) {
					query = defaultText;
				}
			}
			setSearchQuery(query);

			if (searchView != null) 
				searchView.requestFocus();
			if (searchAutoComplete != null) 
				showKeyboard(searchAutoComplete);
			if (currentFragment instanceof LookupFragment) 
				((LookupFragment) currentFragment).onQueryUpdated(query);
		} else {
			// The menu is not built yet, so this retries every 200 ms until searchMenuItem exists.
			uiHandler.sendEmptyMessageDelayed(1, 200);
		}
	}


	private void showKeyboard(final View view) {
		final InputMethodManager mgr = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}



	/**
	 * The listener is removed during the swap, so clearing a wildcard query below does not feed
	 * back into onQueryTextChange. commitAllowingStateLoss lets this run from onResume or handler
	 * callbacks even after state was saved, at the cost of the transaction being lost on restore.
	 */
	private void showFragment(final Fragment fragment) {
		currentFragment = fragment;
		if (searchView != null) {
			searchView.setOnQueryTextListener(null);
		}

		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(ViewIds.content_frame, fragment);
		transaction.commitAllowingStateLoss();

		if (searchView != null) {
			if (query != null && fragment instanceof LookupFragment && hasWildcard(query)) {
				query = "";
				searchAutoComplete.setText(query);
				validateQuery(query);
			}
			final boolean isLookupFragment = fragment instanceof LookupFragment;
			searchView.requestFocus();
			searchView.setOnQueryTextListener(queryListener);
			updateMenuVisibility(isLookupFragment);
		}
	}


	/**
	 * Clears both flags whenever a fresh Lookup tab is shown.
	 */
	private void resetLookupState() {
		lookupRestored = false;
		itemPicked = false;
	}


	private void closeSearchPanel() {
		if (currentFragment instanceof LookupFragment) {
			((LookupFragment) currentFragment).hideSuggestions();
		}
	}


	private void selectSearchTab() {
		searchTab.select();
		scheduleSearchOpen();
	}


	/**
	 * Builds a new fragment on every call. On Samsung devices the Search tab adds the
	 * visible-password variation to the no-suggestions flag for the search field's input type, and
	 * the Lookup tab sets the no-suggestions flag alone. Only user-driven changes schedule the
	 * search view to open.
	 */
	private void setTabFragment(final boolean isUserAction) {

		if (selectedTab == 0) {
			if (DeviceInfo.isSamsung && searchView != null) searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			resetLookupState();
			showFragment(new LookupFragment());
		}else{// search	
			applySearch();
			closeSearchPanel();
			showFragment(new SearchFragment());
			if (DeviceInfo.isSamsung && searchView != null) searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		if (isUserAction) 
			scheduleSearchOpen(); 
	}


	/**
	 * Falls back to the last looked-up word, then to "", so callers never get null.
	 */
	@Override
	protected String getSearchWord() {
		if (TextUtils.isEmpty(query)) {
			final String lastWord = preferenceStore.getLastLookupWord();
			return TextUtils.isEmpty(lastWord) ? "" : lastWord;
		}
		return query;
	}


	@Override
	public void hideSoftInput() {
		if (searchView == null)
			return;

		searchView.clearFocus();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
	}


	/**
	 * Selecting either tab sets selectedTab and rebuilds its fragment. Moving to Lookup first
	 * copies the Search fragment's query so the text carries over. A call with isSelected false
	 * only refocuses the search field.
	 */
	@Override
	protected void selectTab(final TabLayout.Tab tab, final boolean isSelected) {

		if (tab == searchTab) {
			if (isSelected) 
			{
				selectedTab = 1;
				setTabFragment(true);
				return;
			}
		}else{ // lookup
			if (isSelected){
				selectedTab = 0;
				if (currentFragment instanceof SearchFragment) {
					query = ((SearchFragment) currentFragment).getQuery();
				}
				setTabFragment(true);
				return;
			}
		}
		focusSearchField();

	}


	/**
	 * Both the empty and non-empty cases currently do nothing.
	 */
	@Override
	protected void validateQuery(final String query) {
		if (TextUtils.isEmpty(query)) {
			// No query. Ignore.
		}
	}


	public void scheduleSearchOpen() {
		uiHandler.sendEmptyMessageDelayed(1, 200);
	}


	public void selectSearchText() {
		if (searchAutoComplete != null) searchAutoComplete.selectAll();
	}


	/**
	 * Replaces the current selection with text and puts the caret after it. Start and end are
	 * ordered first because the selection can run backwards: in "abcd" with start 3 and end 1,
	 * inserting "X" yields "aXd" with the caret at 2. query is then synced to the whole field,
	 * while validateQuery receives only the inserted text.
	 */
	public void insertSearchText(final String text) {
		if(searchAutoComplete != null)
		{
			final int selStart = searchAutoComplete.getSelectionStart();
			final int selEnd   = searchAutoComplete.getSelectionEnd();
			searchAutoComplete.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), text, 0, text.length());
			searchAutoComplete.setSelection(searchAutoComplete.getSelectionEnd(),searchAutoComplete.getSelectionEnd());
			query = searchAutoComplete.getText().toString();
		}
		validateQuery(text);
	}


	/**
	 * Passing false keeps onQueryTextSubmit from firing, and selecting all lets the next keystroke
	 * replace the text.
	 */
	public void setSearchQuery(final String query) {

		if (searchAutoComplete != null) {
			if (searchMenuItem != null) {
				searchMenuItem.expandActionView();
			}
			this.query = query;
			searchView.setQuery(query, false);
			searchAutoComplete.selectAll();
		}
		validateQuery(query);
	}


	public void prepareSearchField() {		
		if ((searchView != null) && (searchMenuItem != null)) {
			searchView.setQueryHint(getString(StringIds.search_hint));
			searchMenuItem.expandActionView();
			selectSearchText();
		}
	}


	/**
	 * Goes through the handler as message 3, so selectSearchTab runs on the UI thread after the
	 * current callback.
	 */
	public void requestSearchOpen() {
		uiHandler.sendEmptyMessage(3);
	}


	/**
	 * Checks only recentItem, relying on all the menu items being assigned together in
	 * onCreateOptionsMenu; the shared item shows Bookmarks on Lookup and Search Options on Search.
	 */
	protected void updateMenuVisibility(final boolean isLookupTab) {
		if (recentItem != null) {
			recentItem.setVisible(isLookupTab);
			definitionsItem.setVisible(isLookupTab);
			xrefItem.setVisible(isLookupTab);
			bookmarksOrSettingsItem.setIcon( isLookupTab ? Drawables.ic_book_white_24dp : Drawables.ic_settings_white_24dp);
			bookmarksOrSettingsItem.setTitle( isLookupTab ? "Bookmarks" : "Search Options");
		}

	}


	@Override
	protected void onHandlerMessage(final Message msg) {
		final int what = msg.what;
		if (what == 1) {
			openSearchView();
			return;
		}
		if (what == 2) {
			hideSoftInput();
			return;
		}
		if (what == 3) {
			selectSearchTab();
			return;
		}
	}


	/**
	 * Every result re-runs initApp. Request 2 with RESULT_OK, or request 1 with any result,
	 * repeats the current tab's search, and request 1 also calls restartIfNeeded first. Request 4
	 * reloads the references. On Search, an open pattern panel gets focus back instead of a new
	 * search.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityHelper.initApp(this);
		if ((requestCode == 2 && resultCode == RESULT_OK) || (requestCode == 1)) {
			if (requestCode == 1) {
				restartIfNeeded();
			}
			if (currentFragment instanceof SearchFragment) {
				if (!((SearchFragment) currentFragment).isPatternShown())
					((SearchFragment) currentFragment).search(query);
				else{
					searchView.requestFocus();
				}
			}else if (currentFragment instanceof LookupFragment) {
				// make sure we have some word to lookup..
				if (query.length() > 0) {		    
					((LookupFragment) currentFragment).search(query);
				}
			}
			selectSearchText();
		} else if (4 == requestCode) {
			loadReferences(true);

		}

	}


	@Override
	public void onBackPressed() {

		// Focus is dropped from the search field before the base back handling runs whenever any
		// of these flags is set.
		if(ActivityHelper.backPressedOnce || hasIntentWord || backPressedFlag)
		{
			searchView.clearFocus();
		}

		super.onBackPressed();
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backPressedFlag = true;
		setContentView(LayoutIds.home_layout);
		homeActivity = this;
		ActivityHelper.fragmentManager = getSupportFragmentManager();
		launchIntent = null;
		setTitleRes(0);
		actionBar.setDisplayShowTitleEnabled(false);

		preferenceStore = PreferenceStore.getInstance();
		bindViews();
		loadReferences(false);
		// The tab index and query are restored before setupTabs, so the tabs start from the saved
		// state.
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("tab_selected", 0);
			query = savedInstanceState.getString("query");
		}

		setupTabs();

		resetLookupState();

	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(MenuIds.main_lookup_menu, menu);

		bookmarksOrSettingsItem = (SupportMenuItem) menu.findItem(ViewIds.menu_bookmarks_or_searchsettings);
		recentItem = (SupportMenuItem) menu.findItem(ViewIds.menu_recent);
		definitionsItem = (SupportMenuItem) menu.findItem(ViewIds.menu_definitions);
		xrefItem = (SupportMenuItem) menu.findItem(ViewIds.xref_icon);

		searchMenuItem = (SupportMenuItem) menu.findItem(ViewIds.action_search);

		if (searchMenuItem == null) {
			return super.onCreateOptionsMenu(menu);
		}

		// Collapse and expand listener
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(final MenuItem item) {

				// When the launch intent carries a non-empty "last_def", collapsing reopens that
				// definition at its saved scroll position, inside the Lookup fragment or as
				// DescriptionActivity. Returning false keeps the search view expanded. Without it,
				// collapsing acts as back.
				if ((launchIntent != null) && (launchIntent.getExtras() != null)) {
					final String lastDef = launchIntent.getExtras().getString("last_def", "");
					if (!"".equals(lastDef)) {
						final int scrollPos = launchIntent.getExtras().getInt("last_def_pos", 0);
						if (currentFragment instanceof LookupFragment) {
							((LookupFragment) currentFragment).openDescription(lastDef, scrollPos);
						}else{						
							final Intent intent = new Intent(homeActivity, DescriptionActivity.class);
							itemPicked = false;
							intent.putExtra("wordText", lastDef);
							intent.putExtra("scroll_pos", scrollPos);
							startActivity(intent);
						}	
						return false;
					}
				}

				onBackPressed();
				return false;

			}


			@Override
			public boolean onMenuItemActionExpand(final MenuItem item) {
				return true;
			}
		});

		searchView = (SearchView) searchMenuItem.getActionView();
		// Same Samsung input types as setTabFragment, chosen by the tab restored so far.
		if (DeviceInfo.isSamsung) searchView.setInputType(selectedTab == 0 ? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : 
			(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));	
		searchView.setQueryHint(getString(StringIds.search_hint));
		searchView.setIconifiedByDefault(false);

		// Expanded at once, so the field is visible as soon as the menu exists.
		searchMenuItem.expandActionView();

		searchAutoComplete = searchView.findViewById(ViewIds.search_src_text);
		if (searchAutoComplete != null) { 

			searchAutoComplete.setSelectAllOnFocus(true);

		}
		// A restored query is put back in the field, except that wildcard text is dropped on the
		// Lookup tab.
		if (query != null) {
			if (selectedTab == 0 && hasWildcard(query)) {
				query = "";
			}
			searchAutoComplete.setText(query);
			searchAutoComplete.selectAll();
			validateQuery(query);
		}

		searchView.requestFocus();
		searchView.setOnQueryTextListener(queryListener);
		searchView.setOnTouchListener(
				new View.OnTouchListener() {
				 // On Search the pattern panel is shown. The text is selected and the search view
				 // opens 700 ms later. Returning false lets the touch still reach the view.
				 public boolean onTouch(final View v, final MotionEvent event) {

					 if (currentFragment == null) return false;
					 if (currentFragment instanceof SearchFragment) {
						 ((SearchFragment) currentFragment).showPatternPanel(true);
					 }
					 selectSearchText();
					 uiHandler.sendEmptyMessageDelayed(1, 700);
					 return false;
				 }
				}
				);

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) { 

				if (currentFragment instanceof SearchFragment) {
					((SearchFragment) currentFragment).showPatternPanel(true);
				}
				selectSearchText();
				uiHandler.sendEmptyMessageDelayed(1, 700);

			}
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus){

				// On the Search tab, the pattern panel follows the field's focus: shown on gain,
				// hidden on loss.
				if (currentFragment instanceof SearchFragment) {
					if (hasFocus)
						((SearchFragment) currentFragment).showPatternPanel(hasFocus);
					else
						((SearchFragment) currentFragment).setPatternLayoutVisible(false);
				}

			}
		});

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		// Shared state is cleared, and super.onDestroy called, only while homeActivity is set.
		if (homeActivity != null) {
			uiHandler = null;
			actionBar = null;
			preferenceStore = null;
			searchAutoComplete = null;
			searchView = null;
			homeActivity = null;
			super.onDestroy();
		}
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Casts without a type check; the definitions item is visible only while the Lookup tab is
		// shown, per updateMenuVisibility.
		if (item.getItemId() == ViewIds.menu_definitions) {
			((LookupFragment) currentFragment).lookupLastWord();
		}else if (item.getItemId() == ViewIds.menu_bookmarks_or_searchsettings) {
			if (currentFragment instanceof LookupFragment) 
				openBookmarks();
			else
				openSearchOptions(); 
		}else{  
			handleMenuItem(item);
		}
		return true;
	}


	@Override
	protected void onPause() {
		if (searchView != null) 
			searchHadFocus = searchView.hasFocus();
		// On Android 10 and later, clipboard reads are limited to the focused app, so the listener
		// lives only while the window has focus; it is added in onWindowFocusChanged and removed
		// here and on focus loss.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.removePrimaryClipChangedListener(this);
		}
		super.onPause();

	}


	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		updateMenuVisibility(currentFragment instanceof LookupFragment);
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onPrimaryClipChanged() {
		getClipboardWord();
	}


	/**
	 * The launch intent is consumed once via setIntent(null), so later resumes fall into the else
	 * branch and leave an existing fragment alone. With tab 0 and the Search fragment still
	 * showing, selectTab is called directly so the query is copied across.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		boolean needsUpdate = true;
		launchIntent = getIntent();
		if (launchIntent != null) {
			selectedTab = launchIntent.getIntExtra("tab_selected", selectedTab);
			setIntent(null);
			needsUpdate = true;
		}else if(currentFragment != null) {
			needsUpdate = false;
		}
		if (needsUpdate) {
			if (selectedTab == 0) {
				if (!(currentFragment instanceof SearchFragment)) {
					setTabFragment(false);
				}else{
					selectTab(lookupTab, true);
					lookupTab.select();				
				}
			}else{
				searchTab.select();
			}
		}
		if ((searchHadFocus) && (searchView != null)) searchView.requestFocus();
		// On the Lookup tab, every resume reopens the search view 200 ms later.
		if (selectedTab == 0) 
			scheduleSearchOpen();

		// The drawer indicator is hidden while the screen was opened for a word.
		drawerToggle.setDrawerIndicatorEnabled(!hasIntentWord);
	}


	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same keys.
		outState.putInt("tab_selected", selectedTab);
		outState.putString("query", query);
	}


	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (!hasFocus) {
				clipboard.removePrimaryClipChangedListener(this);
			} else {
				clipboard.addPrimaryClipChangedListener(this);
			}
		}
	}


	@Override
	protected void onDrawerToggled(final boolean open)
	{
		super.onDrawerToggled(open);

		drawerToggle.setDrawerIndicatorEnabled(!hasIntentWord);
	}


	@Override
	protected void openReference(final WordListItem wordItem) {
		itemPicked = true;
		super.openReference(wordItem);
	}


}
