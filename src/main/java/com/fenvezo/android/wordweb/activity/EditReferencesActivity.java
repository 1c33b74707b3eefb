/*
 * Lists the online references held by the inherited referenceManager in a checkable ListView and
 * lets the user edit, add, delete or reset them. Tapping a row or the add icon opens
 * NewReferenceActivity with request code 2. Every return from that screen goes through
 * onActivityResult, which reloads the list from the manager and builds a new adapter. The delete
 * menu item is kept enabled only while the list has entries, so onActivityResult relies on
 * onCreateOptionsMenu having already stored that item.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.WordListItem;


public class EditReferencesActivity extends BaseActivity {


	private ListView	referenceListView = null;
	private ReferenceEditAdapter  referenceAdapter=null;
	private MenuItem deleteMenuItem;
	private String currentWord;

	/**
	 * Ignores both codes and reloads on any return, including a cancelled edit, so the list always
	 * mirrors the manager's current contents; a new adapter is built because the list object
	 * itself is replaced.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		onlineReferences = referenceManager.getOnlineItems();
		deleteMenuItem.setEnabled(!onlineReferences.isEmpty() );
		referenceAdapter= new ReferenceEditAdapter(this, LayoutIds.edit_references_list_layout, ViewIds.edit_reference_list_item_name, onlineReferences);
		referenceAdapter.setNotifyOnChange(true);
		referenceListView.setAdapter(referenceAdapter);
	}



	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.screen_edit_references);
		setTitleRes(StringIds.edit_references_heading_text_label);
		loadReferences(true);
		onlineReferences = referenceManager.getOnlineItems();
		referenceListView = findViewById(ViewIds.edit_references_online_references_list);
		final Bundle extras = getIntent().getExtras();
		// The launching intent is expected to carry a "word" extra; it is not used here except to
		// be forwarded unchanged to NewReferenceActivity.
		currentWord = extras.getString("word");
		referenceAdapter= new ReferenceEditAdapter(this, LayoutIds.edit_references_list_layout, ViewIds.edit_reference_list_item_name, onlineReferences);
		referenceListView.setAdapter(referenceAdapter);
		referenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Editing reuses the add screen: the row's title and URL go in as EditRef and EditURL,
			// and the same request code 2 as adding is used, since the result handler does not
			// tell them apart.
			@Override
			public void onItemClick(final AdapterView<?> listView, final View itemView, final int itemPosition, final long itemId){
				final WordListItem listItem = (WordListItem) listView.getItemAtPosition(itemPosition);
				final Intent intent = new Intent(EditReferencesActivity.this, NewReferenceActivity.class);
				intent.putExtra("word", currentWord);
				intent.putExtra("EditRef", listItem.getTitle());
				intent.putExtra("EditURL", listItem.getUrl());
				startActivityForResult(intent, 2);
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(MenuIds.edit_references_menu, menu);
		deleteMenuItem =  menu.findItem(ViewIds.delete_menu_icon);
		// A fresh screen with no references starts with delete disabled.
		deleteMenuItem.setEnabled(!onlineReferences.isEmpty());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view, adapter and menu references along with the word once the screen is gone.
		referenceListView = null;
		referenceAdapter = null;
		deleteMenuItem = null;
		currentWord = null;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		final int id = item.getItemId(); 


		switch (id)
		{
		case ViewIds.delete_menu_icon:
			// deleteSelected returns false when no row is checked, which triggers the hint; on
			// success the list is refreshed and delete is disabled once the last entry is gone.
			if (!referenceAdapter.deleteSelected()) {
				Toast.makeText(this, "Check the items you want to delete first!", Toast.LENGTH_SHORT).show();
			} else {
				referenceAdapter.notifyDataSetChanged();
				if (referenceAdapter.isEmpty()) {
					deleteMenuItem.setEnabled(false);
				}
			}
			break;
		// The dialog does not block, so delete is re-enabled at once, whether the user then
		// confirms or cancels.
		case ViewIds.reset_references_icon:
			showResetConfirmation();
			deleteMenuItem.setEnabled(true);
			break;
		case ViewIds.add_reference_icon:
			final Intent intent = new Intent(this, NewReferenceActivity.class);
			intent.putExtra("word", currentWord);
			startActivityForResult(intent, 2);
			break;
		case android.R.id.home:
			finish();
			break;
		}

		return result;
	}


	/**
	 * Only the positive button changes data: it wipes every reference, re-inserts the online
	 * defaults, reloads them and swaps in a new adapter; the negative button just dismisses.
	 */
	private void showResetConfirmation(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Setting Dialog Title
		builder.setMessage("Are you sure you want to re-set everything?").setTitle("Re-set references");

		builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				// deleteAll runs before insertOnlineDefaults, so the reloaded list holds the
				// defaults and nothing kept from before.
				referenceManager.deleteAll();
				referenceManager.insertOnlineDefaults();
				onlineReferences = referenceManager.getOnlineItems();
				referenceAdapter= new ReferenceEditAdapter(EditReferencesActivity.this, LayoutIds.edit_references_list_layout, ViewIds.edit_reference_list_item_name, onlineReferences);
				referenceAdapter.setNotifyOnChange(true);
				referenceListView.setAdapter(referenceAdapter);
				return;
			}
		});

		builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});



		// Showing Alert Message
		final AlertDialog dialog = builder.create();
		dialog.show();
	}


}
