/*
 * Hosts a SettingsFragment in the content frame. The done item saves the fragment's settings and
 * returns RESULT_OK; the home item finishes without saving. It also receives runtime permission
 * results. For request code 0, a denial switches the fragment's bookmark option back to 0.
 * Everything runs through the single fragment instance created in onCreate.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.ViewIds;
import com.fenvezo.android.wordweb.activity.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {

	private static FragmentManager fragmentManager;
	private SettingsFragment fragment;

	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(ViewIds.content_frame, fragment);
		transaction.commit();
	}

	/**
	 * Unlike the search options screen, the result is RESULT_OK whether or not anything changed.
	 */
	private void saveAndFinish() {
		fragment.saveSettings();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.search_layout);

		fragmentManager = getSupportFragmentManager();

		fragment = new SettingsFragment();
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

	// Permission result
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	     // Only request code 0 is handled; results for any other code are ignored.
	     if (requestCode == 0) {
	    	// Turn off bookmark option if permission denied
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// An empty grantResults array, which Android delivers when the request is
				// cancelled, counts as a denial just like an explicit refusal.
				fragment.selectBookmarkOption(0);
			}
	     }
	}

}
