/*
 * Area variant of the two-triangle arrow view. It only swaps the colors for the bottom-bar
 * resource pair and makes the whole view 70% opaque, reusing ArrowBallon's paint, path and
 * drawing.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

/**
 * Ballon with filled path
 */
public class ArrowAreaBallon extends ArrowBallon {
    public ArrowAreaBallon(Context context) {
        super(context);
        setupStyle();
    }

    public ArrowAreaBallon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowAreaBallon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ArrowBallon's constructors call this method, so the override runs through all three
     * constructors; the one-argument constructor runs it a second time, which only reapplies the
     * same values. setAlpha(0.7f) applies to the whole View, so both triangles come out
     * translucent.
     */
    @Override
    protected final void setupStyle() {
        if (!isInEditMode()) {
            fillColor = getResources().getColor(R.color.TGBottomBarBkgColor);
            strokeColor = getResources().getColor(R.color.TGBottomBarBkgColor_pressed);
        } else {
            fillColor = Color.RED;
            strokeColor = Color.BLUE;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(StringUtils.dpToPx(6, getResources().getDisplayMetrics()));
        if (!isInEditMode())
            path.setFillType(Path.FillType.EVEN_ODD);
        setAlpha(0.7f);
    }
}
