package com.fenvezo.android.wordweb.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class XReferencesContract implements BaseColumns {

	public static Uri buildXReferencesUri(String authority) {
        return Uri.parse("content://" + authority + "/xreferences");
    }
}
