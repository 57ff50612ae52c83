// Stand-in for mapsforge (core.model.MapPosition): a map centre and zoom level.
package org.mapsforge.core.model;

/**
 * Equality is identity here, unlike mapsforge's MapPosition, which defines equals.
 */
public final class MapPosition {

    public final GeoPoint geoPoint;
    public final byte zoomLevel;

    public MapPosition(GeoPoint geoPoint, byte zoomLevel) {
        this.geoPoint = geoPoint;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toString() {
        return "MapPosition[" + geoPoint + ", zoom=" + zoomLevel + "]";
    }
}
