// Stand-in for the Skobbler maps SDK: what route to compute (end points, mode, number of routes).
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteSettings {

    public enum SKRouteMode { CAR_FASTEST, PEDESTRIAN }

    private SKCoordinate startCoordinate;
    private SKCoordinate destinationCoordinate;
    private SKRouteMode routeMode = SKRouteMode.CAR_FASTEST;
    private boolean routeExposed = true;
    private boolean extendedPointsReturned;
    private int noOfRoutes = 1;

    public SKCoordinate getStartCoordinate() {
        return startCoordinate;
    }

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public SKCoordinate getDestinationCoordinate() {
        return destinationCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public SKRouteMode getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setExtendedPointsReturned(boolean extendedPointsReturned) {
        this.extendedPointsReturned = extendedPointsReturned;
    }

    public int getNoOfRoutes() {
        return noOfRoutes;
    }

    public void setNoOfRoutes(int noOfRoutes) {
        this.noOfRoutes = noOfRoutes;
    }
}
