/*
 * Shows a bundled HTML help page in a zoomable WebView, with the app name and version as the
 * action bar subtitle. Back steps through the page's link history before it closes the screen.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

public class HelpActivity extends BaseActivity {

	private WebView helpWebView;


	@Override
	public void onBackPressed()
	{
		// Links followed inside the help page are undone one at a time before back leaves the
		// screen.
		if(helpWebView.canGoBack())
		{
			helpWebView.goBack();
		}
		else
		{
			finish();
		}
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.screen_help);
		setTitleRes(StringIds.help_heading_text_label);

		// A builder with no detections set yields an empty VM policy, which turns off any
		// process-wide StrictMode VM checks installed earlier.
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(vmPolicy);

		PackageInfo pInfo;
		// If the package lookup fails, the subtitle is simply left unset.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			actionBar.setSubtitle(getResources().getString(StringIds.app_name) + " " + pInfo.versionName );
		} catch (final PackageManager.NameNotFoundException e) {
		}

		helpWebView = findViewById(ViewIds.help_content);
		helpWebView.loadUrl("file:///android_asset/help_doc.html");

		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
		helpWebView.getSettings().setSupportZoom(true); 
		helpWebView.getSettings().setBuiltInZoomControls(true);
		helpWebView.getSettings().setDisplayZoomControls(false);
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		helpWebView = null;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId(); 

		switch (itemId){			
		case android.R.id.home:
			finish();
			break;
		}

		// Returns true for every item without calling super, so the base class never handles menu
		// items on this screen.
		return true;
	}


}
