/*
 * Shows the recently viewed words in a list, or a message view when there are none, and opens a
 * tapped word's definition in the tablet pane or in DescriptionActivity. initViews reads the
 * entries from RecentHistory and copies their text into recentWords, and showRecentWords builds
 * the adapter from that list. Clearing goes through a confirm dialog that empties the store and
 * redraws the list. getShareText passes the same recentWords list to joinLines.
 */
package com.fenvezo.android.wordweb.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.android.wordweb.activity.DescriptionActivity;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.activity.RecentBookmarkAdapter;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.Suggestion;
import app.wordlist.store.RecentHistory;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends RepositoryFragment {

  private View rootView;
  private RecentHistory recentStore;
  private List<Suggestion> recentEntries;
  private List<String> recentWords;
  private ListView recentList;
  private TextView messageView;
  private String selectedWord;
  private RecentBookmarkAdapter recentAdapter;
  /**
   * Kept so onDestroy can dismiss a dialog that is still open.
   */
  private AlertDialog confirmDialog;

  /**
   * Clear the recent words store and update the list.
   */
  private void clearRecentWords() {
    recentStore.clearAll();
    recentEntries = recentStore.getAllRecent();
    // When the store returns a list, an empty word list is shown, which swaps the list for the
    // message view.
    if (recentEntries != null) {
      recentWords = new ArrayList<String>();
    }
    showRecentWords(recentWords);
  }

  /**
   * Display a list of recently viewed words.
   */
  private void showRecentWords(List<String> words) {
    // Null or empty input shows the message instead of the list; on a tablet it also turns off the
    // repository's delete action.
    boolean wordsAvailable = (words != null && words.size() > 0);
    if (activity instanceof HomeActivityTablet) {
      repository.setRecentDeleteEnabled(wordsAvailable);
    }

    if (wordsAvailable) {
      // A new adapter is built on each call, so item clicks read words from the latest list.
      recentAdapter = new RecentBookmarkAdapter(activity, LayoutIds.bookmark_recent_list_layout, ViewIds.bookmark_recent_list_item_name, words);
      recentAdapter.setNotifyOnChange(true);
      recentList.setAdapter(recentAdapter);
      recentList.setVisibility(View.VISIBLE);
      messageView.setVisibility(View.GONE);
    } else {
      recentList.setVisibility(View.GONE);
      messageView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Show confirmation dialog and clear the recent words on confirm.
   */
  private void showClearConfirmation() {
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    confirmDialog = null;
    builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(StringIds.recent_confirm_message).setTitle(StringIds.confirm);
    builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Confirming clears the store; cancelling only closes the dialog.
        clearRecentWords();
      }
    });
    builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    alertDialog = builder.create();
    confirmDialog = alertDialog;
    alertDialog.show();
  }

  public void onClearRequested() {
    // Entry point for the clear action; nothing is cleared until the dialog is confirmed.
    showClearConfirmation();
  }

  @Override
  protected void initViews() {
    if (rootView == null) {
      // rootView is null when onCreateView returned no view, so nothing is set up.
      return;
    }
    messageView = rootView.findViewById(ViewIds.message_textview);
    recentList = rootView.findViewById(ViewIds.recent_word_list);
    recentStore = new RecentHistory(activity);
    // get the list of recent words
    recentEntries = recentStore.getAllRecent();
    // When the store returns null, recentWords stays null and the message view is shown.
    if (recentEntries != null) {
      recentWords = new ArrayList<String>();
      for (Suggestion suggestion : recentEntries) {
        recentWords.add(suggestion.getText());
      }
    }
    showRecentWords(recentWords);
    // listen for tap on list item
    recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedWord = recentAdapter.getItem(position);
        String query = selectedWord;
        if (activity instanceof HomeActivityTablet) {
          ((HomeActivityTablet)activity).showWord(query, false, false);
        } else {
          Intent intent = new Intent(activity, DescriptionActivity.class);
          intent.putExtra("wordText", query);
          // CLEAR_TOP reuses a DescriptionActivity already in the task and closes the activities
          // above it.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  public String getShareText() {
    return joinLines(recentWords);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (container == null) {
      return null;
    }
    boolean re_create = (savedInstanceState != null);
    // When recreated from saved state, the fragment returns no view, so initViews does nothing.
    if (re_create) {
      return null;
    }
    rootView = inflater.inflate(LayoutIds.screen_recent, container, false);
    return rootView;
  }

  @Override
  public void onDestroy() {
    // References are released only while activity is still set, and an open confirm dialog is
    // dismissed first.
    if (activity != null) {
      recentWords = null;
      recentEntries = null;
      recentList = null;
      recentStore = null;
      recentAdapter = null;
      messageView = null;
      selectedWord = null;
      rootView = null;
      if (confirmDialog != null)
        confirmDialog.dismiss();
      confirmDialog = null;
      activity = null;

      super.onDestroy();
    }
  }
}
