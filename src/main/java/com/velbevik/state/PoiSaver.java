package com.velbevik.state;

import android.app.Activity;

/** Holds the add-a-place screen that is told when saving a place has finished. */
public final class PoiSaver {
    private static final PoiSaver INSTANCE = new PoiSaver();

    /**
     * Holds the activity itself, keeping it referenced until cleared.
     */
    public Activity finishReceiver;

    private PoiSaver() {
    }

    public static PoiSaver getInstance() {
        return INSTANCE;
    }
}
