/*
 * Computes a route between two GeoPoints and stores the resulting points and turn instructions
 * through a RouteDao under a random request id. The route is either direct, using RouteFinder, or
 * multi-modal, using MetroRouter. calculate first passes this calculator to the DAO's findTrip; if
 * requestId is set afterwards, that stored trip is used and nothing is computed. Results are
 * returned through public fields: requestId, resultCode (a string resource id or the finder's
 * build result) and totalTime. Endpoints are handed to the DAO and the routers in end-then-start
 * order, and cancel or dispose mark the calculator cancelled and release the finder.
 */
package com.velbevik.data;

import android.content.Context;

import com.velbevik.dao.RouteDao;
import com.velbevik.dao.TripDao;
import com.velbevik.itinerary.MetroRouter;
import com.velbevik.itinerary.RouteFinder;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.NullTarget;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.UUID;

import org.pellatec.track.GeoPoint;

public final class RouteCalculator {

	/**
	 * Set to a fresh random UUID for each computed route and cleared by cancel and dispose;
	 * calculate takes a non-null value after findTrip as a stored hit.
	 */
	public volatile String requestId;
	public GeoPoint origin;
	public GeoPoint destination;
	/**
	 * Set to true when calculate starts, and set to false only when a stored trip is found.
	 */
	public boolean awaitingCallback = true;
	
	private String routeDirectory;
    private boolean cancelled;
    private RouteFinder routeFinder = null;
    /**
     * The multi-modal path adds to this value, while the direct path overwrites it.
     */
    public double totalTime = 0;
	/**
	 * -1 until a route is built; notifyResult replaces a build result of 0 with the error string
	 * id.
	 */
	public int resultCode;
    
    public RouteCalculator(Context ctx,TripDao trip) {

		// Per-trip routing data directory, given a trailing slash so that file names can be
		// appended to it.
		routeDirectory = StoragePaths.getInstance(ctx).getVoyageDataDir(trip)+"/";

        this.cancelled = false;
        this.resultCode = -1;
    }

	public boolean isCancelled() {
        return this.cancelled;
    }

	public boolean calculate(Context ctx,GeoPoint startPoint, GeoPoint endPoint,RouteDao dao,boolean isPublicCarpooling) {
		this.destination = endPoint;
		this.origin = startPoint;
		this.awaitingCallback = true;

		boolean isOk = true;

		// first time search is only in local database
		if (dao!=null) {

			// findTrip receives this calculator and marks a hit by setting requestId.
			dao.findTrip(endPoint, startPoint, isPublicCarpooling, this);

			if (this.requestId!=null) {
				awaitingCallback = false;
				return true;
			}
		}

		// If no stored trip was found, the isPublicCarpooling flag picks multi-modal or direct
		// routing.
		isOk = isPublicCarpooling ?
			this.calculateMultiModal(ctx, startPoint, endPoint,dao) :
			this.calculateDirect(ctx, startPoint, endPoint,dao);

		return isOk;
    }

	/**
	 * A first pass computes a transit route into basePoints. If it is empty, a single walking
	 * route is built. Otherwise three legs are joined in order: end to its station, the transit
	 * part, then station to start.
	 */
	private boolean calculateMultiModal(final Context ctx,final GeoPoint startPoint,final GeoPoint endPoint, final RouteDao dao) {

		ArrayList<GeoPoint> points		  = new ArrayList<GeoPoint>();
		ArrayList<TurnInstruction> turns        = new ArrayList<TurnInstruction>();
		try {
            this.requestId = UUID.randomUUID().toString();

			MetroRouter router = new MetroRouter(ctx,routeDirectory);
            this.routeFinder = router;

			ArrayList<GeoPoint> basePoints				= new ArrayList<GeoPoint>();
			ArrayList<TurnInstruction> baseTurns		= new ArrayList<TurnInstruction>();

			if (!this.cancelled) {

				new NullTarget();
				// make a first estimation using walking and public transport
				router.setTransitEndpoints(endPoint,startPoint);
				router.computeRoute(basePoints, baseTurns);
			}

			// The router's cost is added even when the first pass was skipped because of
			// cancellation.
			this.totalTime += router.cost;

			if (basePoints.isEmpty()) { // no public transport results

                // first lets clean some objects
                basePoints.clear();
                baseTurns.clear();

				if (!this.cancelled)
                    this.resultCode = router.buildSteps(points, turns);

                // Each built leg adds travelTime / 80.0; for example, a travelTime of 1600 adds
                // 20.
                this.totalTime += router.travelTime / 80.0;

				// The no-stations message replaces whatever the build returned.
				if (!router.hasStations()) {
					this.resultCode = R.string.No_public_transport_near_POI;
				}

				notifyResult(dao,points,turns,false);

			} else {
				// our first estimation contains public transport: calculate
				// it again with stations as endpoints, then merge with the base part.
				routeFinder.setEndpoints(endPoint,startPoint);

				// The first leg runs from the end point to its snapped station.
				router.snapToStation(router.endCoord);

				if (!this.cancelled)
						this.resultCode = router.buildSteps(points, turns);

                this.totalTime += router.travelTime / 80.0;

				// The transit part is appended after the first leg, so points stay in travel
				// order.
				points.addAll(basePoints);
				turns.addAll(baseTurns);

				router.snapToStation(router.startCoord,startPoint);

				if (!this.cancelled)
					this.resultCode = router.buildSteps(points, turns);

                this.totalTime += router.travelTime / 80.0;

				notifyResult(dao,points,turns,true);
			}

			// The direction preference is reset only after the route has been stored.
			AppPreferences.setCurrentDirection(-1, ctx);

        } catch (final Exception e) {

			// On failure the calculator is marked cancelled and false is returned; finally still
			// clears the lists and releases the finder.
			this.cancelled = true;

            return false;

        } finally {

            points.clear();
            turns.clear();

            releaseFinder();
		}

		return true;
    }
	
	/**
	 * A result of 0 becomes the error message id and nothing is saved. Otherwise the trip, its
	 * points and its instructions are saved under requestId, and each list is cleared after it is
	 * written.
	 */
	private void notifyResult(RouteDao dao,ArrayList<GeoPoint> points,ArrayList<TurnInstruction> turns,boolean isMultimodal) {


		if (this.resultCode == 0) {
			this.resultCode = R.string.We_cannot_calculate_the_routing_between_the_specified_locations;
		} else if (dao != null) {
			// now we have a valid route, save it in database
			dao.saveTrip(this,this.requestId,isMultimodal);
			dao.saveRoutePoints(points, this.requestId);
			// now lets clean some objects
			points.clear();
			dao.saveInstructions(turns, this.requestId);
			turns.clear();
		}

	}

	/**
	 * Builds one route with a new RouteFinder and overwrites totalTime with its travel time.
	 */
	private boolean calculateDirect(Context ctx, final GeoPoint startPoint, final GeoPoint endPoint,final RouteDao dao) {

		boolean isOk = true;
		ArrayList<GeoPoint> points		  = new ArrayList<GeoPoint>();
		ArrayList<TurnInstruction> turns        = new ArrayList<TurnInstruction>();

        try {
			this.requestId = UUID.randomUUID().toString();

			releaseFinder();
			new NullTarget();
			routeFinder = new RouteFinder(ctx,routeDirectory);
            routeFinder.setEndpoints(endPoint,startPoint);

			this.resultCode = routeFinder.buildSteps(points, turns);

			// fill in route statistics
			this.totalTime = routeFinder.travelTime / 80.0;

			notifyResult(dao,points,turns,false);
            
            AppPreferences.setCurrentDirection(-1, ctx);


		} catch (final Exception e) {
			isOk = false;
			this.cancelled = true;
		} finally {
            
			points.clear();
			turns.clear();
			
			releaseFinder();
		} 

		return isOk;
	}

	/**
	 * Resets and drops the finder; calling it again does nothing.
	 */
	private void releaseFinder() {
		if (routeFinder != null) {
			routeFinder.reset();
			routeFinder = null;
		}
	}
    
	/**
	 * Only sets the flag; the multi-modal path checks it before each build step, and the direct
	 * path does not check it.
	 */
	public void cancel() {
        this.cancelled = true;
		requestId = null;
        releaseFinder();
	}
	
	/**
	 * Like cancel, but it also drops the route directory.
	 */
	public void dispose() {
        this.cancelled = true;
		this.requestId = null;
        releaseFinder();

		routeDirectory = null;
	}
}
