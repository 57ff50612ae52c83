/*
 * Custom view that paints a downward-pointing triangle filling its measured size in fillColor,
 * then a second triangle inset by one pixel over it in strokeColor, so only a thin rim of
 * fillColor stays visible. The constructors call the overridable setupStyle to choose colors and
 * paint settings before any drawing, and subclasses change the look by overriding it.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

/**
 * View with two triangles: the inner one drawn over the outer one.
 */
public class ArrowBallon extends View {
    final Paint paint = new Paint();
    final Path path = new Path();
    protected int fillColor;
    protected int strokeColor;
    /**
     * Pixel offset of the inner triangle's tip and corners from the outer triangle's.
     */
    private int inset = 1;

    public ArrowBallon(Context context) {
        super(context);
        setupStyle();
    }

    public ArrowBallon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyle();
    }

    public ArrowBallon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupStyle();
    }

    protected void setupStyle() {
        if (!isInEditMode()) {
            fillColor = getResources().getColor(R.color.ultraLightGreyColor);
            strokeColor = Color.WHITE;
        } else {
            fillColor = Color.RED;
            strokeColor = Color.BLUE;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(StringUtils.dpToPx(6, getResources().getDisplayMetrics()));
        if (!isInEditMode())
            path.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Both triangles reuse the single path, so it is reset before each one, and the paint color is
     * set right before each drawPath because one paint serves both passes. Example with a 40×20
     * view: the outer corners are (20,20), (0,0) and (40,0); the inner corners are (20,19), (1,0)
     * and (38,0).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();

        if (w < 0 || h < 0)
            return;

        path.reset();
        path.moveTo(w / 2, h);
        path.lineTo(0, 0);
        path.lineTo(w, 0);
        path.close();
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);

        paint.setColor(strokeColor);

        path.reset();
        path.moveTo(w / 2, h - inset);
        path.lineTo(inset, 0);
        path.lineTo(w - 2 * inset, 0);
        path.close();
        canvas.drawPath(path, paint);

        super.onDraw(canvas);
    }

}
