// Stand-in for the Skobbler maps SDK: a pin on the map (id, location, offset of its view).
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

    private int uniqueID;
    private SKCoordinate location;
    private SKScreenPoint offset = new SKScreenPoint();

    public SKAnnotation() {
    }

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public SKScreenPoint getOffset() {
        return offset;
    }

    public void setOffset(SKScreenPoint offset) {
        this.offset = offset;
    }
}
