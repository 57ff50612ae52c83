package com.velbevik.state;

import com.velbevik.model.PointOfInterest;

/** The guide detail screen last shown (to return to), and the place it showed. */
public final class ActivityState {
    private static final ActivityState INSTANCE = new ActivityState();

    /**
     * Both start null until a detail screen is recorded.
     */
    public Class<?> activityClass;
    public PointOfInterest currentPoi;

    private ActivityState() {
    }

    public static ActivityState getInstance() {
        return INSTANCE;
    }
}
