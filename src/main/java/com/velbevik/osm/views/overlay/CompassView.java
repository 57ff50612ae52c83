/*
 * Text view showing a single glyph from a custom typeface, rotated about the view's center by the
 * negated bearing. Nothing is drawn until setHeading first runs, because the heading field starts
 * at a sentinel value that onDraw checks.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.FontManager;

public class CompassView extends TextView {

    /**
     * -500 marks that no bearing has been set yet.
     */
    private double heading = -500;

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setText("\u00ce");
        if (!isInEditMode())
            setTypeface(FontManager.getMtripTypeface(getContext().getApplicationContext()));
    }

    /**
     * The bearing is negated so the glyph turns against it: for a bearing of 90 the canvas is
     * rotated by -90 degrees.
     */
    public final void setHeading(float bearing) {
        heading = -bearing;
        setText("\u00ce");
        setVisibility(View.VISIBLE);
    }

    /**
     * The ARGB call with alpha 0 leaves the canvas unchanged. save/restore keeps the rotation from
     * affecting anything drawn after this view.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (heading == -500) {
            canvas.drawARGB(0, 255, 255, 255);
        } else {
            canvas.save();
            int centerX = this.getMeasuredWidth() / 2;
            int centerY = this.getMeasuredHeight() / 2;
            canvas.rotate((float) heading, centerX, centerY);
            super.onDraw(canvas);
            canvas.restore();
        }
    }

}
