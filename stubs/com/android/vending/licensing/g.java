// Stand-in for the licensing library's checker (obfuscated LicenseChecker wrapper): the licence server
// always refuses, so a check ends in the callback's "don't allow" method b().
package com.android.vending.licensing;

import android.content.Context;

public final class g {

    public g(Context context, String base64PublicKey) {
    }

    /** Checks the licence: always refused. */
    public synchronized void a(i callback) {
        callback.b();
    }

    /** Releases the checker (nothing is bound). */
    public synchronized void a() {
    }
}
