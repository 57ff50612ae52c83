// Stand-in for Samsung's licence checker (com.samsung.zirconia, obfuscated): always refuses. A check
// reports "invalid" to the listener, and b() then gives the refusal code.
package com.samsung.zirconia;

import android.app.Activity;

public final class e {

    /** Response code of a refused licence. */
    private static final int REFUSED = 11;

    private b listener;
    private int lastResponse;

    public e(Activity activity) {
    }

    /** Sets the listener told of the result of a check. */
    public void a(b listener) {
        this.listener = listener;
    }

    /** Checks the licence: always refused. */
    public void a() {
        lastResponse = REFUSED;
        if (listener != null) {
            listener.b();
        }
    }

    /** Response code of the last check (0 before any check). */
    public int b() {
        return lastResponse;
    }
}
