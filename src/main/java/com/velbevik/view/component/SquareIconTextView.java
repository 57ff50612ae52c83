package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon-font text view that is as high as it is wide (the larger of its two measured sides);
 * initView runs from every constructor.
 */
public class SquareIconTextView extends IconTextView {

    /**
     * Stays false unless initView sets it; an override that skips the assignment leaves the view
     * unsquared.
     */
    private boolean squared;

    public SquareIconTextView(Context context) {
        super(context);
        initView();
    }

    public SquareIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SquareIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor, so an override runs before the subclass's field initialisers.
     */
    protected void initView() {
        squared = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (squared) {
            // A measured 60×90 becomes 90×90. The larger side wins even when it breaks an exact or
            // at-most spec.
            final int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(size, size);
        }
    }
}
