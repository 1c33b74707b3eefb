/*
 * Stand-in for the licensing library's callback, under the names the app was built with:
 * a = allowed, b = application error, c = not allowed (with the policy's reason).
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void a(int policyReason);

    void b(int errorCode);

    void c(int policyReason);
}
