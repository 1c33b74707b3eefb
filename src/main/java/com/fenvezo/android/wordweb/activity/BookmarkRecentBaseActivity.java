/*
 * Hosts a two-tab screen that switches between a bookmark list and a recent-words list, with one
 * fragment in the content frame at a time. The selected tab is an index, 0 for bookmarks and 1 for
 * recent. It is restored from saved state or from the launching intent, and saved again on
 * rotation. Tab clicks go through onTabChosen to showCurrentTab, which builds a fresh fragment,
 * swaps it in, rebuilds the options menu and retitles the action bar. Menu actions go to whichever
 * fragment showFragment last stored, so the menu code depends on a fragment having been shown
 * first.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.fragment.BookmarkListFragment;
import com.fenvezo.android.wordweb.activity.fragment.RecentFragment;
import com.fenvezo.android.wordweb.activity.fragment.RepositoryFragment;

public class BookmarkRecentBaseActivity extends BaseActivity {
    /**
     * Index of the visible tab: 0 is bookmarks and 1 is recent; the menu and item handlers branch
     * on it.
     */
    private int currentTab;
    /**
     * Edit icon of the bookmark menu, kept so setEditMenuVisible can toggle it; it is cleared to
     * null while the bookmark list is in edit mode.
     */
    private MenuItem editMenuItem;
    TabLayout.Tab bookmarksTab;
    TabLayout.Tab recentTab;

    /**
     * This instance's own manager, set in onCreate; showFragment sets the fragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Fragment last passed to showFragment; the menu handlers cast it according to currentTab, so
     * it has to match the tab index.
     */
    private RepositoryFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.bookmark_recent_base_layout);
        fragmentManager = getSupportFragmentManager();

        setTitleRes(0);
        // A tab saved during recreation wins over the tab asked for in the launching intent; both
        // default to 0.
        if (savedInstanceState != null)
            currentTab = savedInstanceState.getInt("tab_selected",
                    0);
        else {
            Intent intent = getIntent();
            if (intent != null)
                currentTab = intent.getIntExtra("bookmark_recent_tab_selected",
                        0);
        }

        /* START TABS */
        TabLayout tabs = findViewById(ViewIds.tabs_view);
        // Add tab for bookmarks
        bookmarksTab = tabs.newTab().setText(getString(StringIds.menu_bookmarks));

        // Add tab for recent
        recentTab = tabs.newTab().setText(getString(StringIds.menu_recent));

        // Adding with true selects bookmarks at once; the listener is attached only afterwards, so
        // this first selection does not reach onTabChosen.
        tabs.addTab(bookmarksTab, true);
        tabs.addTab(recentTab);

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabChosen(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
       /* END TABS */

        if (1 != currentTab
                && getHelper().count() != 0) {
            // Bookmarks are shown directly only when they were requested and at least one bookmark
            // exists.
            showCurrentTab();
        } else {
            // Selecting recent fires the listener, which sets currentTab to 1 and shows that tab;
            // for example, a requested tab 0 with zero bookmarks ends up on recent.
            recentTab.select();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem menuItem;

        if (currentTab == 0) {

            // The cast relies on showCurrentTab having stored a BookmarkListFragment before it
            // invalidated the menu.
            boolean editMode = ((BookmarkListFragment) currentFragment).editMode;

            if (editMode) {
                getMenuInflater().inflate(MenuIds.edit_sort_bookmark_menu, menu);

                // The edit-mode menu has no edit icon, so the stored item is cleared.
                editMenuItem = null;
            } else {
                getMenuInflater().inflate(MenuIds.bookmark_menu, menu);
                menuItem = menu.findItem(ViewIds.bookmark_edit_menu_icon);

                editMenuItem = menuItem;
            }
        } else if (currentTab == 1) {
            getMenuInflater().inflate(MenuIds.recent_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing is handled here for both tabs; an empty text from the fragment means there is
        // nothing to share, and the toast text depends on which fragment is showing.
        if (item.getItemId() == ViewIds.menu_item_share) {
            String title = currentFragment.getShareText();
            if (TextUtils.isEmpty(title)) {
                int msgid = StringIds.no_bookmark_share;
                if (currentFragment instanceof RecentFragment)
                    msgid = StringIds.no_recent_share;
                Toast.makeText(this, getString(msgid), Toast.LENGTH_SHORT).show();
            } else {
                shareList(title, false);
            }
        }

        // On tab 0 every item, share and home included, is also passed to the bookmark fragment;
        // the recent tab reacts only to its delete icon.
        if (currentTab == 0) {
            ((BookmarkListFragment) currentFragment).onMenuItemClicked(this,
                    item.getItemId());
        } else if (currentTab == 1) {
            if (item.getItemId() == ViewIds.recent_delete_menu_icon) {
                ((RecentFragment) currentFragment).onClearRequested();
            }
        }

        if (item.getItemId() == android.R.id.home)
            this.finish();

        return true;
    }

    private void onTabChosen(TabLayout.Tab tab) {
        if (tab == bookmarksTab) {
            currentTab = 0;
        } else {
            currentTab = 1;
        }
        showCurrentTab();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab_selected", currentTab);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only below API 29; from Android 10 on, apps can read the clipboard only while they have
        // focus.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getClipboardWord();
        }
    }

    private void showCurrentTab() {
        RepositoryFragment newFragment;

        if (currentTab == 0) {
            // A new fragment is built on every switch, so neither list keeps its state across tab
            // changes.
            newFragment = new BookmarkListFragment();
        } else {
            newFragment = new RecentFragment();
        }
        showFragment(newFragment);
        // Rebuilds the menu so onCreateOptionsMenu inflates the set for the new tab.
        supportInvalidateOptionsMenu();

        updateTitle();
    }

    private void updateTitle() {
        if (currentTab == 0) {
            actionBar.setTitle(getString(StringIds.menu_bookmarks));
        } else {
            actionBar.setTitle(getString(StringIds.menu_recent));
        }
    }

    public void setEditMenuVisible(boolean flag) {
        setMenuItemEnabled(editMenuItem, flag);
    }

    private void showFragment(RepositoryFragment newFragment) {
        // Stored before the commit, which applies the replace asynchronously, so currentFragment
        // can refer to a fragment that is not yet attached.
        currentFragment = newFragment;

        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.replace(ViewIds.content_frame, newFragment);
        ft.commit();
    }


}
