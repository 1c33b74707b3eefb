/*
 * Hosts two tabs, bookmarks and recent, and swaps a newly created BookmarkListFragment or
 * RecentFragment into content_frame each time a tab is selected. It registers itself as each
 * child's repository so children can enable the edit and delete menus through the
 * HomeActivityTablet host. Menu clicks are routed by tab: share takes its text from the current
 * child, other ids go to the bookmark child, and the recent delete icon clears the recent child.
 * The child fragments and the fragment manager are static, so all instances share them.
 * showFragment relies on initViews having set fragmentManager first.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.BaseActivity;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;

public class BookmarkRecentFragment extends BaseFragment
{
  /**
   * Static: the menu handlers always see the most recently created child of each kind.
   */
  private static BookmarkListFragment bookmarkFragment;
  private static RecentFragment recentFragment;
  private static FragmentManager fragmentManager;
  TabLayout.Tab bookmarksTab;
  TabLayout.Tab recentTab;
  private View rootView;
  private TabLayout tabLayout;
  /**
   * 0 means the bookmarks tab, 1 means the recent tab.
   */
  private int selectedTab = 0;

  private void clearRecent()
  {
    // Only reached on the recent tab, and selecting that tab is what creates recentFragment.
    recentFragment.onClearRequested();
  }

  private void showFragment(Fragment fragment, String tag)
  {
    final int frameId = ViewIds.content_frame;
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // replace removes whichever child was in the frame before; commit schedules the change rather
    // than applying it at once.
    transaction.replace(frameId, fragment, tag);
    transaction.commit();
  }

  private void selectTab(TabLayout.Tab tab)
  {
    // Any tab other than bookmarksTab maps to 1. The menu is then invalidated so its icons match
    // the new tab.
    selectedTab = tab == bookmarksTab ? 0 : 1;
    setupTabs();
    ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();
  }

  private void setupTabs()
  {
    // The tabs are built only once; later calls just swap the child fragment.
    if (tabLayout == null)
    {
      TabLayout tabLayout = rootView.findViewById(ViewIds.tabs_view);
      this.tabLayout = tabLayout;

      bookmarksTab = tabLayout.newTab().setText("Bookmarks");
      recentTab = tabLayout.newTab().setText("Recent");
      tabLayout.addTab(bookmarksTab, true);
      tabLayout.addTab(recentTab);
      tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
      tabLayout.setTabMode(TabLayout.MODE_FIXED);

      // The listener is added after addTab(bookmarksTab, true) has selected the first tab, so that
      // initial selection does not call selectTab.
      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
      {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
          selectTab(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }
      });
    }

    RepositoryFragment fragment;
    String tag;

    // A new child is created on every call, so edit mode and any selection start fresh each time a
    // tab is chosen.
    if (selectedTab == 0)
    {
      bookmarkFragment = new BookmarkListFragment();
      bookmarkFragment.setRepository(this);
      fragment = bookmarkFragment;
      tag = "bookmark";
    }
    else
    {
      recentFragment = new RecentFragment();
      recentFragment.setRepository(this);
      fragment = recentFragment;
      tag = "recent";
    }
    showFragment(fragment, tag);
  }

  @Override
  protected void initViews()
  {
    // Assumes the host activity is a HomeActivityTablet.
    fragmentManager = ((HomeActivityTablet)activity).getFragmentManagerInstance();
  }

  public void setBookmarkEditEnabled(boolean enabled)
  {
    ((HomeActivityTablet)activity).setBookmarkEditEnabled(enabled);
  }

  public void setRecentDeleteEnabled(boolean enabled)
  {
    ((HomeActivityTablet)activity).setRecentDeleteEnabled(enabled);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    setupTabs();

    // Opens on recent when that tab was chosen or there are no bookmarks. select fires the
    // listener, which sets selectedTab to 1 and swaps in a new RecentFragment.
    if (1 == selectedTab || activity.getHelper().count() == 0)
    {
      recentTab.select();
    }
  }

  public void onMenuItemSelected(BaseActivity reference, int menuId)
  {
    if (menuId == ViewIds.menu_item_share)
    {
      String title = null;
      if (bookmarkFragment != null && isBookmarksTab())
      {
        title = bookmarkFragment.getShareText();
      }
      else if (recentFragment != null && isRecentTab())
      {
        title = recentFragment.getShareText();
      }

      // A null or empty share text shows a toast whose message depends on the current tab instead
      // of sharing.
      if (TextUtils.isEmpty(title))
      {
        int msg = isRecentTab() ? StringIds.no_recent_share : StringIds.no_bookmark_share;
        Toast.makeText(activity, getString(msg), Toast.LENGTH_SHORT).show();
      }
      else
      {
        activity.shareList(title, false);
      }
    }
    else if (bookmarkFragment != null && isBookmarksTab())
    {
      // Non-share ids reach the bookmark child only while the bookmarks tab is showing.
      bookmarkFragment.onMenuItemClicked(reference, menuId);
    }

    // This check runs separately from the chain above, and the recent delete icon acts only on the
    // recent tab.
    if (isRecentTab())
    {
      if (menuId == ViewIds.recent_delete_menu_icon)
      {
        clearRecent();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = null;

    if (container == null)
    {
      return v;
    }

    int layoutId = LayoutIds.bookmark_recent_base_layout;
    v = inflater.inflate(layoutId, container, false);
    rootView = v;

    if (getActivity() instanceof HomeActivityTablet)
    {
      // On the tablet host this layout's own toolbar is hidden.
      v.findViewById(ViewIds.toolbar).setVisibility(View.GONE);
    }

    return v;
  }

  public boolean isBookmarksTab()
  {
    return selectedTab == 0;
  }

  public boolean isEditing()
  {
    // Reports false when no bookmark child exists yet.
    return bookmarkFragment != null && bookmarkFragment.editMode;
  }

  public boolean isRecentTab()
  {
    return selectedTab == 1;
  }

  public void enterBookmarkEditMode()
  {
    bookmarkFragment.enterEditMode();
  }

  public void setEditMode(boolean mode)
  {
    // Local copy of the static child so the null check and the assignment see the same fragment.
    final BookmarkListFragment bookmarkFragment = BookmarkRecentFragment.bookmarkFragment;
    if (bookmarkFragment != null)
    {
      bookmarkFragment.editMode = mode;
    }
  }

  @Override
  public void onDestroy()
  {
    // super.onDestroy runs only while activity is still set.
    if (activity != null)
    {
      activity = null;
      super.onDestroy();
    }
  }
}
