// Stand-in for the Skobbler maps SDK: summary of a computed route (id, time in seconds, distance in metres).
package com.skobbler.ngx.routing;

public class SKRouteInfo {

    private final int routeID;
    private final int distance;
    private final int estimatedTime;

    public SKRouteInfo(int routeID, int distance, int estimatedTime) {
        this.routeID = routeID;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public int getRouteID() {
        return routeID;
    }

    public int getDistance() {
        return distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }
}
