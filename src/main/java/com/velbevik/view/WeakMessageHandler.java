/*
 * Handler that forwards each message to a MapViewCallback held only through a weak reference, so
 * once the listener has been garbage-collected, messages are dropped without error.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakMessageHandler extends Handler
{
    private final WeakReference<MapViewCallback> listenerRef;

    public WeakMessageHandler(MapViewCallback listener)
    {
        listenerRef = new WeakReference<MapViewCallback>(listener);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        MapViewCallback listener = listenerRef.get();

        if (listener != null) {
        	
            listener.onMessage(msg);
        }
    }
}
