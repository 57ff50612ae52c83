package com.velbevik.osm.views.markers;

import com.velbevik.osm.ItemState;
import com.velbevik.osm.geo.RouteNode;

/**
 * Marker used by ModelOverlay; a tap always reopens the plain balloon for its node.
 */
final class ModelRouteItem extends RouteOverlayItem {
	/** The overlay that owns this item. */
	final ModelOverlay overlay;

	/**
	 * Instantiates a new route item.
	 * 
	 * @param model
	 *            the overlay that owns this item
	 * @param item
	 *            the RouteNode this marker provides
	 */
	ModelRouteItem(ModelOverlay model, RouteNode item) {
		super(model, item);
		this.overlay = model;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTappable() {
		// Without a listener or node the tap is still consumed, but no balloon opens and sortIndex
		// is left unchanged.
		if (overlay.listener != null && item != null) {
			item.sortIndex = ItemState.BALLOON;
			overlay.listener.onBalloonOpen(this, item, overlay.createBalloonItem(item));
		}
		return true;
	}

}
