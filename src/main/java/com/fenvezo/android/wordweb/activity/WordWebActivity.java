/*
 * Startup screen that decides which screen opens first. It copies a search term from a SEARCH,
 * PROCESS_TEXT or VIEW intent into the static WordDatabase.lastQuery, and forwards at once when
 * the database is already usable. Otherwise it shows a splash while LoadTask builds the database
 * in the background, may start a Play licensing check, and then either installs data or opens the
 * next screen. A c callback with reason 561 sets the static AppUtils.isStorageChecked, which
 * stops both handleLaunchIntent and onPostExecute and shows a dialog that finishes the activity.
 * launchNextActivity sends tablets to HomeActivityTablet, phones with a known word to
 * DescriptionActivity, and other phones to HomeActivity.
 */
package com.fenvezo.android.wordweb.activity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import app.data.PreferenceStore;
import app.data.WordFilterSettings;
import app.ids.LayoutIds;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.k;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.util.DatabaseInstaller;
import com.fenvezo.android.wordweb.util.AppUtils;

/**
 * Startup activity.
 */
public class WordWebActivity extends AppCompatActivity {

    // Salt for license verification, replace with your own random bytes
	// @formatter:off
    public static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
	// @formatter:on

	private static boolean licenseCheckStarted = false;

    // Google Play Licensing
    private LicenseChecker licenseChecker = null;
    /**
     * Created along with the activity, so work posted to it runs on the thread that created this
     * activity. The license callback uses it to show its dialog.
     */
    private Handler handler = new Handler();


	/**
	 * Receives the licensing result. a does nothing, b only logs the code, and c acts on reason
	 * 561 alone. Each handler returns early once the activity is finishing.
	 */
	private class LicenseCallback implements LicenseCheckerCallback {

		@Override
		public void a(int policyReason) {
		}

		@Override
		public void b(int errorCode) {
			if (isFinishing()) return;
            Log.e("error", "app error:" + errorCode);
		}

		@Override
		public void c(int policyReason) {
			// Only react to the not licensed reason (561)
			if (policyReason != 561) return;
			// This flag is static, so it outlives this activity. Every later handleLaunchIntent in
			// the same process shows the unlicensed dialog straight away.
			AppUtils.isStorageChecked = true;
            Log.e("Licence Check", "Licence bad");
            if (isFinishing()) return;
            // isFinishing is checked again inside run, because the activity may finish between
            // posting and running.
            handler.post(new Runnable() {
                @Override
                public void run() {
					if (isFinishing()) return;
                    showUnlicensedDialog(WordWebActivity.this);
                }
            });
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK, which finishes the given activity, is the only way
	 * out. The method is static and public, so it can take any AppCompatActivity.
	 */
	public static void showUnlicensedDialog(final AppCompatActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("App is unlicensed, must be purchased from Play Store.")
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
			    	   activity.finish();
		           }
		       });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	private WordDatabase database;
	private DatabaseInstaller dictionarySetup;

	private void startLicenseCheck() {
		// The device's ANDROID_ID is used, together with SALT and the package name, in building
		// the checker's policy.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Construct the LicenseChecker with a Policy.
		licenseChecker = new LicenseChecker(
				this, new k(
				getApplicationContext(),
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				"YOUR_BASE64_PUBLIC_KEY");

		// The results arrive asynchronously in LicenseCallback, not in this method.
		licenseChecker.checkAccess(new LicenseCallback());
	}

	/**
	 * Fetch any text being passed to the app via PROCESS_TEXT (Android M and later).
	 * @param intent
	 * @return	The combined text
	 */
	@TargetApi(23)
	private String getProcessText(Intent intent) {
		// Below API 23 this returns null; handleLaunchIntent then treats it as no query and clears
		// lastQuery.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return null;

		return intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);
	}

	/**
	 * Launch the next activity
	 */
	private void launchNextActivity() {

		Intent intent;

		int extraFlag = 0;

		boolean isTablet = AppUtils.detectTablet(this);

		if (isTablet) {
			intent = new Intent(this, HomeActivityTablet.class);
		}
		else {
			// On phones, the app jumps straight to the word only when lastQuery is non-blank and
			// exists in the database. The value is cleared once used, so a later launch does not
			// reopen it. Tablets skip this check and leave lastQuery as it is.
			if (WordDatabase.lastQuery != null && !TextUtils.isEmpty(WordDatabase.lastQuery.trim())
					&& WordDatabase.wordExists(WordDatabase.lastQuery)) {
				// We have an incoming search term to find
				PreferenceStore.getInstance().setLastLookupWord(WordDatabase.lastQuery);	// Save as our current word
				// Launch description directly
				intent = new Intent(this, DescriptionActivity.class);
				intent.putExtra("wordText", WordDatabase.lastQuery);
				WordDatabase.lastQuery = null;

				intent.putExtra("fromXref", true);
				// CLEAR_TASK together with NEW_TASK clears the existing task, so the description
				// screen becomes its root.
				extraFlag = Intent.FLAG_ACTIVITY_CLEAR_TASK;
			}
			else {
				// Start the Home activity
				intent = new Intent(this, HomeActivity.class);
			}
		}

		// Without a task clear, start without animation
		if (extraFlag==0)
			extraFlag = Intent.FLAG_ACTIVITY_NO_ANIMATION;

		// Remove activities if in tasks list
		intent.setFlags(extraFlag |
				Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		finish();	// Remove from activity backstack

	}

	/**
	 * Start the application.
	 */
	protected void startApp() {
		// Only delegates to handleLaunchIntent; it is protected so subclasses can change startup.
		handleLaunchIntent();
	}

	/**
	 * Handle app launch, process incoming Intents
	 */
	protected void handleLaunchIntent() {

        // Once the flag is set, every launch stops here at the unlicensed dialog.
        if (AppUtils.isStorageChecked) {
			showUnlicensedDialog(this);
			return;
		}

		Intent launchIntent = getIntent();

		// Check for incoming terms
		WordDatabase.lastQuery = null;
		// lastQuery is static, so it is reset first to keep a term from an earlier launch from
		// being reused.
		String intentAction = launchIntent.getAction();
		// Check if we've been sent a Search intent
		if (Intent.ACTION_SEARCH.equals(intentAction) || !TextUtils.isEmpty(launchIntent.getStringExtra(SearchManager.QUERY))) {
			WordDatabase.lastQuery = launchIntent.getStringExtra(SearchManager.QUERY);
		}
		else if (Intent.ACTION_PROCESS_TEXT.equals(intentAction) && "text/plain".equals(launchIntent.getType())) {
			WordDatabase.lastQuery = getProcessText(launchIntent);
		}
		else if (Intent.ACTION_VIEW.equals(intentAction)) {
			// Look for a word URI (if external indexing is used)
			Uri uri = launchIntent.getData();
			if (uri != null) {
				String path = uri.getPath();
				// Takes the last path segment: "/words/apple" gives "apple". A path with no '/'
				// gives pos -1, so the whole path is used.
				int pos = path.lastIndexOf('/');
				WordDatabase.lastQuery = path.substring(pos+1);
			}
		}

		// Check for an in-coming search term that will take us direct to the word meaning
		// Limit really that we don't query stored text, which could be large
		if (WordDatabase.lastQuery != null && WordDatabase.lastQuery.trim().length() > 0 &&
			WordDatabase.lastQuery.trim().length() < 50) {
			// The app forwards early only when dbFile is already set. Otherwise the term stays in
			// lastQuery and is used by launchNextActivity after setup.
			if (WordDatabase.dbFile != null) {
				launchNextActivity();
				return;
			}
		}
		else
			WordDatabase.lastQuery = null;	// Some bad incoming text

		// Set up data source database Singleton
		ActivityHelper.initDatabase(getApplicationContext());

		dictionarySetup = new DatabaseInstaller(this);

		// See if database is installed (state 0)
		boolean isDatabaseInstalled = false;
		try {
			// State 0 means installed. Any exception counts as not installed and falls through to
			// the splash and LoadTask.
			isDatabaseInstalled = dictionarySetup.getInstallState()==0;
		}
		catch (Exception e) {
		}

		if (isDatabaseInstalled) {
			// The database is ready
			launchNextActivity();
			return;
		}

		// Show splash screen and start load task
		setContentView(LayoutIds.screen_splash);
		(new LoadTask()).execute();

	}


	/**
	 * Back is ignored so startup cannot be interrupted part-way.
	 */
	@Override
	public void onBackPressed() {}

	/**
	 * Handle configuration change, e.g. orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// With the ROTATE option off, orientation is locked to portrait; with it on, it is
			// left free. Any exception leaves the current orientation in place.
			setRequestedOrientation(!WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.ROTATE) ?
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		int orientation;
		// The screen is locked to whatever orientation it started in, so the splash and setup are
		// not restarted by a rotation. Any orientation that is not portrait is treated as
		// landscape.
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) { // Portrait?
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		setRequestedOrientation(orientation);

		startApp();

	}

	@Override
	protected void onDestroy() {
		if (dictionarySetup!=null) {
			dictionarySetup.cancelDialogs();	// Dismiss any dialog i.e. leak window
			dictionarySetup = null;
		}
        if (licenseChecker != null)
            licenseChecker.m();
        super.onDestroy();
	}

	/**
	 * Load the database and start the licence check.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			long start = System.currentTimeMillis();

			// The database is assigned on the background thread, before the timing check below.
			database = WordDatabase.createInstance(getResources());	// Special setup using Singleton
			// A license check starts only when showWebsiteLink is false or useExpansion is true.
			// The static licenseCheckStarted flag limits it to once per process.
			if (!WordDatabase.showWebsiteLink || WordDatabase.useExpansion) {
				if (!licenseCheckStarted) {
					// Do a fresh license check
					licenseCheckStarted = true;
					startLicenseCheck();
				}
			}
			// Pads the splash to 1.5 s: if setup took 400 ms, the task sleeps 1100 ms; if it took
			// over 1500 ms, it does not sleep.
			long spare = 1500 - (System.currentTimeMillis() - start );	// Take at least 1.5 secs

			if (spare > 0) {
				try {
					Thread.sleep(spare);
				}
				catch (InterruptedException e) {
					// Ignore
				}
			}

            return null;

		}

		@Override
		protected void onPostExecute(Void result) {


			// If the license callback has already set the flag, nothing further happens here; the
			// callback shows its own dialog.
			if (AppUtils.isStorageChecked)	// Not licenced
				return;


			dictionarySetup = new DatabaseInstaller(WordWebActivity.this);

			// Main path for startup, check pre-requisites for working state
			int state = dictionarySetup.getInstallState();

			// Positive states mean not installed, and only state 1 starts an install here; other
			// positive values do nothing. State 0, or any negative value, opens the next screen.
			if (state > 0) {
				// Installation has yet to be performed
				if (state == 1) {
					// Any exception from checkInstallSpace shows the install error dialog instead.
					try {
						// Perform install
						dictionarySetup.checkInstallSpace();
					} catch (Exception e) {
						// Else show install dialog
						dictionarySetup.showInstallError();
					}
				}
			}
			else {
				// Data store is installed and ready, open up the first screen
				launchNextActivity();
			}
		}

	}

}
