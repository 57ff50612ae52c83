/*
 * Image view that fills in a zero width or height from the other size, using the drawable's
 * intrinsic aspect ratio. Sizes are read from the measure specs without regard to their mode, and
 * a missing drawable measures as 0 by 0.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewKeepProportion extends ImageView {

    public ImageViewKeepProportion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewKeepProportion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            final Drawable d = getDrawable();
            if (d == null) {

                setMeasuredDimension(0, 0);
            } else {

                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final int height = MeasureSpec.getSize(heightMeasureSpec);

                if (height == 0 && width == 0) {

                    setMeasuredDimension(width, height);
                } else {
                    if (height == 0) {
                        // A width of 300 with a 200x100 drawable gives a height of 300 * 100 / 200
                        // = 150.
                        setMeasuredDimension(width, width * d.getIntrinsicHeight()
                                / d.getIntrinsicWidth());
                    } else if (width == 0) {
                        setMeasuredDimension(height * d.getIntrinsicWidth() / d.getIntrinsicHeight(),
                                height);
                    } else {
                        setMeasuredDimension(width, height);
                    }

                }
            }
        } catch (final Exception e) {

            // Any exception, such as an integer division by a zero intrinsic size, falls back to
            // the standard ImageView measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
