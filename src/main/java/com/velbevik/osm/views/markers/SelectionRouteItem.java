package com.velbevik.osm.views.markers;

import com.velbevik.osm.ItemState;
import com.velbevik.osm.geo.RouteNode;

/**
 * Marker whose tap opens either a picture balloon or a plain balloon depending on the node
 * category.
 */
final class SelectionRouteItem extends RouteOverlayItem {
	/** The overlay that owns this item. */
	final SelectionOverlay overlay;

	/**
	 * Instantiates a new route item.
	 * 
	 * @param model
	 *            the overlay that owns this item
	 * @param item
	 *            the RouteNode this marker provides
	 */
	SelectionRouteItem(SelectionOverlay model, RouteNode item) {
		super(model, item);
		this.overlay = model;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTappable() {
		if (overlay.listener != null && item != null) {
			item.sortIndex = ItemState.BALLOON;
			// items of this category open a picture balloon
			if (item.category == 900002) {
				overlay.listener.onBalloonOpen(this, item, overlay.createBitmapBalloon(item, overlay.poiDao.decodeThumbnail(item.name)));
			} else {
				overlay.listener.onBalloonOpen(this, item, overlay.createBalloonItem(item));
			}
		}
		return true;
	}

}
