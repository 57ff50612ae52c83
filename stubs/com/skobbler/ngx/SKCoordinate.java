// Stand-in for the Skobbler maps SDK: a longitude/latitude pair (subclassed by the in-tree GeoPoint).
package com.skobbler.ngx;

public class SKCoordinate {

    private double longitude;
    private double latitude;

    public SKCoordinate() {
    }

    public SKCoordinate(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "SKCoordinate[longitude=" + longitude + ", latitude=" + latitude + "]";
    }
}
