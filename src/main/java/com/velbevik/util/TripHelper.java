package com.velbevik.util;

import android.os.SystemClock;

/**
 * Timing mark of the trip loading: remembers the moment it was made.
 */
public final class TripHelper {

    /**
     * Milliseconds of uptime at construction; this does not advance during deep sleep.
     */
    private final long startMillis;

    public TripHelper() {
        startMillis = SystemClock.uptimeMillis();
    }
}
