/*
 * Shows the stored bookmarks in a ListView and switches between two modes: a plain list where a
 * tap opens the word, and an edit list where taps and long presses mark words in selectedWords for
 * deletion. Each reload reads every bookmark from the activity's helper and hands the list to
 * updateList. updateList picks the adapter from editMode, shows the message view instead of the
 * list when there are no bookmarks, and tells either the repository or the hosting
 * BookmarkRecentBaseActivity whether editing should be offered. The host's menu clicks drive
 * enterEditMode, exitEditMode, sortBookmarks and confirmDelete. initViews does nothing until
 * onCreateView has stored the inflated view.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.BaseActivity;
import com.fenvezo.android.wordweb.activity.BookmarkRecentBaseActivity;
import com.fenvezo.android.wordweb.activity.DescriptionActivity;
import com.fenvezo.android.wordweb.activity.EditBookmarkAdapter;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.activity.RecentBookmarkAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListFragment extends RepositoryFragment implements EditBookmarkAdapter.BookmarkCheckListener
{
  /**
   * True while the list shows the checkable EditBookmarkAdapter. It is public so
   * BookmarkRecentFragment can read and set it, and updateList clears it whenever there are no
   * bookmarks.
   */
  public boolean editMode;
  private View view;
  private ListView listView;
  private TextView messageView;
  private List<String> items;
  private EditBookmarkAdapter bookmarkAdapter;
  private RecentBookmarkAdapter listAdapter;
  private String selectedItem;
  /**
   * Words marked for deletion, in the order they were marked and without duplicates. When this
   * list is empty, confirmDelete removes every bookmark instead.
   */
  private List<String> selectedWords;
  private AlertDialog confirmDialog;

  private String getSelectedText()
  {
    // In edit mode the share text holds only the marked words, in the order they were marked.
    return joinLines(selectedWords);
  }

  private void updateList(List<String> items)
  {
    // A null list and an empty list both count as no words, and either one forces edit mode off,
    // so an empty list never stays in edit mode.
    final boolean hasWords = items != null && items.size() > 0;
    if (!hasWords)
    {
      editMode = false;
    }

    // The repository is set when BookmarkRecentFragment hosts this list; otherwise the cast below
    // throws ClassCastException if the host is not a BookmarkRecentBaseActivity.
    if (repository != null)
    {
      repository.setBookmarkEditEnabled(hasWords);
    }
    else
    {
      BookmarkRecentBaseActivity bookmarkRecentBaseActivity = (BookmarkRecentBaseActivity)getActivity();
      bookmarkRecentBaseActivity.setEditMenuVisible(hasWords);
    }

    if (hasWords)
    {
      if (editMode)
      {
        // A new edit adapter is built on every refresh, including after each tap in edit mode, and
        // it is given selectedWords so checked rows are redrawn from the current selection.
        bookmarkAdapter = new EditBookmarkAdapter(activity, LayoutIds.bookmark_recent_list_layout, ViewIds.bookmark_recent_list_item_name, items, BookmarkListFragment.this);
        listView.setAdapter(bookmarkAdapter);
        bookmarkAdapter.updateData(items, selectedWords);
        bookmarkAdapter.setNotifyOnChange(true);
      }
      else
      {
        // The click listener uses listAdapter in normal mode to find the tapped word, so it must
        // be rebuilt together with the list.
        listAdapter = new RecentBookmarkAdapter(activity, LayoutIds.bookmark_recent_list_layout, ViewIds.bookmark_recent_list_item_name, items);
        listView.setAdapter(listAdapter);
      }
      listView.setVisibility(View.VISIBLE);
      messageView.setVisibility(View.GONE);
    }
    else
    {
      listView.setVisibility(View.GONE);
      messageView.setVisibility(View.VISIBLE);
    }
  }

  private void reloadList()
  {
    // Reads the list again from the helper so that sorts and deletes show up, and keeps it in
    // items for the updateList calls made by later taps.
    items = activity.getHelper().getAll();
    updateList(items);
  }

  @Override
  public void onBookmarkChecked(String word)
  {
    // selectedWords is only created in initViews, hence the null guard.
    if (selectedWords != null && !selectedWords.contains(word))
    {
      selectedWords.add(word);
    }
  }

  @Override
  public void onBookmarkUnchecked(String word)
  {
    if (selectedWords != null)
    {
      selectedWords.remove(word);
    }
  }

  @Override
  protected void initViews()
  {
    if (view == null) return;

    // Building the views always starts out of edit mode with an empty selection.
    editMode = false;

    messageView = view.findViewById(ViewIds.message_textview);

    listView = view.findViewById(ViewIds.bookmark_list);

    selectedWords = new ArrayList<String>();

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        if (!editMode)
        {
          // On a tablet host the word is shown in place; otherwise DescriptionActivity is started
          // with the word under "wordText" and "isBookmark" set to true.
          selectedItem = listAdapter.getItem(position);
          String word = selectedItem;
          if (activity instanceof HomeActivityTablet)
          {
            HomeActivityTablet tabletActivity = (HomeActivityTablet)activity;
            tabletActivity.showWord(word, false, false);
          }
          else
          {
            Intent intent = new Intent(activity, DescriptionActivity.class);
            intent.putExtra("wordText", word);
            intent.putExtra("isBookmark", true);
            // Clears any activities above an existing instance
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
        }
        else
        {
          selectedItem = bookmarkAdapter.getItem(position);

          // A tap toggles the mark: tapping "apple" once adds it, tapping it again removes it. The
          // list is then rebuilt so the checkboxes match.
          if (selectedWords != null && selectedWords.contains(selectedItem))
          {
            onBookmarkUnchecked(selectedItem);
          }
          else
          {
            onBookmarkChecked(selectedItem);
          }

          updateList(items);
        }
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        // A long press in edit mode only ever marks the word, never unmarks it, and asks right
        // away for delete confirmation. Returning true consumes the press; outside edit mode it
        // returns false so normal handling continues.
        if (editMode)
        {
          String word = bookmarkAdapter.getItem(position);
          onBookmarkChecked(word);
          confirmDelete((AppCompatActivity)getActivity());
          return true;
        }
        return false;
      }
    });

    updateList(items);
  }

  @Override
  public String getShareText()
  {
    if (editMode)
    {
      return getSelectedText();
    }

    // Outside edit mode it shares every bookmark, read fresh from the helper rather than from
    // items.
    return joinLines(activity.getHelper().getAll());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = null;

    // Without a container, or when restoring from saved state, it returns null without inflating,
    // so view stays null and initViews returns early.
    if (container == null)
    {
      return view;
    }

    if (savedInstanceState != null)
    {
      return view;
    }

    view = inflater.inflate(LayoutIds.screen_bookmarks, container, false);
    this.view = view;

    // Loaded here so that initViews' first updateList has data to show.
    items = activity.getHelper().getAll();

    return view;
  }

  @Override
  public void onDestroy()
  {
    // Cleanup, including super.onDestroy, runs only while activity is still set. An open confirm
    // dialog is dismissed so it is not left showing after the fragment is gone.
    if (activity != null)
    {
      Dialog dialog = confirmDialog;
      if (dialog != null)
      {
        dialog.dismiss();
        confirmDialog = null;
      }

      listView = null;
      items = null;
      messageView = null;
      bookmarkAdapter = null;
      selectedItem = null;
      view = null;
      listView = null;
      messageView = null;
      activity = null;
      super.onDestroy();
    }
  }

  public void onMenuItemClicked(BaseActivity reference, int menuId)
  {
    // In edit mode the done, delete and sort icons are handled. Delete returns before refreshing
    // the menu because the dialog's OK handler refreshes it once the result is known.
    if (editMode)
    {
      if (menuId == ViewIds.bookmark_done_menu_icon)
      {
        exitEditMode();
        editMode = false;
      }
      else if (menuId == ViewIds.bookmark_delete_menu_icon)
      {
        if (hasBookmarks())
        {
          confirmDelete(reference);
        }
        else
        {
          Toast.makeText(activity, getString(StringIds.no_bookmark_for_delete), Toast.LENGTH_SHORT).show();
        }
        return;
      }
      else if (menuId == ViewIds.bookmark_sort_menu_icon)
      {
        if (hasBookmarks())
          sortBookmarks();
        else
        {
          Toast.makeText(activity, getString(StringIds.no_bookmark_for_sort), Toast.LENGTH_SHORT).show();
          return;
        }
      }
      else
      {
        // Any other id in edit mode is ignored, and the menu is left as it is.
        return;
      }

      reference.supportInvalidateOptionsMenu();
    }
    else if (menuId == ViewIds.bookmark_edit_menu_icon)
    {
      // editMode is set before the menu is invalidated so the rebuilt menu reflects edit mode;
      // enterEditMode then reloads the list with the edit adapter.
      editMode = true;
      reference.supportInvalidateOptionsMenu();
      enterEditMode();
    }
  }

  public boolean hasBookmarks()
  {
    // Counts what is stored in the helper, not the cached items list.
    return activity.getHelper().count() > 0;
  }

  public void exitEditMode()
  {
    editMode = false;
    reloadList();
  }

  public void enterEditMode()
  {
    editMode = true;
    reloadList();
    // Counted after the reload, so with 3 stored bookmarks the toast reads "Editing 3 bookmarks".
    final int count = items.size();
    Toast.makeText(getActivity(), String.format("Editing %s bookmarks", count), Toast.LENGTH_SHORT).show();
  }

  public void sortBookmarks()
  {
    // The sort is saved through the helper first; the reload then shows the new order.
    activity.getHelper().sort();
    reloadList();
  }

  public void confirmDelete(final AppCompatActivity sourceActivity)
  {
    // With no marked words the message asks to delete all bookmarks. The OK handler checks the
    // selection again when it is pressed.
    boolean hasSelection = (selectedWords != null && selectedWords.size() > 0);
    int msgId = hasSelection ? StringIds.bookmark_confirm_message : StringIds.all_bookmark_confirm_message;

    String message = getString(msgId);
    confirmDialog = null;
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(message).setTitle(StringIds.confirm);
    builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        if (selectedWords != null && selectedWords.size() > 0)
        {
          // Deletion goes through the edit adapter, so this dialog expects edit mode to have built
          // bookmarkAdapter.
          bookmarkAdapter.deleteChecked();
        }
        else
        {
          bookmarkAdapter.deleteAll();
        }
        bookmarkAdapter.notifyDataSetChanged();
        reloadList();

        // reloadList turns edit mode off when nothing is left. For example, deleting the last 2
        // bookmarks leaves hasWords false, so editMode becomes false and the menu is rebuilt here.
        if (!editMode)
        {
          sourceActivity.supportInvalidateOptionsMenu();
        }
      }
    });
    builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.dismiss();
      }
    });

    AlertDialog alert = builder.create();
    // Kept so that onDestroy can dismiss the dialog if it is still open.
    confirmDialog = alert;
    alert.show();
  }
}
