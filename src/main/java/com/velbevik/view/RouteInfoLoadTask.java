/*
 * Prepares the routing map for MapViewRoutingActivity in two phases. In the background it sets the
 * current route from the stored accommodation, then, depending on mapMode, either shows the
 * searched street or sets the start and end markers. On the main thread it reads mapMode again,
 * either to reveal the routing banners and request turn instructions or, in other modes, to reset
 * routing. Both phases swallow exceptions, so a failure leaves the map without the new route or
 * panels.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.views.markers.BaseMarkerLayer;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

/**
 * Loads the stored route and the start and end points off the main thread. The destination title
 * is returned when routing could be set up.
 */
final class RouteInfoLoadTask extends AsyncTask<Integer, Integer, Object> {
	final MapViewRoutingActivity activity;

	RouteInfoLoadTask(MapViewRoutingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Integer... params) {
		return loadRouteInfo();
	}

	@Override
	protected final void onPostExecute(Object o) {
		try {
			// The result may arrive after the user has left, so the views are not touched then.
			if (activity.isFinishing()) {
				return;
			}
			// mapMode is read again here, not carried in the result, so the mode at this moment
			// decides which branch runs.
			switch (activity.mapMode) {
				case STREETS:
					break;
				case ROUTAGE:
					// A null result means no start or end point was found, so the routing panels
					// stay hidden.
					if (o != null) {
						activity.bannerGallery.setOnPageChangeListener(new DirectionBannerPageListener(this));
						((TextView) activity.findViewById(R.id.destinationFinalTV)).setText(o.toString());
						activity.estimatedTimeView = (TextView) activity.findViewById(R.id.estimatedTime);
						activity.bottomBannerLayout.setVisibility(View.VISIBLE);
						activity.destinationInfoView.setVisibility(View.VISIBLE);
						// The transport view shows only when the trip settings report multiple
						// stations.
						activity.transportView.setVisibility(TripSettings.getInstance(activity.tripDatabase).multipleStations ? View.VISIBLE : View.GONE);
						// Turn instructions are fetched only after the endpoints are set.
						activity.loadRouteData();
					}
					break;
				default:
					// Any mode other than streets or routing clears leftover route state.
					activity.resetRouting();
					break;
			}
		} catch (Exception e) {
		}
		// Reached after every branch and after a swallowed exception. The base AsyncTask
		// implementation does nothing with the result.
		super.onPostExecute(o);
	}

	private Object loadRouteInfo() {
		// setCurrentRoute runs before the mode switch, so the accommodation route is set in every
		// mode.
		try {
			((BaseMarkerLayer) activity.mapView).setCurrentRoute(activity.tripDatabase.loadCurrentAccommodation());
			switch (activity.mapMode) {
				case STREETS:
					// An id of -1 means no search result, so nothing more is drawn in streets
					// mode.
					if (activity.searchResultId != -1) {
						((BaseMarkerLayer) activity.mapView).showRoute(activity.getTripDao().getStreetById(activity.searchResultId, activity.getApplicationContext()));
					}
					break;
				case ROUTAGE:
					PointOfInterest end = activity.getDestinationPoi();
					GeoPoint startPoint = activity.getStartPoint();
					PointOfInterest start = activity.tripDatabase.loadAttractionDetails(activity.destinationPoiId);
					// Both the start coordinate and the end POI are needed. The start POI passed
					// on may still be null.
					if (end != null && startPoint != null) {
						((BaseMarkerLayer) activity.mapView).setStartEndPoints(start, end);
						return end.title;
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
		// Returned in streets mode, in other modes, when an endpoint is missing, or after any
		// exception. onPostExecute then shows no routing panels.
		return null;
	}
}
