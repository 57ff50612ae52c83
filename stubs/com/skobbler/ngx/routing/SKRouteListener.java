// Stand-in for the Skobbler maps SDK: callbacks of a route calculation.
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode { INVALID_START, INVALID_DESTINATION, SAME_START_AND_DESTINATION }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onAllRoutesCompleted();

    void onOnlineRouteComputationHanging(int status);

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);
}
