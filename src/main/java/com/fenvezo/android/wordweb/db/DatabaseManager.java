/*
 * Keeps one shared, read-only connection to the installed dictionary file. It reopens the
 * connection when the file's path or its modification time no longer matches what was opened.
 */
package com.fenvezo.android.wordweb.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the installed dictionary (WordDatabase.dbFile) when first asked, and again when an
 * install has put a new file there.
 */
public class DatabaseManager {
    /**
     * Created lazily by getInstance; openedFile and openedModified record which file and timestamp
     * the open database belongs to.
     */
    private static DatabaseManager instance;
    private SQLiteDatabase database;
    private File openedFile;
    private long openedModified;

    /**
     * Synchronized so two threads asking at once still get one instance.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null)
            instance = new DatabaseManager();
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        final File file = WordDatabase.dbFile;
        // Reopens when there is no connection, it was closed, the path changed, or the same path
        // was rewritten. For example, an install that replaces the file changes lastModified, so
        // the next call opens the new file.
        if (database == null || !database.isOpen() || file == null || !file.equals(openedFile)
                || file.lastModified() != openedModified) {
            // The old connection is closed before it is replaced, so only one stays open.
            if (database != null && database.isOpen())
                database.close();
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            openedFile = file;
            openedModified = file.lastModified();
        }
        return database;
    }
}
