/*
 * Drawable map item whose draw repeats DrawableItem's placement, overlap test and bounds restore.
 * The method is final and synchronized on the item, so subclasses cannot change it and a draw
 * cannot run alongside other code locking the same item.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class PaintedDrawableItem<T extends org.pellatec.track.GeoPoint> extends DrawableItem<T> {

    final Rect bounds = new Rect();

    private Paint paint = new Paint();

    public PaintedDrawableItem(T item) {
        super(item);
        paint.setFakeBoldText(true);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    /**
     * Returns true only when the drawable was drawn; it returns false when the item or its
     * drawable is null or when the shifted bounds miss the canvas.
     */
    @Override
    public final synchronized boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point mapOrigin) {

        Drawable drawable = getDrawable(item);
        if (item == null || drawable == null)
            return false;
        double latitude = item.latitude;
        int pixelX = (int) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(item.longitude, zoomLevel) - mapOrigin.x);
        int pixelY = (int) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);

        Rect originalBounds = drawable.copyBounds();
        int left = pixelX + originalBounds.left;
        int top = pixelY + originalBounds.top;
        int right = pixelX + originalBounds.right;
        int bottom = pixelY + originalBounds.bottom;
        boolean isOnCanvas = isOnCanvas(canvas, left, top, right, bottom);

        if (isOnCanvas) {
            drawable.setBounds(left, top, right, bottom);

            drawable.draw(canvas);
            // Restoring the bounds keeps them anchor-relative for the next draw and for tap tests
            // that read getBounds.
            drawable.setBounds(originalBounds);
            return true;
        }
        return false;
    };

}
