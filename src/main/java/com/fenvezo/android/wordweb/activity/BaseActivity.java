/*
 * Shared base for the app's screens: it picks a theme from the saved display settings before the
 * activity is created, hosts the toolbar and a navigation drawer listing reference sources, tracks
 * the favorite state of the current word, and sends menu choices to the other screens. Subclasses
 * are expected to lay out their views and then call bindViews, which reads the colors resolved in
 * onCreate and builds the drawer toggle. The reference lists are static, so they are shared by
 * every instance and built once per process unless a refetch is asked for. Bookmark checks go
 * through getHelper, whose choice depends on the global WordFilterSettings.bookmarkStore value and
 * on storage permission.
 */
package com.fenvezo.android.wordweb.activity;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.ids.Attributes;
import app.ids.Drawables;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.data.AudioPlayer;
import app.data.PreferenceStore;
import app.data.WordFilterSettings;
import app.model.PreferenceFlags;
import app.model.WordListItem;
import app.wordlist.store.ReferenceHelper;
import app.wordlist.store.StorageReferenceHelper;
import app.wordlist.store.WordListStore;
import com.fenvezo.android.wordweb.util.ClipboardHelper;
import com.fenvezo.android.wordweb.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so shared by every instance; onBackPressed resets it to false.
     */
    static boolean backPressedFlag;
    ListView drawerList;
    /**
     * Kept in step by the drawer toggle callbacks; handleMenuItem reads it to decide whether to
     * close or open the drawer.
     */
    boolean drawerOpen;
    ImageButton editReferencesButton;
    protected boolean darkBackground = false;
    /**
     * Holds the resolved color value (typedValue.data), while primaryDarkResId holds a resource
     * id, because bindViews paints the panel with a color but setStatusBarBackground takes a
     * resource id.
     */
    protected int primaryColor;
    protected int primaryDarkResId;
    protected boolean sharing;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    ActionBar actionBar;
    String title;
    MenuItem favoriteMenuItem;
    boolean favorite = false;
    private LinearLayout drawerPanel;
    /**
     * The bookmarkStore value the cached activeHelper was built for; getHelper rebuilds the helper
     * when the global setting no longer matches.
     */
    private int helperMode = 0;
    private ReferenceHelper activeHelper;
    /**
     * Non-null while a storage permission request from updateFavorite is outstanding; it stops
     * further requests and tells onRequestPermissionsResult which word to check.
     */
    protected String pendingWord = null;

    /**
     * Static cache shared across activities; loadReferences only rebuilds it when it is null or a
     * refetch is asked for.
     */
    static WordListStore referenceManager;
    static List<WordListItem> onlineReferences;
    private static List<WordListItem> referenceList;
    /**
     * onCreate reads this before anything else, so it must be set before onCreate runs.
     */
    protected boolean dialogStyle = false;
    /**
     * Theme index applied at creation; restartIfNeeded compares it with the current setting to
     * decide whether to relaunch.
     */
    protected int themeIndex = 0;

    void hideSoftInput() {
        Window w = getWindow();
        if (w != null)
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * A null title leaves both the bar's title and the title field as they were.
     */
    public void setupToolbar(Toolbar toolbar, String toolbarTitle) {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if (toolbarTitle != null) {
            title = toolbarTitle;
            actionBar.setTitle(toolbarTitle);
        }
    }

    private void openHelp() {
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
    }

    private void openRecent() {
        Intent i = new Intent(this, BookmarkRecentBaseActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("bookmark_recent_tab_selected", 1);
        startActivity(i);
    }

    /**
     * Clearing the cached helper makes getHelper build one for the new store, though getHelper may
     * still fall back to store 0 without storage permission.
     */
    public ReferenceHelper setBookmarkStore(int store) {
        WordFilterSettings.bookmarkStore = store;
        activeHelper = null;
        return getHelper();
    }

    /**
     * Reloads the settings into the global WordFilterSettings; if the theme index or
     * dark-background flag differs from what onCreate applied, the activity relaunches itself,
     * otherwise it only reapplies orientation and tells the backup service that data changed.
     */
    void restartIfNeeded() {
        PreferenceFlags p = PreferenceStore.getInstance().loadDefinitionSettings();
        WordFilterSettings.saveSettings(p);
        if (WordFilterSettings.themeId != themeIndex || darkBackground != p.isDarkBackground()) {
            // need to recreate
            Intent intent = getIntent();
            if (intent == null)
                intent = new Intent(this, getClass());
            Bundle b = new Bundle();
            // The state is saved into the "bundle" extra, which onCreate restores when it gets no
            // savedInstanceState of its own.
            onSaveInstanceState(b);
            intent.putExtra("bundle", b);
            finish();
            // Together with NEW_TASK, CLEAR_TASK empties the task before the relaunch, so the new
            // instance is the only activity left in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            applyOrientation();
            BackupManager backupManager = new BackupManager(this);
            backupManager.dataChanged();
        }
    }

    public void shareList(String message, boolean copyToClipboard) {
        shareText(message, null, "Share list", copyToClipboard);
    }

    /**
     * A null or empty message does nothing. With copyToClipboard a null html copies plain text and
     * otherwise an HTML clip labelled "Definition"; without it a share chooser titled by label is
     * shown.
     */
    public void shareText(String message, String html, String label, boolean copyToClipboard) {
        if (!TextUtils.isEmpty(message)) {
            if (copyToClipboard) {
                ClipboardHelper.ClipboardAccess clp = ClipboardHelper.createClipboardAccess(this);
                if (html == null) {
                    clp.setText(message);
                } else {
                    clp.setHtmlText("Definition", message, html);
                }
            } else {
                // Stays true until onResume resets it after the chooser returns.
                sharing = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                if (html != null) {
                    sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, html);
                }
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, label));
            }
        }
    }

    protected void updateFavoriteIcon() {
        if (favoriteMenuItem != null) {
            favoriteMenuItem.setIcon(favorite ? Drawables.ic_star_white_24dp
                    : Drawables.ic_star_border_white_24dp);
        }
    }

    void showSoftInput() {
        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    String getSearchWord() {
        return null;
    }

    /**
     * When permission is needed and missing, the word is parked and permission requested with code
     * 1; a second call before the result arrives is dropped, so only the first word gets checked.
     */
    public void updateFavorite(String word) {
        if (hasStoragePermission()) {
            ReferenceHelper helper = getHelper();
            boolean fav = helper.contains(word);
            setFavorite(fav);
        } else {
            if (pendingWord != null) return;
            pendingWord = word;
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, perms, 1);
        }
    }

    /**
     * Skips the icon update when the state has not changed.
     */
    public void setFavorite(boolean f) {
        if (f == favorite) return;
        favorite = f;
        updateFavoriteIcon();
    }

    /**
     * Requires drawerLayout to be set; bindViews assigns it before calling here. Each toggle
     * callback records the new state and then calls onDrawerToggled, which subclasses may
     * override.
     */
    void setupDrawer() {
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host activity */
                drawerLayout,         /* DrawerLayout object */
                StringIds.references_heading_text_label,  /* "open drawer" description for accessibility */
                StringIds.cancel  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                drawerOpen = false;
                onDrawerToggled(false);
            }

            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
                onDrawerToggled(true);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    void setTitleRes(int resourceId) {
        // A resource id of 0 becomes a null title, which setupToolbar ignores.
        setToolbarTitle(resourceId != 0 ? getString(resourceId) : null);
    }

    // Seeds the store with default references when it has none
    private void ensureReferencesLoaded() {
        // A store with no defaults gets only the online ones here; offline defaults are inserted
        // on a later load, once defaults exist but none are offline.
        if (referenceManager.countDefaults() == 0) {
            referenceManager.insertOnlineDefaults();
        } else if (referenceManager.countOfflineDefaults() == 0) {
            referenceManager.insertOfflineDefaults();
        }
    }

    /**
     * Builds one flat list with header rows: for example 2 offline apps and 3 online references
     * give 7 entries, "Reference apps", the 2 apps, "Online references", the 3 references. An
     * empty group gets no header. The adapter is rebuilt on every call even when the cached lists
     * are reused.
     */
    void loadReferences(boolean refetch) {
        if (refetch || referenceManager == null) {
            referenceManager = new WordListStore(getApplicationContext());
            ensureReferencesLoaded();
            onlineReferences = referenceManager.getOnlineItems();
            List<WordListItem> apps = referenceManager.getOfflineItems();
            referenceList = new ArrayList<>();
            WordListItem item;
            if (!apps.isEmpty()) {
                item = new WordListItem();
                item.setTitle("Reference apps");
                referenceList.add(item);
                referenceList.addAll(apps);
            }
            if (!onlineReferences.isEmpty()) {
                item = new WordListItem();
                item.setTitle("Online references");
                referenceList.add(item);
                referenceList.addAll(onlineReferences);
            }
        }
        // drawerList is null until bindViews has run, so the adapter is only set once the drawer
        // exists.
        if (drawerList != null) {
            ReferenceAdapter adapter = new ReferenceAdapter(this, referenceList);
            drawerList.setAdapter(adapter);
        }
    }

    void onDrawerToggled(boolean open) {
        refreshMenu();
    }

    /**
     * Needs primaryColor and primaryDarkResId, which are resolved in onCreate, and a layout
     * holding all these view ids.
     */
    void bindViews() {
        drawerLayout = findViewById(ViewIds.drawer_layout);
        drawerList = findViewById(ViewIds.left_drawer);
        drawerPanel = findViewById(ViewIds.drawer_linear_layout);

        View panel = findViewById(ViewIds.drawer_layout_panel);
        panel.setBackgroundColor(primaryColor);

        drawerLayout.setStatusBarBackground(primaryDarkResId);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                WordListItem item = (WordListItem) adapter.getItemAtPosition(position);
                // Header rows are recognized only by the titles loadReferences gives them, and
                // clicks on them are ignored.
                if (!item.getTitle().equals("Online references") && !item.getTitle().equals
                        ("Reference apps")) {
                    drawerLayout.closeDrawer(drawerPanel);
                    // For offline items the url field holds a package or component name for
                    // launchSearch; online items open in the web view.
                    if (item.isOffline()) {
                        launchSearch(item.getUrl());
                    } else {
                        openReference(item);
                    }
                }
            }
        });

        editReferencesButton = findViewById(ViewIds.edit_xref_button);
        editReferencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditReferences();
            }
        });

        setupDrawer();
    }

    /**
     * Only store 1 needs storage permission; any other store value returns true.
     */
    protected boolean hasStoragePermission() {
        if (WordFilterSettings.bookmarkStore != 1) return true;
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A null pendingWord means this result was not started by updateFavorite, so it is
                // ignored.
                if (pendingWord == null) return;
                // On denial or an empty result (a cancelled request) bookmarks fall back to the
                // internal store, and the parked word is checked there instead.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // fallback to internal
                    setBookmarkStore(0);
                }
                setFavorite(getHelper().contains(pendingWord));
                pendingWord = null;
                break;
            }
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 2 replays audio only when the permission was granted.
                    AudioPlayer.replay(this);
                }
                break;
            default:
                break;
        }

    }

    protected void onDestroy() {
        activeHelper = null;
        super.onDestroy();
    }

    /**
     * Lazily caches a helper. For example, with bookmarkStore 1 and no permission it writes 0 into
     * the global setting, builds the internal helper and records helperMode 0, so later calls
     * reuse it.
     */
    public ReferenceHelper getHelper() {
        if (activeHelper == null || helperMode != WordFilterSettings.bookmarkStore) {
            if (WordFilterSettings.bookmarkStore == 0) {
                activeHelper = new ReferenceHelper(this);
            } else {
                if (!hasStoragePermission()) {
                    //fallback
                    WordFilterSettings.bookmarkStore = 0;
                    activeHelper = new ReferenceHelper(this);
                } else {
                    activeHelper = new StorageReferenceHelper(this);
                }
            }
            helperMode = WordFilterSettings.bookmarkStore;
        }
        return activeHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so the views inflate with it. The dialog
        // path uses the dialog theme without a title on tablets and the plain app theme on phones,
        // and skips app init and the relaunch bundle.
        if (dialogStyle) {
            if (AppUtils.isTablet) {
                setTheme(StyleIds.WordWeb_DialogStyle);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                setTheme(StyleIds.WordWeb_AppTheme);
            }
        } else {

            // Restores the state restartIfNeeded packed into the intent, only when the system gave
            // no state of its own.
            if (getIntent().hasExtra("bundle") && savedInstanceState == null)
                savedInstanceState = getIntent().getExtras().getBundle("bundle");

            ActivityHelper.initApp(this);

            darkBackground = PreferenceStore.getPreferences().getBoolean("settings_display_dark_background", false);
            themeIndex = WordFilterSettings.themeId;
            // Index 0 keeps the default theme unless the dark background is on; an index above 7
            // sets no theme at all.
            if (themeIndex > 0)
                switch (themeIndex) {
                    case 1:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeGrey : StyleIds.WordWeb_AppThemeGrey);
                        break;
                    case 2:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeLightGrey : StyleIds.WordWeb_AppThemeLightGrey);
                        break;
                    case 3:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeBlueGrey : StyleIds.WordWeb_AppThemeBlueGrey);
                        break;
                    case 4:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeBlue : StyleIds.WordWeb_AppThemeBlue);
                        break;
                    case 5:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeIndigo : StyleIds.WordWeb_AppThemeIndigo);
                        break;
                    case 6:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeTeal : StyleIds.WordWeb_AppThemeTeal);
                        break;
                    case 7:
                        setTheme(darkBackground ? StyleIds.WordWeb_DarkAppThemeBlack : StyleIds.WordWeb_AppThemeBlack);
                        break;
                }
            else if (darkBackground) {
                setTheme(StyleIds.WordWeb_DarkAppTheme);
            }
        }

        super.onCreate(savedInstanceState);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();

        // With resolveRefs true, data holds the final color for colorPrimary; for colorPrimaryDark
        // the resource id is kept instead.
        theme.resolveAttribute(Attributes.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;
        theme.resolveAttribute(Attributes.colorPrimaryDark, typedValue, true);
        primaryDarkResId = typedValue.resourceId;
        theme.resolveAttribute(Attributes.colorAccent, typedValue, true);

        // On API 26 and above the whole window and its children are excluded from autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toggle exists only if bindViews ran; syncing after restore makes its indicator match
        // the drawer's state.
        if (drawerToggle != null)
            drawerToggle.syncState();
        applyOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
            drawerToggle.syncState();
        }
        applyOrientation();
    }

    /**
     * ROTATE true lets the sensor decide orientation, false fixes it with NOSENSOR; a missing map
     * or entry leaves the requested orientation unchanged.
     */
    private void applyOrientation() {
        if (WordFilterSettings.optionStates != null && WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.ROTATE) != null)
            setRequestedOrientation(WordFilterSettings.optionStates.get(WordFilterSettings.FilterOption.ROTATE) ?
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :
                    ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    protected void onResume() {
        sharing = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        backPressedFlag = false;
        super.onBackPressed();
    }

    void setToolbarTitle(String toolbarTitle) {
        setupToolbar(findViewById(ViewIds.toolbar), toolbarTitle);
    }

    public void openEditReferences() {
        Intent intent = new Intent(this, EditReferencesActivity.class);
        intent.putExtra("word", getSearchWord());
        // Request code 4 identifies this launch when its result comes back.
        startActivityForResult(intent, 4);
    }

    void setMenuItemEnabled(MenuItem item, boolean enabled) {
        if (item != null) {
            item.setEnabled(enabled);
            // Disabled icons are drawn at alpha 130 of 255, about half opacity; the item must have
            // an icon.
            item.getIcon().setAlpha(enabled ? 255 : 130);
        }
    }

    /**
     * Returns clipboard text only when clipboard use is enabled and the text is 2 to 49 characters
     * long, holds only letters, spaces and hyphens, and differs from the last text returned. For
     * example "Hello" is returned with its case kept and stored, so the next call returns null
     * until the clipboard changes. Any exception gives null.
     */
    public String getClipboardWord() {
        if (!WordFilterSettings.useClipboard) return null;
        try {
            ClipboardHelper.ClipboardAccess clipboardAccess = ClipboardHelper.createClipboardAccess(this);
            CharSequence word = clipboardAccess.getText();
            if (word == null || word.length() >= 50 || word.length() < 2) return null;
            String clipboard = word.toString().trim();
            // Characters with no ASCII form encode as '?', which fails the check below, so a word
            // like "café" is rejected.
            byte[] bytes = clipboard.toLowerCase().getBytes("US-ASCII");

            for (byte abyte : bytes) {
                char c = (char) abyte;
                if ((c < 'a' || c > 'z') && c != ' ' && c != '-')
                    return null;
            }
            // Checked again after trimming, since surrounding spaces counted toward the earlier
            // length test.
            if (clipboard.length() < 2 || clipboard.equals(PreferenceStore
                    .getInstance().getLastClipboard()))
                return null;
            PreferenceStore.getInstance().setLastClipboard(clipboard);
            return clipboard;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A value containing "/" is taken as a flattened package/class component name, otherwise as a
     * package name. If nothing handles the search, a package name leads to an install prompt and a
     * component name to a toast.
     */
    private void launchSearch(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.putExtra("query", getSearchWord());
            if (packageName.contains("/")) {
                intent.setComponent(ComponentName.unflattenFromString(packageName));
            } else {
                if (packageName.equals("com.fenvezo.android.wordweb")) {
                    //special case - check for audio version working first
                    intent.setPackage(packageName + "audio");
                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException ignored1) {
                    }
                }
                intent.setPackage(packageName);
            }

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!packageName.contains("/")) promptInstall(packageName);
            else {
                Toast.makeText(getApplicationContext(), "Selected reference not found in your " +
                        "device.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the store page through a market URI; if no activity can open it, a short toast is
     * shown instead.
     */
    private void promptInstall(final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("References");
        builder.setMessage("App not found on your device. View in Play Store?");
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format("market://details?id=%s",
                            packageName)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(BaseActivity.this, "Error opening Play Store",
                            Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    void openBookmarks() {
        Intent i = new Intent(this, BookmarkRecentBaseActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("bookmark_recent_tab_selected", 0);
        startActivity(i);
    }

    void openSearchOptions() {
        Intent i = new Intent(this, SearchOptionsActivity.class);
        startActivityForResult(i, 2);
    }

    void openSettings() {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * Returns true when the item was handled. Home closes an open drawer, else lets the toggle
     * handle it when its indicator shows, else acts as back.
     */
    boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (drawerLayout != null) {
                if (drawerOpen) {
                    drawerLayout.closeDrawer(drawerPanel);
                    return true;
                }
                if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            onBackPressed();
        } else if (id == ViewIds.xref_icon) {
            if (drawerOpen) {
                drawerLayout.closeDrawer(drawerPanel);
            } else {
                drawerLayout.openDrawer(drawerPanel);
            }
        } else if (item.getItemId() == ViewIds.settings_menu) {
            openSettings();
        } else if (id == ViewIds.menu_bookmarks) {
            openBookmarks();
        } else if (id == ViewIds.menu_recent) {
            openRecent();
        } else if (id == ViewIds.menu_get_wordweb_audio) {
            AppUtils.openPlayStore(this);
        } else if (id == ViewIds.help_menu) {
            openHelp();
        } else if (id == ViewIds.exit_menu) {
            finish();
        } else if (id == ViewIds.search_options_menu) {
            openSearchOptions();
        } else {
            return false;
        }
        return true;
    }

    void openReference(WordListItem xref) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("xrefTitle", xref.getTitle());
        // The stored URL is normalized before the web view gets it.
        String url = WordListItem.normalizeUrl(xref.getUrl());
        intent.putExtra("url", url);
        intent.putExtra("word", getSearchWord());
        startActivityForResult(intent, 5);
    }

    /**
     * Subclasses override this to receive messages delivered by MessageHandler.
     */
    void onHandlerMessage(Message message) {
        // empty to make a static nested class
    }

    /**
     * Holds the activity weakly so queued messages don't keep it alive, and drops messages once it
     * is collected. Before dispatch it removes queued messages with the same what, so three queued
     * messages with what 1 lead to only one onHandlerMessage call.
     */
    static class MessageHandler extends Handler {
        final WeakReference<BaseActivity> activityRef;

        MessageHandler(final BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            BaseActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            removeMessages(message.what);
            activity.onHandlerMessage(message);
        }
    }
}
