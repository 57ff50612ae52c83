// Stand-in for the Skobbler maps SDK: a visible map region, as centre and zoom level.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKCoordinateRegion {

    private SKCoordinate center;
    private float zoomLevel;

    public SKCoordinateRegion() {
    }

    public SKCoordinateRegion(SKCoordinate center, float zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
    }

    public SKCoordinate getCenter() {
        return center;
    }

    public void setCenter(SKCoordinate center) {
        this.center = center;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
