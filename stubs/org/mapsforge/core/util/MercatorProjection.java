// Stand-in for mapsforge (core.util.MercatorProjection): degrees to world pixels and back,
// 256-px tiles.
package org.mapsforge.core.util;

public final class MercatorProjection {

    public static final int TILE_SIZE = 256;

    private MercatorProjection() {
    }

    private static double worldSize(byte zoom) {
        return (double) TILE_SIZE * (1L << zoom);
    }

    public static double latitudeToPixelY(double latitude, byte zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112877980659, Math.min(85.05112877980659, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    public static double longitudeToPixelX(double longitude, byte zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    public static double pixelYToLatitude(double pixelY, byte zoom) {
        return 90 - 360 * Math.atan(Math.exp((pixelY / worldSize(zoom) - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    public static double pixelXToLongitude(double pixelX, byte zoom) {
        return pixelX / worldSize(zoom) * 360 - 180;
    }
}
