/*
 * Runs once on a LocationTracker's timer as a fallback when no live fix has arrived, reading the
 * tracker's package-private fields directly. It stops both provider listeners unless the tracker
 * keeps updating. It then reports a single cached fix, possibly null, to the tracker's callback.
 */
package com.velbevik.data;

import android.location.Location;

import java.util.TimerTask;

final class LastKnownLocationTask extends TimerTask
{

    @Override
    public void run()
    {
        // Does nothing after release has cleared these fields.
        if(tracker.locationManager != null && tracker.callback != null)
        {
            if(!tracker.keepUpdating)
            {
                tracker.locationManager.removeUpdates(tracker.gpsListener);
                tracker.locationManager.removeUpdates(tracker.networkListener);
            }
            Location gpsLocation = null;
            // Only providers that startLegacyUpdates found enabled are read.
            if(tracker.gpsEnabled)
            {
                gpsLocation = tracker.locationManager.getLastKnownLocation("gps");
            }
            Location networkLocation = null;
            if(tracker.networkEnabled)
            {
                networkLocation = tracker.locationManager.getLastKnownLocation("network");
            }
            // prefer the more recent fix when both providers have one
            if(gpsLocation != null && networkLocation != null)
            {
                // Ties go to the network fix because only a strictly later GPS time wins; for
                // example, equal times of 5000 deliver networkLocation.
                if(gpsLocation.getTime() > networkLocation.getTime())
                {
                    tracker.callback.onLocation(gpsLocation);
                } else
                {
                    tracker.callback.onLocation(networkLocation);
                }
            } else
            if(gpsLocation != null)
            {
                tracker.callback.onLocation(gpsLocation);
            } else
            if(networkLocation != null)
            {
                tracker.callback.onLocation(networkLocation);
            } else
            {
                // Null tells the callback that neither enabled provider had a cached fix.
                tracker.callback.onLocation(null);
            }
        }
    }

    final LocationTracker tracker;

    LastKnownLocationTask(LocationTracker locationtracker)
    {
        super();
        tracker = locationtracker;
    }
}
