/*
 * Package-private receiver of a ready route or a routing error.
 */
package com.velbevik.data;

import com.skobbler.ngx.routing.SKRouteListener;

interface RouteCallback {
    void onRouteError(SKRouteListener.SKRoutingErrorCode errorCode);

    void onRouteReady(int estimatedTime, int routeId);
}
