// Stand-in for the Skobbler maps SDK: the routing engine. Without road data it computes a straight route from
// start to destination (haversine distance, 5 km/h on foot, 50 km/h by car), keeps it under a route id, and
// answers the listener at once on the calling thread.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SKRouteManager {

    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double WALK_SPEED_MS = 5000.0 / 3600.0;
    private static final double CAR_SPEED_MS = 50000.0 / 3600.0;

    private static SKRouteManager instance;

    private final Map<Integer, List<SKCoordinate>> routes = new HashMap<Integer, List<SKCoordinate>>();
    private SKRouteListener routeListener;
    private int nextRouteId = 1;
    private int currentRouteId = -1;

    public static synchronized SKRouteManager getInstance() {
        if (instance == null) {
            instance = new SKRouteManager();
        }
        return instance;
    }

    public synchronized void setRouteListener(SKRouteListener listener) {
        this.routeListener = listener;
    }

    /**
     * One route is made per call, so onAllRoutesCompleted follows it straight away;
     * onOnlineRouteComputationHanging and onServerLikeRouteCalculationCompleted are never called
     * here, whereas the SDK can compute alternative routes and report on online computation.
     */
    public void calculateRoute(SKRouteSettings settings) {
        SKRouteListener listener;
        SKRouteInfo info = null;
        SKRouteListener.SKRoutingErrorCode error = null;
        synchronized (this) {
            listener = routeListener;
            SKCoordinate start = settings.getStartCoordinate();
            SKCoordinate end = settings.getDestinationCoordinate();
            if (!isValid(start)) {
                error = SKRouteListener.SKRoutingErrorCode.INVALID_START;
            } else if (!isValid(end)) {
                error = SKRouteListener.SKRoutingErrorCode.INVALID_DESTINATION;
            } else {
                double distance = distance(start, end);
                if (distance < 1) {
                    error = SKRouteListener.SKRoutingErrorCode.SAME_START_AND_DESTINATION;
                } else {
                    double speed = settings.getRouteMode() == SKRouteSettings.SKRouteMode.PEDESTRIAN ? WALK_SPEED_MS : CAR_SPEED_MS;
                    List<SKCoordinate> points = new ArrayList<SKCoordinate>();
                    points.add(new SKCoordinate(start.getLongitude(), start.getLatitude()));
                    points.add(new SKCoordinate(end.getLongitude(), end.getLatitude()));
                    int id = nextRouteId++;
                    routes.put(id, points);
                    currentRouteId = id;
                    info = new SKRouteInfo(id, (int) Math.round(distance), (int) Math.round(distance / speed));
                }
            }
        }
        if (listener != null) {
            if (info != null) {
                listener.onRouteCalculationCompleted(info);
                listener.onAllRoutesCompleted();
            } else {
                listener.onRouteCalculationFailed(error);
            }
        }
    }

    public synchronized void clearAllRoutesFromCache() {
        routes.clear();
        currentRouteId = -1;
    }

    /**
     * Only forgets the id: no route is drawn on the map here, whereas the SDK also removes the
     * current route from the map view.
     */
    public synchronized void clearCurrentRoute() {
        currentRouteId = -1;
    }

    public synchronized List<SKCoordinate> getCoordinatesForRoute(int routeId) {
        List<SKCoordinate> points = routes.get(routeId);
        List<SKCoordinate> copy = new ArrayList<SKCoordinate>();
        if (points != null) {
            for (SKCoordinate point : points) {
                copy.add(new SKCoordinate(point.getLongitude(), point.getLatitude()));
            }
        }
        return copy;
    }

    /**
     * One advice per route point; each carries the distance in metres from the previous one (the unit type
     * only changes spoken/written advice, which is not produced here). Street names are unknown: empty.
     */
    public synchronized List<SKRouteAdvice> getAdviceList(int routeId, SKMaps.SKDistanceUnitType unitType) {
        List<SKRouteAdvice> advices = new ArrayList<SKRouteAdvice>();
        List<SKCoordinate> points = getCoordinatesForRoute(routeId);
        SKCoordinate previous = null;
        for (SKCoordinate point : points) {
            int step = previous == null ? 0 : (int) Math.round(distance(previous, point));
            advices.add(new SKRouteAdvice(point, "", step));
            previous = point;
        }
        return advices;
    }

    private static boolean isValid(SKCoordinate c) {
        return c != null && Math.abs(c.getLatitude()) <= 90 && Math.abs(c.getLongitude()) <= 180;
    }

    static double distance(SKCoordinate a, SKCoordinate b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
