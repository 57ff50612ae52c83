/*
 * Image view that holds one Cancellable reference for other code to store and read back; nothing
 * in this class calls it.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewWithCallBack extends ImageView {

    /**
     * Null until setListener runs; each call replaces the reference rather than adding to it.
     */
    private Cancellable listener;

    public ImageViewWithCallBack(Context context) {
        super(context);
    }

    public ImageViewWithCallBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithCallBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final Cancellable getListener() {
        return listener;
    }

    public final void setListener(final Cancellable listener) {
        this.listener = listener;
    }

}
