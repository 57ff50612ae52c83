/*
 * Marker for a RouteNode on a RouteMapView. Its icon comes from the view's per-category cache. A
 * tap marks the node BALLOON and hands the coupon balloon to the listener's onBalloonOpen, and a
 * long press marks it DETAILS and calls onItemAction. Both handlers consume the event whether or
 * not a listener is set.
 */
package com.velbevik.osm.views.markers;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.ItemState;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.overlay.DrawableItem;

public class RouteOverlayItem extends DrawableItem<RouteNode> {

	final RouteMapView mapView;

	public RouteOverlayItem(RouteMapView mapView,
		RouteNode item) {
		super(item);
        this.mapView = mapView;
    }

	
    @Override
    public Drawable getDrawable(RouteNode item) {
		return mapView.getIconDrawable(
			item.category,
			item.sequence,
			item.address);
    }
    

	@Override
	public boolean isTappable() {
		if (mapView.listener != null && item != null && !mapView.destroyed) {
			item.sortIndex = ItemState.BALLOON;
			mapView.listener.onBalloonOpen(
				this, 
				item, 
				mapView.createCouponBalloon(item));
		}
		return true;
	}

	@Override
	public final boolean onLongPress() {
		if (mapView.listener != null && item != null) {
			item.sortIndex = ItemState.DETAILS;
			mapView.listener.onItemAction(item);
		}
		return true;
	}

}
