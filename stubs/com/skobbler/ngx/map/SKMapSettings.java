// Stand-in for the Skobbler maps SDK: per-view map settings; panning and zooming flags gate the view's gestures.
package com.skobbler.ngx.map;

public class SKMapSettings {

    public enum SKMapFollowerMode { NONE }

    /**
     * Only the panning flag steers this view, through onScroll; rotation, inertia, anchor zoom,
     * compass and follower values have no getter and change nothing, whereas the SDK applies them
     * to the map.
     */
    private SKMapFollowerMode followerMode = SKMapFollowerMode.NONE;
    private boolean mapRotationEnabled = true;
    private boolean mapZoomingEnabled = true;
    private boolean mapPanningEnabled = true;
    private boolean zoomWithAnchorEnabled;
    private boolean inertiaRotatingEnabled;
    private boolean inertiaZoomingEnabled;
    private boolean inertiaPanningEnabled;
    private boolean compassShown;
    private SKMapInternationalizationSettings internationalizationSettings;

    public void setFollowerMode(SKMapFollowerMode followerMode) {
        this.followerMode = followerMode;
    }

    public void setMapRotationEnabled(boolean enabled) {
        this.mapRotationEnabled = enabled;
    }

    public void setMapZoomingEnabled(boolean enabled) {
        this.mapZoomingEnabled = enabled;
    }

    public boolean isMapZoomingEnabled() {
        return mapZoomingEnabled;
    }

    public void setMapPanningEnabled(boolean enabled) {
        this.mapPanningEnabled = enabled;
    }

    public boolean isMapPanningEnabled() {
        return mapPanningEnabled;
    }

    public void setZoomWithAnchorEnabled(boolean enabled) {
        this.zoomWithAnchorEnabled = enabled;
    }

    public void setInertiaRotatingEnabled(boolean enabled) {
        this.inertiaRotatingEnabled = enabled;
    }

    public void setInertiaZoomingEnabled(boolean enabled) {
        this.inertiaZoomingEnabled = enabled;
    }

    public void setInertiaPanningEnabled(boolean enabled) {
        this.inertiaPanningEnabled = enabled;
    }

    public void setCompassShown(boolean shown) {
        this.compassShown = shown;
    }

    public void setMapInternationalizationSettings(SKMapInternationalizationSettings settings) {
        this.internationalizationSettings = settings;
    }

    public SKMapInternationalizationSettings getMapInternationalizationSettings() {
        return internationalizationSettings;
    }
}
