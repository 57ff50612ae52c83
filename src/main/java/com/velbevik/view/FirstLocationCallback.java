/*
 * Location callback for AbstractMtripActivity. It takes the first fix, records in AppPreferences
 * when that fix arrived, stops location updates and forwards the fix to the activity's handler.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Message;

import com.velbevik.data.LocationCallback;
import com.velbevik.util.AppPreferences;

final class FirstLocationCallback extends LocationCallback
{

    final AbstractMtripActivity activity;

    FirstLocationCallback(AbstractMtripActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onLocation(Location location)
    {
        // Fixes that arrive after the activity has started finishing are ignored.
        if(activity.isFinishing())
        {
            return;
        } else
        {
            // The value stored is the wall-clock time at which the fix was received, not the fix's
            // own time from Location.getTime.
            AppPreferences.getInstance(activity.getApplicationContext()).putLong("LAST_LOCATION_TIME_STAMP", System.currentTimeMillis());
            // Only the first fix is used: updates stop, then the location goes to the handler as
            // message 90.
            activity.releaseLocationListener();
            // Message.obtain reuses a message from the pool. The handler identifies this one by
            // what 90 and finds the Location in obj.
            Message message = Message.obtain();
            message.what = 90;
            message.obj = location;
            // There is no handler after teardown, so the message is dropped.
            if(activity.handler != null)
                activity.handler.sendMessage(message);
            return;
        }
    }
}
