// Stand-in for the Skobbler maps SDK: a latitude/longitude box given by its top-left and bottom-right corners.
package com.skobbler.ngx.map;

public class SKBoundingBox {

    private final double topLeftLatitude;
    private final double topLeftLongitude;
    private final double bottomRightLatitude;
    private final double bottomRightLongitude;

    public SKBoundingBox(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude,
            double bottomRightLongitude) {
        this.topLeftLatitude = topLeftLatitude;
        this.topLeftLongitude = topLeftLongitude;
        this.bottomRightLatitude = bottomRightLatitude;
        this.bottomRightLongitude = bottomRightLongitude;
    }

    public double getTopLeftLatitude() {
        return topLeftLatitude;
    }

    public double getTopLeftLongitude() {
        return topLeftLongitude;
    }

    public double getBottomRightLatitude() {
        return bottomRightLatitude;
    }

    public double getBottomRightLongitude() {
        return bottomRightLongitude;
    }

    public boolean contains(double latitude, double longitude) {
        return latitude <= topLeftLatitude && latitude >= bottomRightLatitude
                && longitude >= topLeftLongitude && longitude <= bottomRightLongitude;
    }
}
