/*
 * Drives the shared SKRouteManager to route between two GeoPoints and draws the result on an
 * optional SKMapSurfaceView. startRouting resets per-request state and clears cached routes and
 * overlays. It then either asks MetroRouter for a metro path and chains two pedestrian legs
 * through calculateSegment, or hands off to calculateSimpleRoute. Results arrive asynchronously
 * through route listeners. The RouteAdviceListener gets one merged advice list with a minute
 * total, or the routing error. The route manager holds one listener at a time, so each next
 * calculation is started from the previous callback; cancel and release null the request token,
 * and release also detaches the map.
 */
package com.velbevik.data;

import android.content.Context;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.routing.SKRouteAdvice;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.skobbler.ngx.routing.SKRouteSettings.SKRouteMode;

import com.velbevik.dao.TripDao;
import com.velbevik.itinerary.MetroRouter;
import com.velbevik.model.RouteStep;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.pellatec.track.GeoPoint;

/**
 * Computes a route between two points and draws it on the map, either as a metro itinerary with
 * walking legs at each end or as one direct route.
 */
public final class SKRouteCalculator {

    /**
     * Set true at the start of every startRouting call.
     */
    public boolean calculating;

    /**
     * Reset to -1 at the start of every request.
     */
    public int requestId;

    /**
     * A new random UUID for each startRouting call and null after cancel or release; volatile, so
     * a read on another thread sees the latest value.
     */
    public volatile String requestToken;

    /**
     * May be null from construction or after release; every drawing step checks it first, so
     * routing still runs and only the drawing is skipped.
     */
    SKMapSurfaceView mapView;

    public SKRouteCalculator(SKMapSurfaceView mapSurfaceView) {
        this.mapView = mapSurfaceView;
    }

    /**
     * Set by cancel, release or a failed metro setup; startRouting clears it and checks it before
     * each routing step.
     */
    private boolean cancelled;

    /**
     * Minutes of the last finished route: whole minutes from a walking or direct route callback,
     * with metro cost added in startRouting.
     */
    public double estimatedMinutes = 0D;

    /**
     * Resets all per-request state before routing; every call gets a fresh requestToken and
     * requestId -1. An IOException while preparing the metro data marks the request cancelled and
     * reports nothing to the listener.
     */
    public final void startRouting(final Context context, final GeoPoint end, final GeoPoint start, final TripDao dao, int mode, final RouteAdviceListener listener) {
        // All per-request fields are reset before any route work, so a cancel from an earlier
        // request does not block this one.
        calculating = true;
        cancelled = false;
        requestId = -1;
        requestToken = UUID.randomUUID().toString();

        // Declared outside the try so the finally block can reset it; it stays null on the
        // direct-route path.
        MetroRouter router = null;
        try {
            // Cached and current routes are cleared first so route ids read in the callbacks below
            // belong to this request.
            SKRouteManager.getInstance().clearAllRoutesFromCache();
            SKRouteManager.getInstance().clearCurrentRoute();

            if (mapView != null) {
                mapView.clearAllOverlays();
            }

            // mode 2: metro itinerary, walking to and from the stations
            if (mode == 2 && !cancelled) {

                    // The metro router reads its data from the voyage data folder for dao, passed
                    // with a trailing slash.
                    StoragePaths pathProvider = StoragePaths.getInstance(context);
                    String typeDataDir = pathProvider.getVoyageDataDir(dao) + "/";

                    router = new MetroRouter(context, typeDataDir);

                    // Filled by computeRoute with the metro path's coordinates and its step
                    // instructions; the callbacks below read both later, so they must stay
                    // unchanged until the last leg finishes.
                    final ArrayList<SKCoordinate> segmentPoints = new ArrayList<SKCoordinate>();
                    final ArrayList<TurnInstruction> routes = new ArrayList<TurnInstruction>();

                    if (!cancelled) {
                        router.setTransitEndpoints(start, end);
                        router.computeRoute(segmentPoints, routes);
                    }

                    // estimatedMinutes is added to, never reset here, so metro cost accumulates
                    // across calls until a walking leg overwrites it.
                    estimatedMinutes += router.cost;
                    // Kept in a final local because the walking-leg callbacks overwrite
                    // estimatedMinutes before the total is computed.
                    final double metroMinutes = router.cost;

                    // An empty point list means no metro path was found; the whole trip then falls
                    // back to a single route in the requested mode.
                    if (segmentPoints.isEmpty()) {

                        //We can't go by metro, so we switch to plain default routing for the whole journey
                        segmentPoints.clear();
                        // With mode 2 the fallback reaches the default case of
                        // calculateSimpleRoute, so the whole trip is routed on foot.
                        routes.clear();
                        calculateSimpleRoute(end, start, mode, context, listener);

                    } else {

                        // The two walking legs are chained: the second starts only inside the
                        // first callback, because calculateSegment replaces the shared route
                        // listener each time.
                        calculateSegment(new SKCoordinate(start.getLongitude(), start.getLatitude()), segmentPoints.get(0), new RouteCallback() {
                            @Override
                            public void onRouteReady(final int estimatedTime, final int routeID) {

                                // The first leg's coordinates, read by route id from the shared
                                // manager.
                                final List<SKCoordinate> startPath = SKRouteManager.getInstance().getCoordinatesForRoute(routeID);
                                final ArrayList<SKRouteAdvice> adviceList = new ArrayList<SKRouteAdvice>();
                                SKRouteManager startManager = SKRouteManager.getInstance();
                                AppPreferences.getInstance(context);
                                // Walking advice for the first leg comes first, then the metro
                                // steps, then the final leg's advice, giving one list in travel
                                // order.
                                adviceList.addAll(startManager.getAdviceList(routeID, AppPreferences.usesMetricUnits(context) ? SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS
                                                                                                                                 : SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET));

                                // Metro steps follow the first leg's advice in the order
                                // computeRoute produced them.
                                for (TurnInstruction instruction : routes) {
                                    // Each metro step gets a random id and the first leg's time in
                                    // minutes, e.g. 150 s gives 2 after integer division.
                                    RouteStep step = new RouteStep(new Random().nextInt(), (int) instruction.distance, estimatedTime / 60, instruction
                                        .getText(context, dao), instruction.location.longitude, instruction.location.latitude);
                                    step.details = instruction.turnType;
                                    adviceList.add(step);
                                }

                                final SKPolyline startPolyline;
                                // With no coordinates for the first leg, no start line is drawn,
                                // but its advice is still used.
                                if (startPath != null && !startPath.isEmpty()) {
                                    // Appends the first metro instruction's location so the
                                    // walking line joins the metro line; routes is assumed
                                    // non-empty whenever segmentPoints is.
                                    startPath.add(routes.get(0).location);
                                    startPolyline = buildPolyline(startPath);
                                } else {
                                    startPolyline = null;
                                }

                                // Started only now, inside the first leg's callback, so the
                                // manager's listener is not replaced while the first leg is
                                // pending; this leg walks from the last metro point to the end.
                                calculateSegment(segmentPoints.get(segmentPoints.size() - 1), new SKCoordinate(end.getLongitude(), end.getLatitude()), new RouteCallback() {

                                    @Override
                                    public void onRouteReady(final int estimatedEndTime, final int endRouteID) {

                                        SKRouteManager manager = SKRouteManager.getInstance();
                                        AppPreferences.getInstance(context);
                                        List<SKRouteAdvice> endDetails = manager.getAdviceList(endRouteID, AppPreferences.usesMetricUnits(context) ? SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS
                                                : SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
                                        List<SKCoordinate> endPath = SKRouteManager.getInstance().getCoordinatesForRoute(endRouteID);

                                        if (mapView != null) {
                                            // Overlays are cleared again here, after both legs are
                                            // known, so the three polylines (10, 11, 12) are drawn
                                            // together.
                                            mapView.clearAllOverlays();
                                        }

                                        // startPolyline is null when the first leg returned no
                                        // coordinates.
                                        if (startPolyline != null) {
                                            startPolyline.setIdentifier(10);
                                            if (mapView != null) {
                                                mapView.addPolyline(startPolyline);
                                            }
                                        }

                                        // The same four components go to fill and outline, so the
                                        // metro line has no visible border.
                                        SKPolyline routePolyline = new SKPolyline();
                                        routePolyline.setColor(new float[]{0.21f, 0.21f, 0.21f, 0.5f});
                                        routePolyline.setOutlineColor(new float[]{0.21f, 0.21f, 0.21f, 0.5f});
                                        // The metro line is drawn grey and thinner (8) than the
                                        // blue walking legs (10), using the metro points with
                                        // duplicates removed.
                                        routePolyline.setNodes(AppUtils.removeDuplicates(segmentPoints));

                                        routePolyline.setLineSize(8);
                                        routePolyline.setIdentifier(11);

                                        if (mapView != null) {
                                            mapView.addPolyline(routePolyline);
                                        }

                                        // The final leg's line is drawn only when it has
                                        // coordinates; its advice is handled separately below.
                                        if (endPath != null && !endPath.isEmpty()) {
                                            List<SKCoordinate> path = new ArrayList<SKCoordinate>();
                                            // Prepends the last metro instruction's location so
                                            // the final walking leg starts where the metro line
                                            // ends.
                                            path.add(routes.get(routes.size() - 1).location);
                                            path.addAll(endPath);
                                            SKPolyline polyline = buildPolyline(path);
                                            polyline.setIdentifier(12);

                                            if (mapView != null) {
                                                mapView.addPolyline(polyline);
                                            }
                                        }

                                        // End-leg advice goes last, after the metro steps, keeping
                                        // the list in travel order.
                                        if (endDetails != null && !endDetails.isEmpty()) {
                                            adviceList.addAll(endDetails);
                                        }

                                        if (listener != null) {
                                            // Total minutes count the two walking legs, each
                                            // truncated separately, plus the metro ride time.
                                            listener.onAdvices(adviceList, (estimatedTime / 60) + (int) metroMinutes + (estimatedEndTime / 60));
                                        }
                                    }

                                    @Override
                                    public void onRouteError(SKRouteListener.SKRoutingErrorCode errorCode) {
                                        // Nothing of the metro trip has been drawn yet when this
                                        // leg fails, since all drawing happens in the success
                                        // callback above.
                                        if (listener != null) {
                                            listener.onRouteError(errorCode);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRouteError(SKRouteListener.SKRoutingErrorCode errorCode) {
                                // If the first leg fails, the second is never requested and no
                                // advice is sent; only this error reaches the listener.
                                if (listener != null) {
                                    listener.onRouteError(errorCode);
                                }
                            }
                        });
                    }

            } else {
                    // Modes other than 2 route directly: mode 3 by car, all others on foot.
                    if (!cancelled) {
                        calculateSimpleRoute(end, start, mode, context, listener);
                    }
            }
        } catch (IOException e) {
            cancelled = true;
        } finally {
            // The router is reset even when routing failed, because the finally block runs on
            // every exit path.
            if (router != null) {
                // The callbacks use only the local segmentPoints, routes and metroMinutes, so
                // resetting the router before they run leaves their data intact.
                router.reset();
            }
        }
    }

    /**
     * Clears the token so pending work can tell this request was abandoned; it does not stop a
     * route already being calculated.
     */
    public final void cancel() {
        // The next startRouting clears this flag again.
        cancelled = true;
        requestToken = null;
    }

    /**
     * Mode 3 routes by car (fastest); every other mode routes on foot. Exactly one route is
     * requested.
     */
    private void calculateSimpleRoute(final GeoPoint end, final GeoPoint start, int mode, final Context context, final RouteAdviceListener listener) {
        // Route exposure and extended points are off and one route is asked for, the same settings
        // calculateSegment uses apart from the mode.
        SKRouteSettings route = new com.skobbler.ngx.routing.SKRouteSettings();
        route.setRouteExposed(false);
        route.setExtendedPointsReturned(false);
        route.setNoOfRoutes(1);
        // Coordinates are built as (longitude, latitude) from the GeoPoint's getters.
        route.setStartCoordinate(new SKCoordinate(start.getLongitude(), start.getLatitude()));
        route.setDestinationCoordinate(new SKCoordinate(end.getLongitude(), end.getLatitude()));

        // Only mode 3 is special-cased; mode 1 or any unknown value walks.
        switch (mode) {
            case 3:
                route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
                break;

            default:
                route.setRouteMode(SKRouteMode.PEDESTRIAN);
                break;
        }

        // Setting a listener replaces any earlier one on the shared route manager, so only the
        // latest request gets callbacks.
        SKRouteManager.getInstance().setRouteListener(new SKRouteListener() {
            @Override
            public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
                // Integer division truncates, so 119 s becomes 1 minute.
                estimatedMinutes = skRouteInfo.getEstimatedTime() / 60;
                int routeId = skRouteInfo.getRouteID();
                List<SKCoordinate> routePoints = SKRouteManager.getInstance().getCoordinatesForRoute(routeId);
                SKPolyline skPolyline = buildPolyline(routePoints);
                skPolyline.setIdentifier(15);

                if (mapView != null) {
                    mapView.addPolyline(skPolyline);
                }

                if (listener != null) {
                    SKRouteManager manager = SKRouteManager.getInstance();
                    AppPreferences.getInstance(context);
                    List<SKRouteAdvice> advices = manager.getAdviceList(routeId, AppPreferences.usesMetricUnits(context) ?
                            SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
                    // The minutes sent equal the estimatedMinutes just set; the advice list is
                    // fetched only when a listener exists.
                    listener.onAdvices(advices, skRouteInfo.getEstimatedTime() / 60);
                }
            }

            // The remaining callbacks do nothing for this calculation.
            @Override
            public void onAllRoutesCompleted() {
            }

            @Override
            public void onOnlineRouteComputationHanging(int i) {
            }

            @Override
            public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
            }

            @Override
            public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
                // On failure nothing is drawn and estimatedMinutes keeps its earlier value.
                if (listener != null) {
                    listener.onRouteError(skRoutingErrorCode);
                }
            }
        });
        SKRouteManager.getInstance().calculateRoute(route);
    }

    /**
     * Calculates one walking route between two coordinates and hands its time in seconds and its
     * route id to the callback.
     */
    final void calculateSegment(SKCoordinate start, SKCoordinate end, final RouteCallback callback) {
        // Always a pedestrian route with one result and no extended points.
        SKRouteSettings metroRoute = new com.skobbler.ngx.routing.SKRouteSettings();
        metroRoute.setStartCoordinate(start);
        metroRoute.setDestinationCoordinate(end);
        metroRoute.setRouteExposed(false);
        metroRoute.setRouteMode(SKRouteMode.PEDESTRIAN);
        metroRoute.setExtendedPointsReturned(false);
        metroRoute.setNoOfRoutes(1);
        // Installing this listener replaces whatever the manager held, including one still waiting
        // from another request.
        SKRouteManager.getInstance().setRouteListener(new SKRouteListener() {
            @Override
            public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
            }

            @Override
            public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
                // Overwrites estimatedMinutes with this leg's time alone, dropping anything added
                // before it.
                estimatedMinutes = skRouteInfo.getEstimatedTime() / 60;
                if (callback != null) {
                    skRouteInfo.getDistance();
                    // The time is passed on in seconds; the callbacks in startRouting divide by 60
                    // themselves.
                    callback.onRouteReady(skRouteInfo.getEstimatedTime(), skRouteInfo.getRouteID());
                }
            }

            @Override
            public void onOnlineRouteComputationHanging(int i) {
            }

            @Override
            public void onAllRoutesCompleted() {
            }

            @Override
            public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
                if (callback != null) {
                    callback.onRouteError(skRoutingErrorCode);
                }
            }
        });
        SKRouteManager.getInstance().calculateRoute(metroRoute);
    }

    /**
     * Builds the blue, half-transparent, width-10 line used for walking and direct routes;
     * duplicate points are dropped first.
     */
    public static SKPolyline buildPolyline(final List<SKCoordinate> points) {
        SKPolyline skPolyline = new SKPolyline();
        skPolyline.setColor(new float[]{0.163f, 0.418f, 0.743f, 0.5f});
        skPolyline.setOutlineColor(new float[]{0.163f, 0.418f, 0.743f, 0.5f});
        skPolyline.setNodes(AppUtils.removeDuplicates(points));
        skPolyline.setLineSize(10);
        return skPolyline;
    }

    /**
     * After release the map is no longer drawn on, but pending callbacks can still reach the
     * listener.
     */
    public final void release() {

        this.cancelled = true;
        this.requestToken = null;
        mapView = null;
    }
}
