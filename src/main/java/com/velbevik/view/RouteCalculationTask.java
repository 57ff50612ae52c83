/*
 * Computes a route to the activity's destination in the background and reports the outcome on the
 * UI thread. A waiting dialog is shown first. The worker picks a start point, runs the activity's
 * route calculator and draws the resulting points on the map layer. Afterwards the dialog is
 * dismissed, then either the estimated time and loader are refreshed or an error is shown by
 * result code, and the calculator is disposed. State is shared through the activity's routeHelper,
 * dataStore and mapView fields.
 */
package com.velbevik.view;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velbevik.Navigator;
import com.velbevik.data.RouteCalculator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.views.markers.BaseMarkerLayer;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.fragment.WaitingDialog;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

final class RouteCalculationTask extends AsyncTask<Object, Void, Void> {

	final MapViewRoutingActivity activity;

	RouteCalculationTask(MapViewRoutingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Object... params) {
		return calculateRoute();
	}

	private Void calculateRoute() {
		try {

			// Requests a garbage collection before the memory-heavy routing work.
			System.gc();
			PointOfInterest poi = activity.getDestinationPoi();
			final Context ctxt = activity.getApplicationContext();

			GeoPoint start = null;
			// With geolocation enabled, the map's last known fix becomes the start and is saved to
			// preferences as floats. If there is no fix, or geolocation is off, the activity's
			// stored start point is used.
			if (AppPreferences.isGeoLoc(ctxt)) {
				final Location loc = ((BaseMarkerLayer) activity.mapView).getLastLocation();
				if (loc != null) {
					start = new GeoPoint(loc);
					AppPreferences.setStartLat((float) start.latitude, ctxt);
					AppPreferences.setStartLon((float) start.longitude, ctxt);
				}
			}
			if (start == null) {
				start = activity.getStartPoint();
			}
			final GeoPoint end = new GeoPoint(poi.latitude, poi.longitude);
			// No route is computed when start and destination are the same point, so routeHelper
			// may stay null and the post-step then reports an error.
			if (!GeoUtils.isSamePoint(end, start)) {

				// The calculator is created lazily and reused while the activity holds it;
				// onPostExecute disposes and clears it.
				if (!activity.isFinishing() && (activity.routeHelper == null)) {
					activity.routeHelper = new RouteCalculator(ctxt, activity.getTripDao());
				}
				activity.routeHelper.calculate(ctxt, end, start, activity.dataStore, activity.routingEnabled);

				// Points are drawn only for a calculation that was not cancelled and whose request
				// id has stored points.
				if ((activity.routeHelper != null) && !activity.routeHelper.isCancelled()
						&& activity.dataStore.hasRoutePoints(activity.routeHelper.requestId)) {
					((BaseMarkerLayer) activity.mapView).clearRoute();
					((BaseMarkerLayer) activity.mapView).showRoute(activity.dataStore.findRoutePoints(
							activity.routeHelper.requestId), activity.routeHelper.awaitingCallback);
				}
			}

		} catch (OutOfMemoryError e) {
			// free as much memory as possible
			System.gc();
		} catch (Exception e) {
			// do nothing
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		Navigator.getInstance();
		Navigator.showMessageDialog(activity.getSupportFragmentManager(), activity.getString(R.string.Cancel), activity.getString(R.string.We_are_computing_the_route_to_your_destination), 645);

		if (!activity.isFinishing()) {
			super.onPreExecute();
		}
	}

	@Override
	protected final void onPostExecute(Void result) {

		if (!activity.isFinishing()) {
			try {
				// stop the dialog
				WaitingDialog.dismiss(activity.getSupportFragmentManager());

				if ((activity.routeHelper != null) && !activity.routeHelper.isCancelled()
						&& activity.dataStore.hasRoutePoints(activity.routeHelper.requestId)) {

					activity.estimatedTimeView.setText("");
					// Only a total time under 90 is formatted. For example, 45 shows as " ~"
					// followed by the formatted duration; otherwise the field stays empty.
					if (activity.routeHelper.totalTime < 90) {
						String formattedTime = StringUtils.formatDuration((int) activity.routeHelper.totalTime, activity.getApplicationContext());
						// update estimated time
						if (!StringUtils.isEmpty(formattedTime)) {
							activity.estimatedTimeView.setText(" ~" + formattedTime);
						}
					}

					Bundle bundle = new Bundle();
					bundle.putString("facebook-session", activity.routeHelper.requestId); //$NON-NLS-1$
					// Restarts loader 0, handing the request id to the activity's loader
					// callbacks.
					activity.getSupportLoaderManager().restartLoader(0, bundle, activity);

					// Result codes are string resource ids, so an error code is passed straight to
					// showErrorMessage as the message.
					switch (activity.routeHelper.resultCode) {
					case R.string.There_is_no_foot_path_between_specified_locations__:
						activity.resetRouting();
						activity.showErrorMessage(activity.routeHelper.resultCode);
						break;
					case R.string.No_public_transport_near_POI:
						activity.resetRouting();
						activity.showErrorMessage(activity.routeHelper.resultCode);
						break;
					default:
						break;
					}
					// force repaint
					((BaseMarkerLayer) activity.mapView).refresh();
				} else if (activity.routeHelper != null) {
					switch (activity.routeHelper.resultCode) {
					// Code 1 without route points shows only the destination marker.
					case 1:
						((BaseMarkerLayer) activity.mapView).showPoi(activity.getDestinationPoi());
						activity.resetRouting();
						break;
					case R.string.No_public_transport_near_POI:
						activity.resetRouting();
						activity.showErrorMessage(activity.routeHelper.resultCode);
						break;
					case R.string.We_cannot_calculate_the_routing_between_the_specified_locations:
						activity.resetRouting();
						activity.showErrorMessage(activity.routeHelper.resultCode);
						break;
					default:
						activity.resetRouting();
						break;
					}

				} else {
					// When there is no calculator at all, the message depends on whether routing
					// is enabled.
					activity.resetRouting();
					if (activity.routingEnabled) {
						activity.showErrorMessage(R.string.No_public_transport_near_POI);
					} else {
						activity.showErrorMessage(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
					}
				}
			} catch (Exception e) {
				// do nothing
			} finally {
				// Disposing and clearing the helper makes the next run build a fresh calculator.
				if (activity.routeHelper != null) {
					activity.routeHelper.dispose();
					activity.routeHelper = null;
				}
			}
		}
	}

}
