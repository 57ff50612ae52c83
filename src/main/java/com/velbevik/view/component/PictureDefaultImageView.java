/*
 * Position image view that always draws the exclamation label and uses the icon typeface in place
 * of the subject one. The parent constructors call initialize, and super.initialize runs first so
 * that textPaint exists before its typeface is replaced.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class PictureDefaultImageView extends PositionImageView {

    public PictureDefaultImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PictureDefaultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureDefaultImageView(Context context) {
        super(context);
    }

    @Override
    protected final void initialize() {
        super.initialize();

        showExclamation = true;

        if (!isInEditMode())
            textPaint.setTypeface(FontManager.getMtripTypeface(getContext()));
    }
}
