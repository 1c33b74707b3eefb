package com.fenvezo.android.wordweb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.ids.StringIds;

import java.util.HashMap;

/**
 * Helper class for extracting user data out of the database.
 */
public class WordWebProvider extends ContentProvider {
	
	// UriMatcher stuff
	private static final int XREFERENCES = 1;
	private static final int XREFERENCE_ID = 2;
	private static final int BOOKMARKS = 3;
	private static final int BOOKMARK_ID = 4;
	private static final int RECENTS = 5;
	private static final int RECENT_ID = 6;
	/**
	 * Built lazily by getUriMatcher, so getAuthority is only called when the first request
	 * arrives.
	 */
	private UriMatcher uriMatcher = null;
	
	// Projection maps
	private static HashMap<String, String> xreferenceProjection = new HashMap<String, String>();
	private static HashMap<String, String> recentsProjection;
	private static HashMap<String, String> bookmarksProjection;

	static {
		// Each map sends a column name to itself, so only these columns can be requested from a
		// table; SQLiteQueryBuilder throws IllegalArgumentException for any other name in the
		// projection.
		xreferenceProjection.put(BaseColumns._ID, BaseColumns._ID);
		xreferenceProjection.put(SchemaXReference.DEFAULT, SchemaXReference.DEFAULT);
		xreferenceProjection.put(SchemaXReference.TITLE, SchemaXReference.TITLE);
		xreferenceProjection.put(SchemaXReference.URL, SchemaXReference.URL);
		xreferenceProjection.put(SchemaXReference.DELETED, SchemaXReference.DELETED);
		xreferenceProjection.put(SchemaXReference.ONLINE, SchemaXReference.ONLINE);
		xreferenceProjection.put(SchemaXReference.OFFLINE, SchemaXReference.OFFLINE);
		
		recentsProjection = new HashMap<String, String>();
		recentsProjection.put(BaseColumns._ID, BaseColumns._ID);
		recentsProjection.put(SchemaRecent.RECENT_TEXT, SchemaRecent.RECENT_TEXT);
		recentsProjection.put(SchemaRecent.RECENT_SCROLL, SchemaRecent.RECENT_SCROLL);
		
		bookmarksProjection = new HashMap<String, String>();
		bookmarksProjection.put(BaseColumns._ID, BaseColumns._ID);
		bookmarksProjection.put(SchemaBookmark.BOOKMARK_TEXT, SchemaBookmark.BOOKMARK_TEXT);
	}
	
	// Database helper
	private DatabaseHelper dbHelper;
	
	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Opens word_web_local.db at DATABASE_VERSION; SQLiteOpenHelper calls onCreate for a new
		 * file and onUpgrade when the stored version is lower.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            // xreferences uses a plain INTEGER PRIMARY KEY, while recents and bookmarks use
            // AUTOINCREMENT, so their deleted _id values are never reused.
            db.execSQL(
            		"CREATE TABLE " + SchemaXReference.TABLE +
            		" (" +
            		   SchemaXReference.ID + " INTEGER PRIMARY KEY," +
            		   SchemaXReference.DEFAULT + " INTEGER," +
            		   SchemaXReference.TITLE + " TEXT," +
            		   SchemaXReference.URL + " TEXT," +
            		   SchemaXReference.DELETED + " INTEGER," +
            		   SchemaXReference.ONLINE + " INTEGER," +
            		   SchemaXReference.OFFLINE + " INTEGER" +
            		");");
            db.execSQL(
            		"CREATE TABLE " + SchemaRecent.TABLE +
            		" (" +
            		   SchemaXReference.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            		   SchemaRecent.RECENT_TEXT + " TEXT," +
            		   SchemaRecent.RECENT_SCROLL + " INTEGER" +
            		");");
            db.execSQL(
            		"CREATE TABLE " + SchemaBookmark.TABLE +
            		" (" +
            		   SchemaXReference.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            		   SchemaBookmark.BOOKMARK_TEXT + " TEXT" +
            		");");
            // Indexes on the text columns of recents and bookmarks.
            db.execSQL("CREATE INDEX recentix on " + SchemaRecent.TABLE + "(" + SchemaRecent.RECENT_TEXT + ");");
            db.execSQL("CREATE INDEX bookix on " + SchemaBookmark.TABLE + "(" + SchemaBookmark.BOOKMARK_TEXT + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade, whatever oldVersion is, runs only these two index statements, which
			// skip an index that exists already, and leaves the tables as they are.
			db.execSQL("CREATE INDEX IF NOT EXISTS recentix on " + SchemaRecent.TABLE + "(" + SchemaRecent.RECENT_TEXT + ");");
			db.execSQL("CREATE INDEX IF NOT EXISTS bookix on " + SchemaBookmark.TABLE + "(" + SchemaBookmark.BOOKMARK_TEXT + ");");
		}
	}
	private synchronized UriMatcher getUriMatcher(){
		if (uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			String authority = getAuthority();
			uriMatcher.addURI(authority, "xreferences", XREFERENCES);
			uriMatcher.addURI(authority, "xreferences/#", XREFERENCE_ID);
	        uriMatcher.addURI(authority, "recents", RECENTS);
	        uriMatcher.addURI(authority, "recents/#", RECENT_ID);
	        uriMatcher.addURI(authority, "bookmarks", BOOKMARKS);
	        uriMatcher.addURI(authority, "bookmarks/#", BOOKMARK_ID);
		}
		return uriMatcher;
	}
	/**
	 * The base class has no authority, so only a subclass that overrides this, such as
	 * ChamThesProvider, can match any URI.
	 */
	public String getAuthority() {
		// Subclasses supply their provider authority
		throw new NullPointerException();
	}
	/**
	 * Deletes rows from the cross references, bookmarks or recents table.
	 * @param uri A table uri, optionally ending with a row _ID.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		// On a table URI a null selection deletes every row of that table; the count is what
		// SQLiteDatabase.delete returns.
		switch (getUriMatcher().match(uri)) {
		case XREFERENCES:
			count = db.delete(SchemaXReference.TABLE, selection, selectionArgs);
			break;
		case XREFERENCE_ID:
			String id = uri.getPathSegments().get(1);
			selection = BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			count = db.delete(SchemaXReference.TABLE, selection, selectionArgs);
			break;
		case BOOKMARKS:
			count = db.delete(SchemaBookmark.TABLE, selection, selectionArgs);
			break;
		case BOOKMARK_ID:
			String bookmarkId = uri.getPathSegments().get(1);
			selection = BaseColumns._ID + "=" + bookmarkId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			count = db.delete(SchemaBookmark.TABLE, selection, selectionArgs);
			break;
		case RECENTS:
			count = db.delete(SchemaRecent.TABLE, selection, selectionArgs);
			break;
		case RECENT_ID:
			String recentId = uri.getPathSegments().get(1);
			selection = BaseColumns._ID + "=" + recentId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			count = db.delete(SchemaRecent.TABLE, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the URI as passed in, even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Table URIs get dir MIME types and id URIs get item types.
		switch (getUriMatcher().match(uri)) {
            case XREFERENCES:
                return "vnd.android.cursor.dir/vnd.daffodil.xreference";
            case XREFERENCE_ID:
                return "vnd.android.cursor.item/vnd.daffodil.xreference";
            case BOOKMARKS:
                return "vnd.android.cursor.dir/vnd.daffodil.bookmark";
            case BOOKMARK_ID:
                return "vnd.android.cursor.item/vnd.daffodil.bookmark";
            case RECENTS:
                return "vnd.android.cursor.dir/vnd.daffodil.recent";
            case RECENT_ID:
                return "vnd.android.cursor.item/vnd.daffodil.recent";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }	
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long rowId = 0;
	    int switchId = getUriMatcher().match(uri);
	    Uri contentUri = null;
	    // Each pair of matcher codes accepts only the table URI, so an insert at recents/7
	    // throws IllegalArgumentException.
	    switch (switchId) {
	    case XREFERENCES:
	    case XREFERENCE_ID:
		    if (getUriMatcher().match(uri) != XREFERENCES) {
		        throw new IllegalArgumentException("Unknown URI " + uri);
		    }
		    ContentValues xrefValues;
		    if (values != null) {
		        // The values are copied, so the default added below does not change the caller's
		        // object.
		        xrefValues = new ContentValues(values);
		    } else {
		        xrefValues = new ContentValues();
		    }
		    // is_deleted defaults to 0 when the caller leaves it out.
		    if (xrefValues.containsKey(SchemaXReference.DELETED) == false) {
		        xrefValues.put(SchemaXReference.DELETED, 0);
		    }
		    // TITLE is the null-column hack, which lets an empty ContentValues still insert a row;
		    // insert returns -1 on failure, and then the branch below is skipped.
		    rowId = db.insert(SchemaXReference.TABLE, SchemaXReference.TITLE, xrefValues);
		    if (rowId > 0) {
		        Uri tableUri = XReferencesContract.buildXReferencesUri(getContext().getResources().getString(StringIds.provider_authority));
		        contentUri = ContentUris.withAppendedId(tableUri, rowId);
		        getContext().getContentResolver().notifyChange(contentUri, null);
		        return (contentUri);
		    }
      		  return null;
	    case BOOKMARKS:
	    case BOOKMARK_ID:
		    if (getUriMatcher().match(uri) != BOOKMARKS) {
		        throw new IllegalArgumentException("Unknown URI " + uri);
		    }
		    ContentValues bookmarkValues;
		    if (values != null) {
		    	bookmarkValues = new ContentValues(values);
		    } else {
		    	bookmarkValues = new ContentValues();
		    }
		    rowId = db.insert(SchemaBookmark.TABLE, SchemaBookmark.BOOKMARK_TEXT, bookmarkValues);
		    if (rowId > 0) {
		        Uri tableUri = BookmarksContract.buildBookmarksUri(getContext().getResources().getString(StringIds.provider_authority));
		        contentUri = ContentUris.withAppendedId(tableUri,rowId);
		        getContext().getContentResolver().notifyChange(contentUri, null);
		        return (contentUri);
		    }
      		  return null;
	    case RECENTS:
	    case RECENT_ID:
		    if (getUriMatcher().match(uri) != RECENTS) {
		        throw new IllegalArgumentException("Unknown URI " + uri);
		    }
		    ContentValues recentValues;
		    if (values != null) {
		    	recentValues = new ContentValues(values);
		    } else {
		    	recentValues = new ContentValues();
		    }
		    // Unlike the other two tables, no null-column hack is passed here.
		    rowId = db.insert(SchemaRecent.TABLE, null, recentValues);
		    if (rowId > 0) {
		        Uri tableUri = RecentsContract.buildRecentsUri(getContext().getResources().getString(StringIds.provider_authority));
		        contentUri = ContentUris.withAppendedId(tableUri, rowId);
		        getContext().getContentResolver().notifyChange(contentUri, null);
		        return (contentUri);
		    }
      		  return null;
	    }
	    // Reached only when the URI matches none of the six codes; a failed insert on a known
	    // table returns null instead.
	    throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; the file is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    String orderBy;
	    switch (getUriMatcher().match(uri)) {
	    case XREFERENCES:
	    	qb.setTables(SchemaXReference.TABLE);
	    	qb.setProjectionMap(xreferenceProjection);
	    	// By default cross references are ordered by _id ascending.
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		orderBy = BaseColumns._ID + " ASC";
	    	} else {
	    		orderBy = sortOrder;
	    	}
	        break;
	    case XREFERENCE_ID:
	    	qb.setTables(SchemaXReference.TABLE);
	    	qb.setProjectionMap(xreferenceProjection);
	    	// The id segment goes into the WHERE clause, and SQLiteQueryBuilder ANDs the caller's
	    	// selection onto it.
	    	qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		orderBy = BaseColumns._ID + " ASC";
	    	} else {
	    		orderBy = sortOrder;
	    	}
	    	break;
	    case BOOKMARKS:
	    	qb.setTables(SchemaBookmark.TABLE);
	    	qb.setProjectionMap(bookmarksProjection);
	    	// Bookmarks and recents default to _id descending, which puts the newest first because
	    	// their ids autoincrement.
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		orderBy = BaseColumns._ID + " DESC";
	    	} else {
	    		orderBy = sortOrder;
	    	}
	    	break;
	    case BOOKMARK_ID:
	    	qb.setTables(SchemaBookmark.TABLE);
	    	qb.setProjectionMap(bookmarksProjection);
	    	qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		orderBy = BaseColumns._ID + " DESC";
	    	} else {
	    		orderBy = sortOrder;
	    	}
	    	break;
	    case RECENTS:
	    	qb.setTables(SchemaRecent.TABLE);
	    	qb.setProjectionMap(recentsProjection);
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		orderBy = BaseColumns._ID + " DESC";
	    	} else {
	    		orderBy = sortOrder;
	    	}
	    	break;
	    case RECENT_ID:
	    	qb.setTables(SchemaRecent.TABLE);
	    	qb.setProjectionMap(recentsProjection);
	    	qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	    	if (TextUtils.isEmpty(sortOrder)) {
	    		orderBy = BaseColumns._ID + " DESC";
	    	} else {
	    		orderBy = sortOrder;
	    	}
	    	break;
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    // Get the database and run the query
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    // No groupBy or having.
	    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	    // Tell the cursor what uri to watch, so it knows when its source data changes
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int count;
	    // Same URI handling as delete: table URIs use the selection as given, and id URIs prefix
	    // _id=<id> AND (selection).
	    switch (getUriMatcher().match(uri)) {
	        case XREFERENCES:
	            count = db.update(
	                SchemaXReference.TABLE,
	                values,
	                selection,
	                selectionArgs);
	            break;
	        case XREFERENCE_ID:
	            String id = uri.getPathSegments().get(1);
	    	    selection = BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	            count = db.update(
	                SchemaXReference.TABLE,
	                values,
	                selection,
	                selectionArgs);
	            break;
	        case BOOKMARKS:
	            count = db.update(
	                SchemaBookmark.TABLE,
	                values,
	                selection,
	                selectionArgs);
	            break;
	        case BOOKMARK_ID:
	            String bookmarkId = uri.getPathSegments().get(1);
	    	    selection = BaseColumns._ID + "=" + bookmarkId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	            count = db.update(
	                SchemaBookmark.TABLE,
	                values,
	                selection,
	                selectionArgs);
	            break;
	        case RECENTS:
	            count = db.update(
	                SchemaRecent.TABLE,
	                values,
	                selection,
	                selectionArgs);
	            break;
	        case RECENT_ID:
	            String recentId = uri.getPathSegments().get(1);
	    	    selection = BaseColumns._ID + "=" + recentId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	            count = db.update(
	                SchemaRecent.TABLE,
	                values,
	                selection,
	                selectionArgs);
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    // Notifies on the URI passed in, even when zero rows changed.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}

	private static final String DATABASE_NAME = "word_web_local.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases the next time
	 * they are opened.
	 */
	private static final int DATABASE_VERSION = 19;

	/**
	 * Column names for xreferences; its ID constant also names the _id column of recents and
	 * bookmarks.
	 */
	final private class SchemaXReference {
		// Table name
		static final String TABLE = "xreferences";
		// Column names
		static final String ID = "_id";
		static final String DEFAULT = "is_default";
		static final String TITLE = "title";
		static final String URL = "url";
		static final String DELETED = "is_deleted";
	    static final String ONLINE = "online";
	    static final String OFFLINE = "offline"; 
	}

	/**
	 * Table and column names for the recent lookups.
	 */
	final private class SchemaRecent {
		final static String TABLE = "recents";
		final static String RECENT_TEXT = "recent_text";
	    final static String RECENT_SCROLL = "scroll_position";
	}

	/**
	 * Table and column names for the bookmarks.
	 */
	final private class SchemaBookmark {
		final static String TABLE = "bookmarks";
		final static String BOOKMARK_TEXT = "bookmark_text";
	}

}
