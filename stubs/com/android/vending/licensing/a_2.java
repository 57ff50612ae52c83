// Stand-in for the licensing library's obfuscator (obfuscated AESObfuscator variant): it keeps the
// values it is given as they are; it encrypts nothing and decodes nothing.
package com.android.vending.licensing;

public final class a_2 {

    public a_2(byte[] salt, String packageName, String deviceId, String algorithm) {
    }

    /** Obfuscates {@code original} stored under {@code key}: here the value as given. */
    String a(String original, String key) {
        return original;
    }

    /** Reverses {@link #a(String, String)}: here the stored value as it is. */
    String b(String obfuscated, String key) {
        return obfuscated;
    }
}
