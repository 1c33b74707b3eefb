package com.fenvezo.android.wordweb.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BookmarksContract implements BaseColumns {
	
	public static Uri buildBookmarksUri(String authority) {
        return Uri.parse("content://" + authority + "/bookmarks");
    }
	
}
