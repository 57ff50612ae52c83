package com.velbevik.osm.views.markers;

import android.content.Context;
import android.graphics.Bitmap;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.RouteNode;

import java.util.List;

/**
 * Route map view that shows a single point of interest with its balloon.
 */
public final class ModelOverlay extends RouteMapView {
	/**
	 * Instantiates a new <code>ModelOverlay</code>.
	 * 
	 * @param context
	 *            context the methods of which may be used
	 * @param tripDao
	 *            RouteOverlay Dao
	 */
	public ModelOverlay(Context context, TripDao tripDao) {
		super(context, tripDao);

		// Starts centred on the current accommodation; loadTrips and setRoutesVisible are no-ops,
		// so this overlay only ever shows what showRoute or showBitmapRoute puts on it.
		this.setCurrentRoute(tripDao.loadCurrentAccommodation());
	}

	/** {@inheritDoc} */
	@Override
	protected void loadTrips() {
		// no trips to load
	}

	/** {@inheritDoc} */
	@Override
	public void setRoutesVisible(boolean refresh, boolean animate) {
		// nothing to reload
	}

	/**
	 * Shows the given point of interest as a marker with its balloon.
	 * 
	 * @param stop
	 *            the point to show
	 * @return whether the point was shown
	 */
	public boolean showRoute(PointOfInterest stop) {
		// A null stop returns false without touching the layer, balloon or selection.
		boolean result = false;
		if (stop != null) {
			// Any exception in the swap, balloon or selection steps is swallowed and reported only
			// as a false result; steps that ran before the failure are not undone.
			try {
				RouteNode item = new RouteNode(stop);
				// swap current route items
				ModelRouteItem routeItem = new ModelRouteItem(this, item);
				List<RouteOverlayItem> allPois = routeLayer.getItems();
				allPois.remove(routeItem);
				allPois.add(routeItem);
				// refresh the swapped item
				routeLayer.refreshItem(routeItem);
				// show balloon
				this.setBalloonItem(createBalloonItem(item));
				// select route
				getSelection().select(stop);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Shows the given point of interest as a marker with a picture balloon.
	 * 
	 * @param stop
	 *            the point to show
	 * @param bitmap
	 *            the picture shown in the balloon
	 * @return whether the point was shown
	 */
	public boolean showBitmapRoute(PointOfInterest stop, Bitmap bitmap) {
		boolean result = false;
		if (stop != null) {
			try {
				RouteNode item = new RouteNode(stop);
				// swap current route items

				ModelBitmapRouteItem routeItem = new ModelBitmapRouteItem(this, item, bitmap);
				List<RouteOverlayItem> allPois = routeLayer.getItems();
				allPois.remove(routeItem);
				allPois.add(routeItem);
				// refresh the swapped item
				routeLayer.refreshItem(routeItem);
				// show balloon
				this.setBalloonItem(createBitmapBalloon(item, bitmap));
				// select route
				getSelection().select(stop);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	/** Start position, area and start zoom of the map file, or null when none is open. */
	public final org.mapsforge.android.maps.MapView.MapFileHeader getMapPosition() {
		return getMapFileHeader();
	}

	/** Centre and zoom level of the view. */
	public final org.mapsforge.android.maps.MapViewPosition getMapController() {
		return getMapViewPosition();
	}

	/** Puts back the layers that are missing. */
	public final void refreshLayers() {
		resume();
	}

}
