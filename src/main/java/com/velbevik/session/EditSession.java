package com.velbevik.session;

import com.velbevik.model.PointOfInterest;

/** The place whose position the locate-on-map screens set, and the draft it came from. */
public final class EditSession {
    private static final EditSession INSTANCE = new EditSession();

    /**
     * Both start null and keep their last values until set again.
     */
    public PointOfInterest currentPoi;
    public PlaceDraft draft;

    private EditSession() {
    }

    public static EditSession getInstance() {
        return INSTANCE;
    }
}
