// Stand-in for the Skobbler maps SDK: one turn instruction of a route (position, street, distance to it).
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteAdvice {

    private SKCoordinate advicePosition;
    private String streetName;
    private int distanceToAdvice;

    public SKRouteAdvice() {
    }

    public SKRouteAdvice(SKCoordinate advicePosition, String streetName, int distanceToAdvice) {
        this.advicePosition = advicePosition;
        this.streetName = streetName;
        this.distanceToAdvice = distanceToAdvice;
    }

    public SKCoordinate getAdvicePosition() {
        return advicePosition;
    }

    public void setAdvicePosition(SKCoordinate advicePosition) {
        this.advicePosition = advicePosition;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public int getDistanceToAdvice() {
        return distanceToAdvice;
    }

    public void setDistanceToAdvice(int distanceToAdvice) {
        this.distanceToAdvice = distanceToAdvice;
    }
}
