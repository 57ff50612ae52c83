// Stand-in for the Skobbler maps SDK: the engine singleton; keeps the init settings and connectivity mode.
package com.skobbler.ngx;

import android.content.Context;

public class SKMaps {

    public enum SKLanguage { LANGUAGE_EN, LANGUAGE_LOCAL }

    public enum SKDistanceUnitType { DISTANCE_UNIT_KILOMETER_METERS, DISTANCE_UNIT_MILES_FEET }

    private static SKMaps instance;

    private SKMapsInitSettings initSettings;
    private byte connectivityMode;

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    public void initializeSKMaps(Context context, SKMapsInitSettings settings) {
        // This stub only stores the settings, whereas the Skobbler SDK also starts its map engine
        // from them.
        this.initSettings = settings;
        this.connectivityMode = (byte) settings.getConnectivityMode();
    }

    public boolean isSKMapsInitialized() {
        return initSettings != null;
    }

    public void setConnectivityMode(byte mode) {
        this.connectivityMode = mode;
    }

    public byte getConnectivityMode() {
        return connectivityMode;
    }
}
