package com.velbevik.ar;

import android.location.Location;

import com.velbevik.ar.views.ArMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the augmented-reality screen shows, shared between the screen, its refresh task and its
 * drawing: the user's position, the markers around it and the selected marker.
 */
public final class ArData {

    /**
     * All fields are read and written under this one lock, because the screen, its refresh task
     * and its drawing reach them from different threads.
     */
    private static final Object LOCK = new Object();

    /** the latest fix received; it becomes the current location on {@link #refreshLocation()}. */
    private static Location latestFix;
    private static Location currentLocation;
    private static List<ArMarker> markers = Collections.emptyList();
    private static int selectedId = -1;

    private ArData() {
    }

    static void onLocation(final Location location) {
        synchronized (LOCK) {
            // A null fix, or one older than the fix already held, is ignored. A fix with the same
            // time replaces it.
            if (location != null && (latestFix == null || location.getTime() >= latestFix.getTime())) {
                latestFix = location;
            }
        }
    }

    /**
     * Makes the latest fix received the current location.
     */
    public static void refreshLocation() {
        synchronized (LOCK) {
            if (latestFix != null) {
                // Without a fix the current location is left as it was, so it never turns back to
                // null here.
                currentLocation = latestFix;
            }
        }
    }

    public static Location getCurrentLocation() {
        synchronized (LOCK) {
            return currentLocation;
        }
    }

    public static void setMarkers(final List<ArMarker> newMarkers) {
        synchronized (LOCK) {
            // The list is copied into an unmodifiable one. Later changes to the caller's list
            // don't show, and getMarkers can hand it out without copying. Null becomes an empty
            // list.
            markers = newMarkers == null ? Collections.<ArMarker>emptyList()
                    : Collections.unmodifiableList(new ArrayList<ArMarker>(newMarkers));
        }
    }

    static List<ArMarker> getMarkers() {
        synchronized (LOCK) {
            return markers;
        }
    }

    /**
     * Selects the marker of an id; -1 selects none.
     */
    public static void setSelectedId(final int id) {
        synchronized (LOCK) {
            selectedId = id;
        }
    }

    static int getSelectedId() {
        synchronized (LOCK) {
            return selectedId;
        }
    }

    static void clear() {
        synchronized (LOCK) {
            latestFix = null;
            currentLocation = null;
            // Same state as before anything was set.
            markers = Collections.emptyList();
            selectedId = -1;
        }
    }
}
