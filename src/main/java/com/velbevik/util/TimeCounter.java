package com.velbevik.util;

import android.os.SystemClock;

/**
 * Debug timing mark: remembers the moment it was made.
 */
public final class TimeCounter {

    /**
     * Taken from uptime, so time the device spends in deep sleep is not counted.
     */
    private final long startMillis;

    public TimeCounter() {
        startMillis = SystemClock.uptimeMillis();
    }
}
