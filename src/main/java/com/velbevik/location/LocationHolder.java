package com.velbevik.location;

import android.location.Location;

/** The last position fix, shared by the around-me and nearby screens. */
public final class LocationHolder {
    private static final LocationHolder INSTANCE = new LocationHolder();

    /**
     * This is null until some screen stores a fix, so readers must allow for null.
     */
    public Location location;

    private LocationHolder() {
    }

    public static LocationHolder getInstance() {
        return INSTANCE;
    }
}
