/*
 * A ToggleIconNoSquareButtonMtrip that measures itself square, using the larger of the measured
 * width and height for both sides.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class ToggleIconButtonMtrip extends ToggleIconNoSquareButtonMtrip {

    /**
     * Final. The superclass constructors already dispatch to this override, so each constructor
     * here sets the typeface twice.
     */
    @Override
    public final void applyIconFont() {
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getMtripTypeface(this.getContext().getApplicationContext()));
        }
    }

    public ToggleIconButtonMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont();
    }

    public ToggleIconButtonMtrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyIconFont();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width, height;
        // Example: a measured 40 by 56 becomes 56 by 56, which can exceed what the parent's
        // measure spec allowed.
        width = Math.max(this.getMeasuredHeight(), this.getMeasuredWidth());
        height = width;
        setMeasuredDimension(width, height);
    }
}
