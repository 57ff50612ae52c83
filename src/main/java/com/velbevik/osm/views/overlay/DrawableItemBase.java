/*
 * Passes the wrapped point straight to DrawableItem and adds no behaviour of its own.
 */
package com.velbevik.osm.views.overlay;

public abstract class DrawableItemBase<T extends org.mapsforge.core.model.GeoPoint> extends DrawableItem<T> {

    public DrawableItemBase(T item) {
        super(item);
    }
}
