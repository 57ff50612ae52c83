package com.velbevik.osm.views.markers;

import android.content.Context;

import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.overlay.DrawableItemBase;

import java.util.List;

/**
 * Route map view showing the markers loaded for a selected id.
 */
public final class SelectionOverlay extends RouteMapView {
	/** Journal queries dao. */
	final JournalDao poiDao;
	/**
	 * Zero until setSelectedId is called; setRoutesVisible passes whatever value is held to the
	 * journal dao.
	 */
	private long selectedId;

	/**
	 * Instantiates a new <code>SelectionOverlay</code>.
	 * @param context
	 *            context the methods of which may be used
	 * @param tripDao
	 *            RouteOverlay Dao
	 * @param poiDao
	 *            journal Dao
	 */
	public SelectionOverlay(Context context, TripDao tripDao, JournalDao poiDao) {
		super(context, tripDao);
		this.poiDao = poiDao;
	}

	/** Sets the selected id and reloads the markers. */
	public final void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
		// Reloading with zoomToFit true means every new selection also moves the map to fit its
		// markers.
		setRoutesVisible(false, true);
	}
	
	@Override
	public RouteOverlayItem createRouteItem(RouteNode item) {
		return new SelectionRouteItem(this, item);
	}
	
	@Override
	protected DrawableItemBase<RouteNode> createBalloonItem(RouteNode selected) {
		return new SelectionBalloonItem(this, selected);
	}

	/** {@inheritDoc} */
	@Override
	public void setRoutesVisible(boolean control, boolean zoomToFit) {
		// The list is cleared in place and refilled by the dao, so the layer keeps the same list
		// instance; the selection is cleared too, as it may refer to removed items.
		List items = routeLayer.getItems();
		items.clear();
		getSelection().clear();
		getResources();
		poiDao.addMapMarkers(selectedId, items, this);
		refreshRouteLayer();
		// The control flag is ignored; only zoomToFit changes behaviour.
		if (zoomToFit) {
			zoomToItems();
		}
	}

	/** Start position, area and start zoom of the map file, or null when none is open. */
	public final org.mapsforge.android.maps.MapView.MapFileHeader getMapInfo() {
		return getMapFileHeader();
	}

	public final org.mapsforge.android.maps.MapView.MapFileHeader getCurrentOverlay() {
		return getMapFileHeader();
	}

	/** Centre and zoom level of the view. */
	public final org.mapsforge.android.maps.MapViewPosition getPositionController() {
		return getMapViewPosition();
	}

	/** Puts back the layers that are missing. */
	public final void addOverlays() {
		resume();
	}

	/** Shows the journal entries of the day that starts at the time (ms). */
	public final void showDay(long dayStart) {
		setSelectedId(dayStart);
	}

	/** Opens the balloon of an item. */
	public final void openItem(DrawableItemBase balloon) {
		setBalloonItem(balloon);
	}

}
