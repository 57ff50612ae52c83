// Stand-in for the Facebook SDK (com.facebook.internal.CallbackManagerImpl): keeps one callback per
// request code and hands it the matching activity result.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Request code of the sign-in screen (the SDK's default offset). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        // Unlike the SDK, unregistered codes try no static callbacks.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
