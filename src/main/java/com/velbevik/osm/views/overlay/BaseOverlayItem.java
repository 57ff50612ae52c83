/*
 * Gives overlay items tap, navigate-tap and long-press handlers that all return false, so
 * subclasses override only the gestures they consume.
 */
package com.velbevik.osm.views.overlay;

/**
 * One thing drawn on a map layer that can answer taps. By default a tap or a long press is not
 * consumed.
 */
public abstract class BaseOverlayItem implements org.mapsforge.android.maps.overlay.OverlayItem {

    public boolean onTap() {
        return false;
    }

    public boolean onNavigateTap() {
        return false;
    }

    public boolean onLongPress() {
        return false;
    }
}
