/*
 * Stand-in for the licensing library's caching policy (named k in the build the app uses). The
 * stand-in checker always refuses, so there is no response to cache.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class k {
    public k(Context context, AESObfuscator obfuscator) {
    }
}
