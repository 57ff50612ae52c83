/*
 * Receives a route's advice list with a minute count, or a routing error code.
 */
package com.velbevik.data;

import com.skobbler.ngx.routing.SKRouteAdvice;

import java.util.List;

public interface RouteAdviceListener {

    void onAdvices(List<SKRouteAdvice> adviceList, int minutes);

    void onRouteError(com.skobbler.ngx.routing.SKRouteListener.SKRoutingErrorCode skRoutingErrorCode);
}
