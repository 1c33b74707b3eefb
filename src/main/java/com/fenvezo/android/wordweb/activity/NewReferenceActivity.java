/*
 * Screen for creating a custom online reference or editing an existing one. onCreate reads the
 * word and the optional EditRef/EditURL extras, picks the new or edit heading, loads the
 * references, and fills or hints the two text fields. The done menu item runs saveReference, which
 * checks the trimmed inputs, drops any entry whose title matches the original name, and adds the
 * new entry through referenceManager. Every exit, whether save, toolbar home or back, goes through
 * onBackPressed, which finishes this screen and so returns to the one that opened it.
 */
package com.fenvezo.android.wordweb.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.model.WordListItem;

/**
 * Add a new custom reference. See also EditReferencesActivity
 */
public class NewReferenceActivity extends BaseActivity {

	/**
	 * Extras of the reference being edited; null or empty when creating. They prefill the fields
	 * and let saveReference spot an unchanged save.
	 */
	private String editName, editUrl;
	private EditText nameField, urlField;
	private String nameText, urlText;
	private String word;
	private WordListItem reference;

	/**
	 * Matches by title against the name the screen was opened with, so renaming a reference still
	 * replaces its old entry. The break stops at the first match. When creating, editName is null,
	 * equals never matches, and nothing is removed.
	 */
	private void removeOldReference() {
		for (WordListItem existing : onlineReferences) {
			if (existing.getTitle().equals(editName)) {
				// Original has been updated, discard from list
				referenceManager.markDeleted(existing);
				break;
			}
		}
	}

	/**
	 * Save edited reference
	 */
	private void saveReference() {
		// Trimming makes a field of only spaces count as empty: "   " becomes "" and brings up the
		// dialog below.
		nameText = nameField.getText().toString().trim();
		urlText = urlField.getText().toString().trim();

		if (nameText.length() == 0 || urlText.length() == 0) {
			// We must have values
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Reference info");
			builder.setMessage("Enter a name and URL for the reference ");
			builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			// Returning keeps this screen open with the user's text still in the fields.
			return;
		}

		// When both trimmed values equal the originals, nothing is written; for example, reopening
		// "Foo" and pressing done without edits just goes back. A new reference never lands here,
		// because editName is empty while nameText is not.
		if (urlText.length() == 0 || (nameText.equals(editName) && urlText.equals(editUrl))) {
			// Nothing has been changed
		}
		else {
			reference = new WordListItem();
			reference.setTitle(nameText);
			reference.setUrl(urlText);
			// Removing before adding keeps a single entry when only the URL was edited under the
			// same name.
			removeOldReference();
			referenceManager.insertItem(reference);
		}

		// The list screen that opened this one reloads its references when it returns.
		onBackPressed();

	}

	/**
	 * Return to edit references page
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		dialogStyle = true;	// Required before creation

		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.screen_new_reference);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras is dereferenced directly.
		// "word" is kept here only; nothing is carried back on return.
		word = extras.getString("word");

		editName = extras.getString("EditRef");
		editUrl = extras.getString("EditURL");

		if (TextUtils.isEmpty(editName))
			setTitleRes(StringIds.new_reference_heading_text_label);
		else
			setTitleRes(StringIds.edit_reference_heading_text_label);


		// Load references
		loadReferences(true);

		nameField = findViewById(ViewIds.new_reference_edit_name);
		urlField = findViewById(ViewIds.new_reference_edit_url);

		if (!TextUtils.isEmpty(editName)) {
			nameField.setText(editName);
			urlField.setText(editUrl);
		}
		else {
			nameField.setHint("Enter a title");
			urlField.setHint("http://my.reference.site/...");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.new_references_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		nameField = null;
		urlField = null;
		nameText = null;
		urlText = null;
		word = null;
		reference = null;
	}

	/**
	 * Actionbar menu handler
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones not handled here, so every selection counts
		// as consumed.
		if (item.getItemId() == ViewIds.done_menu_icon) {
			saveReference();
		}
		else if (item.getItemId()==android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

}
