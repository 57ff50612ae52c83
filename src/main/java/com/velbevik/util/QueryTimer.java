package com.velbevik.util;

import android.os.SystemClock;

/**
 * Debug timing mark: remembers the moment it was made.
 */
public final class QueryTimer {

    /**
     * Uptime in milliseconds when the mark was made; uptime stops while the device is in deep
     * sleep.
     */
    private final long startMillis;

    public QueryTimer() {
        startMillis = SystemClock.uptimeMillis();
    }
}
