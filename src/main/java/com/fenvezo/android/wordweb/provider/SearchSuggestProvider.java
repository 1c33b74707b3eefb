/*
 * Answers search-suggestion queries by passing the first selection argument to
 * WordDatabase.queryWordSuggestions and returning its cursor. All setup waits for use: the URI
 * matcher is built lazily from a string resource, and the database file is located and the
 * WordDatabase instance created and cached on the first query. Only the suggestion URIs are
 * recognised, and every write method throws UnsupportedOperationException.
 */
package com.fenvezo.android.wordweb.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.ids.StringIds;

import com.fenvezo.android.wordweb.activity.ActivityHelper;
import com.fenvezo.android.wordweb.db.WordDatabase;

public class SearchSuggestProvider extends ContentProvider {
	
	// UriMatcher code for search suggestion queries
	private static final int SEARCH_SUGGEST = 2;
	
	/**
	 * Created on the first query that finds a database file, then reused for later queries.
	 */
	private WordDatabase database = null;
    /**
     * Null until getType or query first needs it.
     */
    private UriMatcher uriMatcher;
    
    private UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        // The authority comes from a string resource, so it must equal the authority the provider
        // is registered under, or no URI will match.
        String authority = getContext().getResources().getString(StringIds.search_provider);

        
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // Also matches a query text appended as one path segment; both forms map to
        // SEARCH_SUGGEST, and query reads the text from selectionArgs rather than from the path.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
        // Built on first use, either here or in query.
        if (uriMatcher == null) {
            uriMatcher = buildUriMatcher();
        }
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		// Returns at once; the database and the matcher are set up by later calls.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {		
		
		Context context = getContext();
		// Locate the database file if it is not known yet
		if (WordDatabase.dbFile == null) {
			// checkDatabaseFile is called only while dbFile is unknown; if dbFile is still null
			// afterwards, query returns null rather than a cursor.
			WordDatabase.checkDatabaseFile(context);
		}
		
		// If the database file still does not exist then we cannot proceed
		if (WordDatabase.dbFile == null)
			return (null);
		
		// Create our database connection if not already created
		if (database == null) {
			// Built once from the app resources and kept in the field.
			database = WordDatabase.createInstance(context.getResources());
		}

		// Runs on every query, after the instance exists.
		ActivityHelper.initDatabase(context);
		
		// Use the UriMatcher to see what kind of query we have
		// and format the db query accordingly
        if (uriMatcher == null) {
            uriMatcher = buildUriMatcher();
        }
		switch (uriMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            // Only selectionArgs[0] is used as the suggestion text; a null array is rejected, and
            // an empty array throws ArrayIndexOutOfBoundsException.
            if (selectionArgs == null) {
              throw new IllegalArgumentException(
                  "selectionArgs must be provided for the Uri: " + uri);
            }
            return database.queryWordSuggestions(selectionArgs[0]);
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
