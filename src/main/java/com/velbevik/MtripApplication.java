package com.velbevik;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quito.guide.R;

/**
 * The app's Application: the shared state of its base class, plus the analytics tracker the
 * screens report to (only used when a screen's analytics are enabled).
 */
public class MtripApplication extends com.evlalio.android.Application {

    private Tracker tracker;

    /** The tracker is made on first use, for the tracking id of the app. */
    public synchronized Tracker getTracker() {
        // Synchronized, so concurrent first calls build a single tracker; every later call returns
        // that same instance.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return tracker;
    }
}
