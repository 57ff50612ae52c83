package com.velbevik.osm.views.markers;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.ItemState;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.osm.views.overlay.DrawableItemBase;

import org.mapsforge.core.model.GeoPoint;

/**
 * Balloon for SelectionOverlay; tapping the balloon itself hands the node to the listener as an
 * action.
 */
final class SelectionBalloonItem extends DrawableItemBase {
	/** The overlay that owns this item. */
	final SelectionOverlay overlay;

	/**
	 * Instantiates a new balloon item.
	 * 
	 * @param model
	 *            the overlay that owns this item
	 * @param item
	 *            the RouteNode this balloon shows
	 */
	SelectionBalloonItem(SelectionOverlay model, RouteNode item) {
		super(item);
		this.overlay = model;
	}

	/** {@inheritDoc} */
	@Override
	public Drawable getDrawable(GeoPoint tapItem) {
		// The cast assumes the tapped item is always a RouteNode; any other type throws
		// ClassCastException here.
		RouteNode ri = (RouteNode) tapItem;
		return BalloonFactory.createBalloon(
				ri.name, ri,
				ri.bearing, ri.sequence, ri.address,
				overlay.getProjection(), overlay.getContext(), ri.visited
				);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTap() {
		// sortIndex moves to ACTION only when a listener receives the node, matching the markers,
		// which set BALLOON under the same check.
		if (overlay.listener != null && item != null) {
			((RouteNode) item).sortIndex = ItemState.ACTION;
			overlay.listener.onItemAction((RouteNode) item);
		}
		return true;
	}

}
