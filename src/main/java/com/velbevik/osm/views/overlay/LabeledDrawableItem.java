/*
 * Drawable map item that also writes a text label over its drawable. It places the drawable as
 * DrawableItem does, and when the drawable is on the canvas, the label from getLabel is measured
 * and drawn in white, bold, anti-aliased text sized by getTextSize.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class LabeledDrawableItem<T extends org.pellatec.track.GeoPoint> extends DrawableItem<T> {

    /**
     * Reused for each label measurement and filled by getTextBounds on every draw.
     */
    final Rect textBounds = new Rect();

    private Paint textPaint = new Paint();

    public LabeledDrawableItem(T item) {
        super(item);
        textPaint.setFakeBoldText(true);
        // getTextSize is read once, during construction, so a later change in what it returns does
        // not resize the label.
        textPaint.setTextSize(getTextSize());
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
    }

    public float getTextSize() {
        return 20;
    }

    /**
     * Final and synchronized on the item, so it cannot overlap other code that locks the same
     * item, such as SingleItemOverlay's draw and tap check.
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

            // getLabel must not return null, because its length is read right below.
            String text = getLabel();

            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();

            // The horizontal position centers the measured text over the drawable's intrinsic
            // width; the vertical position starts a third of the way down and adds half the text's
            // center offset plus 7 pixels. Example: left 84, top 18, a 32×32 drawable, text bounds
            // right 30 and centerY -7 give x = 84+16-15 = 85 and y = 18+10+3+7 = 38.
            canvas.drawText(text,
                    left + width / 2 - textBounds.right / 2,
                    top + height / 3 + Math.abs(textBounds.centerY()) / 2 + 7, textPaint);

            drawable.setBounds(originalBounds);
            return true;
        }
        return false;
    };

    public abstract String getLabel();
}
