/*
 * Stand-in for the licensing library's obfuscator. The stand-in checker stores no licence
 * response, so there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
