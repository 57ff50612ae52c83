// Stand-in for mapsforge (core.model.MapPosition, obfuscated): a map centre (a) and zoom level (b).
package org.mapsforge.a.a;

public final class d {

    public final c a;
    public final byte b;

    public d(c geoPoint, byte zoomLevel) {
        this.a = geoPoint;
        this.b = zoomLevel;
    }

    @Override
    public String toString() {
        return "MapPosition[" + a + ", zoom=" + b + "]";
    }
}
