/*
 * Draws a place's marker as its icon centred on the point with its name in a filled box beneath,
 * and reports the area of both as the marker's bounds. When neither an icon nor a name can be
 * drawn, it falls back to the plain circle of ArMarker.
 */
package com.velbevik.ar.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Marker of a place: its icon with its name written under it.
 */
public class PoiMarker extends ArMarker {

    private static final float TEXT_SIZE = 28f;
    /**
     * The label box is TEXT_SIZE plus PADDING above and below: 28 + 2 × 6 = 40 pixels high.
     */
    private static final float PADDING = 6f;

    private final Bitmap icon;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PoiMarker(final String name, final double latitude, final double longitude, final Bitmap icon,
                     final Typeface typeface, final int id) {
        super(name, latitude, longitude, id);
        this.icon = icon;
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(final Canvas canvas, final float x, final float y, final boolean selected, final RectF bounds) {
        // top and bottom start at y and stay equal only when nothing was drawn, which selects the
        // fallback at the end.
        float top = y;
        float bottom = y;
        float halfWidth = 0;
        // A recycled bitmap cannot be drawn, so it counts as no icon.
        if (icon != null && !icon.isRecycled()) {
            halfWidth = icon.getWidth() / 2f;
            top = y - icon.getHeight() / 2f;
            bottom = y + icon.getHeight() / 2f;
            canvas.drawBitmap(icon, x - halfWidth, top, null);
        }
        if (name != null && name.length() > 0) {
            final float textWidth = textPaint.measureText(name);
            final float labelTop = bottom + PADDING;
            final float labelBottom = labelTop + TEXT_SIZE + 2 * PADDING;
            // Selection changes only the box colour; the text stays white.
            labelPaint.setColor(selected ? 0xCC2E8B57 : 0x99000000);
            canvas.drawRect(x - textWidth / 2 - PADDING, labelTop, x + textWidth / 2 + PADDING, labelBottom, labelPaint);
            // The baseline sits PADDING plus the font's descent above the box bottom, so
            // descenders stay inside the box.
            canvas.drawText(name, x, labelBottom - PADDING - textPaint.descent(), textPaint);
            // Bounds take the wider of icon and label: a 40-pixel icon and 100-pixel text give
            // max(20, 50 + 6) = 56.
            halfWidth = Math.max(halfWidth, textWidth / 2 + PADDING);
            bottom = labelBottom;
        }
        if (top == bottom) {
            super.draw(canvas, x, y, selected, bounds);
        } else {
            bounds.set(x - halfWidth, top, x + halfWidth, bottom);
        }
    }
}
