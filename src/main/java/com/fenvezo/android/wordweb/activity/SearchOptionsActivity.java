/*
 * Hosts a SearchOptionsFragment in the content frame and tells the caller whether the options
 * changed. onCreate presets the result to cancelled. The done item saves the fragment's settings
 * and sets RESULT_OK only if the fragment reports a change. The home item just finishes, leaving
 * the cancelled result.
 */
package com.fenvezo.android.wordweb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.ViewIds;
import com.fenvezo.android.wordweb.activity.fragment.SearchOptionsFragment;

/**
 * Search Options Activity. Content dynamically displayed in SearchOptionsFragment
 */
public class SearchOptionsActivity extends BaseActivity {

	private static FragmentManager fragmentManager;
	private SearchOptionsFragment fragment;

	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(ViewIds.content_frame, fragment);
		transaction.commit();
	}

	/**
	 * saveSettings runs before isChanged is read, and the caller gets RESULT_OK only when
	 * isChanged is true.
	 */
	private void saveAndFinish() {
		fragment.saveSettings();
		setResult(fragment.isChanged() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.search_layout);

		// This default means leaving by home or back always yields RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		fragmentManager = getSupportFragmentManager();

		// A new fragment replaces whatever is in content_frame on every onCreate, including after
		// recreation.
		fragment = new SearchOptionsFragment();
		showFragment(fragment);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragmentManager = null;
		fragment = null;
	}

	///////////// TOOLBAR ////////////////

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId()==ViewIds.done_menu_icon)
			saveAndFinish();
		else if (item.getItemId()==android.R.id.home) {
			finish();
		}

		return true;
	}

}
