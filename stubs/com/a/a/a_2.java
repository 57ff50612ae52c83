// Stand-in for the crash reporter (com.a.a.a_2, obfuscated): no reports are sent, so keys set for
// crash reports are dropped.
package com.a.a;

public final class a_2 {

    private a_2() {
    }

    /** Sets a key of the crash reports: nothing is reported, so nothing is kept. */
    public static void a(String key, String value) {
    }
}
