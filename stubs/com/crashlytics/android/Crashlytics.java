// Stand-in for the crash reporter (com.crashlytics.android.Crashlytics): no reports are sent, so
// keys set for crash reports are dropped.
package com.crashlytics.android;

public final class Crashlytics {

    private Crashlytics() {
    }

    /** Sets a key of the crash reports: nothing is reported, so nothing is kept. */
    public static void setString(String key, String value) {
    }
}
