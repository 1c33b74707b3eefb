package com.fenvezo.android.wordweb.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import app.ids.StringIds;

/*
 * BackupAgent used to backup application settings,
 * so that they are restored after application is re-installed.
 */
public class BackupAgent extends BackupAgentHelper {
	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, 
						getResources().getString(StringIds.pref_name));
		// "prefs" is the logical name of the backup data set
		addHelper("prefs", helper);
	}
}
