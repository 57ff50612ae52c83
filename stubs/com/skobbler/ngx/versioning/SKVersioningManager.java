// Stand-in for the Skobbler maps SDK: map-version manager; keeps the listener. No version server here,
// so no version events are raised.
package com.skobbler.ngx.versioning;

public class SKVersioningManager {

    private static SKVersioningManager instance;

    private SKMapUpdateListener mapUpdateListener;

    public static synchronized SKVersioningManager getInstance() {
        if (instance == null) {
            instance = new SKVersioningManager();
        }
        return instance;
    }

    public void setMapUpdateListener(SKMapUpdateListener listener) {
        this.mapUpdateListener = listener;
    }

    public SKMapUpdateListener getMapUpdateListener() {
        return mapUpdateListener;
    }
}
