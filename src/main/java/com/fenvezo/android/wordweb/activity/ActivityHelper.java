/*
 * Shared base for the top-level activities. It does one-time setup of the preference store and
 * word database, builds a Lookup/Search tab bar, makes Back exit only on a second press, and picks
 * up a pending word from WordDatabase.lastQuery or the clipboard. Before Android Q the clipboard
 * is read in onStart and onPause. From Q on it is read once the window gains focus, armed by
 * needsClipboardCheck, which onStart, onNewIntent and a loss of focus set, because Android 10
 * allows clipboard reads only while the app has focus. homeActivity must be assigned before onPause
 * or a focus change, since both call through it.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.data.PreferenceStore;
import app.data.WordFilterSettings;
import app.ids.IntegerIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.PreferenceFlags;
import com.fenvezo.android.wordweb.util.AppUtils;
import com.fenvezo.android.wordweb.db.WordDatabase;

/**
 * Base class for the top level activities.
 */
public abstract class ActivityHelper
    extends BaseActivity {

    /**
     * True when lastQuery held a word at start or on a new intent; it also lets a single Back
     * press exit.
     */
    protected boolean                    hasIntentWord;
    protected String                     intentWord;
    protected String                     query                        = "";
    protected boolean                    pendingFlag;
    /**
     * Set by onStop; after that, each onPause also calls onHidden, and onStop calls it only on the
     * first stop.
     */
    public boolean                       stopped                      = false;
    protected PreferenceStore            preferenceStore;
    protected boolean                    needsClipboardCheck;
    protected ActivityHelper             homeActivity;
    protected boolean                    started;                   
    protected TabLayout                  tabLayout;
    protected TabLayout.Tab              lookupTab;
    protected TabLayout.Tab              searchTab;
    /**
     * Static, so setup runs once per process, unless the database or preferences instance is later
     * found to be null.
     */
    private static boolean               initialized;
    /**
     * Static, so it is shared by all top-level activities; it is cleared 2000 ms after the first
     * press.
     */
    protected static boolean             backPressedOnce              = false;
    protected static FragmentManager     fragmentManager;

    /**
     * Its pending messages are dropped in onPause.
     */
    protected Handler uiHandler = new BaseActivity.MessageHandler( this );
 
    /**
     * Order matters: the key check happens before anything is written, preferences are installed
     * before the database is created and before settings are loaded, and settings are saved before
     * WordDatabase.loadSettings reads them. On a fresh install the key is absent, so the locale
     * defaults get the country, night mode, tablet flag and default font scale.
     */
    public static void initDatabase( final Context context ) {
        if( !initialized || WordDatabase.getInstance()==null || PreferenceStore.getPreferences()==null ) {
            initialized = true;
            final PreferenceStore preferenceStore = PreferenceStore.getInstance();
            final Resources resources = context.getResources();
            final SharedPreferences preferences = context.getSharedPreferences( resources.getString( StringIds.pref_name ), Context.MODE_PRIVATE );
            final boolean preferencesInitialized = preferences.contains( "settings_definitions_examples" );
            PreferenceStore.setPreferences( preferences );
            WordDatabase.createInstance( resources );
            PreferenceFlags flags = preferenceStore.loadDefinitionSettings();
            // First time only to set default font, etc
            if( !preferencesInitialized ) {
                // Night mode is detected by masking uiMode with UI_MODE_NIGHT_MASK and comparing
                // it to UI_MODE_NIGHT_YES.
                WordFilterSettings.applyLocale( flags, resources.getConfiguration().locale.getCountry(),
                    (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)==Configuration.UI_MODE_NIGHT_YES
                    , AppUtils.detectTablet( context ), context.getResources().getInteger( IntegerIds.default_font_scale ) );
            }
            // Runs on every initialisation, so both loaded and freshly defaulted flags are written
            // back.
            WordFilterSettings.saveSettings( flags );
            WordDatabase.loadSettings();
        }
    }

    public static void initApp( final Context context ) {
        final Context appContext = context.getApplicationContext();
        ActivityHelper.initDatabase( appContext );
        // The database file is located only if no earlier call has set it.
        if( WordDatabase.dbFile==null ) {
            WordDatabase.checkDatabaseFile( appContext );
        }
    }

    @Override
    protected String getSearchWord() {
        return query;
    }

    public void onHidden() {
    }

    /**
     * The listener is added after the tabs, so selecting Lookup on creation does not reach
     * selectTab.
     */
    protected void setupTabs() {
        tabLayout = findViewById( ViewIds.tabs );

        lookupTab = tabLayout.newTab().setText( "Lookup" );
        searchTab = tabLayout.newTab().setText( "Search" );
        tabLayout.addTab( lookupTab, true );
        tabLayout.addTab( searchTab );
        tabLayout.setTabGravity( TabLayout.GRAVITY_FILL );
        tabLayout.setTabMode( TabLayout.MODE_FIXED );
        tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected( final TabLayout.Tab tab ) {
                // A new selection passes true and a reselection passes false, so subclasses can
                // tell the two apart.
                selectTab( tab, true );
            }

            @Override
            public void onTabUnselected( final TabLayout.Tab tab ) {
                // no code
            }

            @Override
            public void onTabReselected( final TabLayout.Tab tab ) {
                selectTab( tab, false );
            }

        } );
    }

    /**
     * Any of * ? @ # marks a pattern search; for example "c?t" counts, "cat" does not.
     */
    protected boolean hasWildcard( final String query ) {
        return query!=null && (query.contains( "*" ) || query.contains( "?" ) || query.contains( "@" ) || query.contains( "#" ));
    }

    /**
     * An empty query leaves the stored word alone, and a pattern is stored as an empty string so
     * it is never recalled as a word.
     */
    protected void applySearch() {
        if( !TextUtils.isEmpty( query ) ) {
            preferenceStore.setLastLookupWord( hasWildcard( query ) ? "" : query );
        }
    }

    protected void selectTab( final TabLayout.Tab tab, final boolean isSelected ) {

    }

    protected void validateQuery( final String newQuery ) {
        TextUtils.isEmpty( newQuery );
    }

    @Override
    public void onBackPressed() {
        // A first press exits at once if a word came with the intent or the shared back flag is
        // set. Otherwise the press starts a 2000 ms window, and a second press inside it exits.
        if( backPressedOnce || hasIntentWord || BaseActivity.backPressedFlag ) {
            super.onBackPressed();
        } else {
            hasIntentWord = false;
            backPressedOnce = true;
            Toast.makeText( this, "Please click BACK again to exit", Toast.LENGTH_SHORT ).show();
            new Handler().postDelayed( new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000 );
        }
    }

    @Override
    protected void onNewIntent( final Intent intent ) {
        super.onNewIntent( intent );
        // The pending state is recomputed from lastQuery; the clipboard is checked only when no
        // word arrived. setIntent makes later getIntent calls return the new intent.
        hasIntentWord = !TextUtils.isEmpty( WordDatabase.lastQuery );
        needsClipboardCheck = !hasIntentWord;
        intentWord = WordDatabase.lastQuery;
        setIntent( intent );
    }

    @Override
    protected void onPause() {
        if( uiHandler != null ) {
            uiHandler.removeCallbacksAndMessages( null );
        }
        if( stopped ) {
            onHidden();
        }
        // Before Android Q the clipboard is also polled on every pause.
        if( WordFilterSettings.useClipboard && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q ) {
            homeActivity.getClipboardWord();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Computed before the clipboard is read, so a word taken from the clipboard does not count
        // as an intent word.
        hasIntentWord = !TextUtils.isEmpty( WordDatabase.lastQuery );
        needsClipboardCheck = false;
        // Only null triggers the clipboard check; an empty string does not.
        if( WordDatabase.lastQuery==null  ) {
            needsClipboardCheck = true;
            if( Build.VERSION.SDK_INT<Build.VERSION_CODES.Q ) {
                // Take the clipboard word as the pending query
                final String word = getClipboardWord();
                if( word!=null ) {
                    WordDatabase.lastQuery = word;
                }
            }
        }
        intentWord = WordDatabase.lastQuery;
        started = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        if( !stopped ) {
            onHidden();
        }
        stopped = true;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged( final boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );
        // API level 29 is Android Q. An existing word opens its description: in place on a tablet,
        // or through DescriptionActivity with request code 3 on a phone. Any other word starts a
        // search.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && needsClipboardCheck && hasFocus && WordFilterSettings.useClipboard ) {
            final String word = homeActivity.getClipboardWord();
            if( word != null ) {
                if( WordDatabase.wordExists( word ) ) {
                    if( homeActivity instanceof HomeActivityTablet ) {
                        ((HomeActivityTablet)homeActivity).showWord(word, false, false);
                    } else {
                        final Intent intent = new Intent( homeActivity, DescriptionActivity.class );
                        intent.putExtra( "wordText", word );
                        startActivityForResult( intent, 3 );
                    }
                } else {
                    if( homeActivity instanceof HomeActivityTablet ) {
                        ((HomeActivityTablet)homeActivity).setSearchText( word );
                    } else {
                        ((HomeActivity)homeActivity).setSearchQuery( word );
                    }
                }
            }
        }
        // Losing focus arms the next check so a return to the screen looks at the clipboard
        // again; gaining focus clears it.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            needsClipboardCheck = !hasFocus && WordFilterSettings.useClipboard;
        }
    }

}
