package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Full-screen picture that can be zoomed with a pinch or a double tap and panned when zoomed in.
 */
public class ZoomableImageView extends ImageViewTouch {

    public ZoomableImageView(final Context context) {
        // Passes null attributes so both constructors go through the same ImageViewTouch setup.
        this(context, null);
    }

    public ZoomableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
