// Stand-in for mapsforge (core.model.MapPosition, obfuscated): a map centre (a) and zoom level (b).
package org.mapsforge.core.model;

public final class MapPosition {

    public final GeoPoint a;
    public final byte b;

    public MapPosition(GeoPoint geoPoint, byte zoomLevel) {
        this.a = geoPoint;
        this.b = zoomLevel;
    }

    @Override
    public String toString() {
        return "MapPosition[" + a + ", zoom=" + b + "]";
    }
}
