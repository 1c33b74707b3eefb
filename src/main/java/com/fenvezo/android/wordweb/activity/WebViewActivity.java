/*
 * Shows a word looked up in one online reference inside a WebView. The title, URL template and
 * word come from the intent extras on first creation, or from the saved state that
 * onSaveInstanceState writes under the same keys. loadPage builds the URL from the template and
 * the encoded word. openReference, used when another reference is picked, swaps the title and
 * template, then reloads. Back steps through the WebView history before finishing, and a
 * horizontal progress bar follows page loading.
 */
package com.fenvezo.android.wordweb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.data.WordFilterSettings;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.ViewIds;
import app.model.WordListItem;

/**
 * Show an online reference in a WebView.
 *
 * The ActionBar and reference selection Drawer are used here
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private String xrefTitle;
	private String urlTemplate;
	private String word;

	/**
	 * Supplies the word shown on this page as the search word.
	 */
	@Override
	protected String getSearchWord() {
		return word;
	}

	// Find word using a specific reference url
	private void loadPage() {
		String url;
		// A template containing "@@" has every occurrence replaced by the encoded word. For
		// example, "site/?q=@@&x=1" with "ice cream" puts the encoded phrase in the middle. Any
		// other template simply gets the encoded word appended. The later "wiki" test looks at the
		// whole URL, including the word itself.
		if (urlTemplate != null && urlTemplate.contains("@@")) {
			url = urlTemplate.replaceAll("@@", WordFilterSettings.urlEncode(word));
		}
		else
			url = urlTemplate + WordFilterSettings.urlEncode(word);
		// Wikipedia wants %20 rather than '+' for a space
		if (url.contains("wiki"))
			url = url.replace("+", "%20");

		webView.loadUrl(url);
	}

	/**
	 * Handling of the back press, return here
	 */
	@Override
	public void onBackPressed() {
		// Back walks the page history first; only when there is none does the activity close.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else
			finish();
	}

	/**
	 * onCreate()
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.screen_webview);

		// A non-null bundle means the activity is being recreated, so the values come from
		// onSaveInstanceState rather than the intent.
		if (savedInstanceState == null) {
			// First created
			Bundle extras = getIntent().getExtras();
			xrefTitle = extras.getString("xrefTitle");
			urlTemplate = extras.getString("url");
			word = extras.getString("word");
		}
		else {
			xrefTitle = savedInstanceState.getString("xrefTitle");
			urlTemplate = savedInstanceState.getString("url");
			word = savedInstanceState.getString("word");
		}

		// The toolbar reads "Reference: word", the same format openReference uses.
		setToolbarTitle(xrefTitle+": " + word);

		bindViews();
		loadReferences(false);

		drawerToggle.setDrawerIndicatorEnabled(false);

		progressBar = findViewById(ViewIds.progressbar_Horizontal);

		webView = findViewById(ViewIds.webview);
		webView.setWebViewClient(new ErrorWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				progressBar.setProgress(progress);
				// The bar hides once loading reaches 100 and reappears while any new load is under
				// way.
				progressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
			}
		});

		hideSoftInput();

		WebSettings settings = webView.getSettings() ;
		settings.setJavaScriptEnabled(true) ;

		// Pinch zoom without the on-screen zoom controls
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		loadPage();
		webView.requestFocus();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.webview_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView = null;
		xrefTitle = null;
		urlTemplate = null;
		word = null;
	}

	/**
	 * ActionBar handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			// Any page still loading is stopped before the activity closes.
			webView.stopLoading();
			finish();
		}

		else if (item.getItemId()==ViewIds.menu_item_share) {
			// Sharing just the current URL
			String url = webView.getUrl();
			// getUrl is null before any page has started loading; in that case nothing is shared.
			if (url != null) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, url);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share URL"));
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("xrefTitle", xrefTitle);
		outState.putString("url", urlTemplate);
		outState.putString("word", word);
	}

	/**
	 * Load the selected online reference
	 */
	@Override
	protected void openReference(WordListItem reference) {
		xrefTitle = reference.getTitle();
		// The word stays the same; only the reference part of the title changes.
		title = xrefTitle + ": " + word;
		actionBar.setTitle(title);
		// Unlike onCreate, which uses the template as it arrives, a picked reference's URL goes
		// through normalizeUrl before loadPage uses it.
		urlTemplate = WordListItem.normalizeUrl(reference.getUrl());
		// Load the page
		loadPage();
		// The menu is refreshed after each switch so it matches the new reference.
		refreshMenu();
	}

	private class ErrorWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load failure only shows a short toast; the WebView stays as it is.
			Toast.makeText(WebViewActivity.this, "Failed to load page! " + description, Toast.LENGTH_SHORT).show();
		}
	}

}
