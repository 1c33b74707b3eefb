/*
 * Stand-in for the licensing library's checker. There is no licence server here, so every check
 * is refused: the callback's c is called with reason 561 (not licensed), on the main thread, as
 * the real checker answers asynchronously. m() is the checker's onDestroy.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public static final int NOT_LICENSED = 561;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public LicenseChecker(Context context, k policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed)
                    callback.c(NOT_LICENSED);
            }
        });
    }

    public synchronized void m() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
