package com.velbevik.osm.views.markers;

import android.graphics.Bitmap;

import com.velbevik.osm.ItemState;
import com.velbevik.osm.geo.RouteNode;

/**
 * Marker used by ModelOverlay that reopens a picture balloon with the bitmap given at
 * construction.
 */
final class ModelBitmapRouteItem extends RouteOverlayItem {
	/** The overlay that owns this item. */
	final ModelOverlay overlay;
	final Bitmap bitmap;
	/**
	 * Instantiates a new route item.
	 * 
	 * @param model
	 *            the overlay that owns this item
	 * @param center
	 *            the RouteNode this marker provides
	 * @param bitmap
	 *            the picture shown in the balloon
	 */
	ModelBitmapRouteItem(ModelOverlay model, RouteNode center, Bitmap bitmap) {
		super(model, center);
		this.overlay = model;
		this.bitmap = bitmap;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTappable() {
		// The tap is consumed even when no listener is set, so it never falls through to the map.
		if (overlay.listener != null && item != null) {
			item.sortIndex = ItemState.BALLOON;
			overlay.listener.onBalloonOpen(this, item, overlay.createBitmapBalloon(item, bitmap));
		}
		return true;
	}

}
