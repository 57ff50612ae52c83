/*
 * Abstract receiver of fixes; the tracker may pass null.
 */
package com.velbevik.data;

import android.location.Location;

public abstract class LocationCallback {

    public LocationCallback() {}

    public abstract void onLocation(Location location);

}
