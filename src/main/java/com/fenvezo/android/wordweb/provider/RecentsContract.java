package com.fenvezo.android.wordweb.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecentsContract implements BaseColumns {
	
	public static Uri buildRecentsUri(String authority) {
        return Uri.parse("content://" + authority + "/recents");
    }
}
