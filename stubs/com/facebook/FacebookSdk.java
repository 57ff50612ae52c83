// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): remembers the application context it is
// initialised with; the stand-in service behind it signs nobody in and shares nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }
}
