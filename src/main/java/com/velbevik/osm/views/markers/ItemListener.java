/*
 * Callbacks from map markers: a node's action, a balloon opening with its marker and drawable, and
 * closing.
 */
package com.velbevik.osm.views.markers;

import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.overlay.DrawableItemBase;

public interface ItemListener {
    public void onItemAction(RouteNode node);
    public void onBalloonOpen(org.mapsforge.android.maps.overlay.OverlayItem layer, RouteNode node, DrawableItemBase item);

    public void onClose();
}
