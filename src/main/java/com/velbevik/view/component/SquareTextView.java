package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;

/**
 * TextView that is as high as it is wide (the larger of its two measured sides) once squared;
 * initView, run from every constructor, squares it and sets the default typeface.
 */
public class SquareTextView extends TextView {

    /**
     * This false is assigned right after super() returns, before initView runs in each
     * constructor, so the true set there is kept.
     */
    private boolean squared = false;

    public SquareTextView(Context context) {
        super(context);
        initView();
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor, so an override runs before the subclass's field initialisers.
     */
    protected void initView() {
        setSquared();
        // In the layout editor no typeface is loaded.
        if (!isInEditMode()) {
            setTypeface(FontManager.getDefaultTypeface(getContext()));
        }
    }

    /**
     * Nothing clears the flag, so once squared the view stays square.
     */
    public final void setSquared() {
        this.squared = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (squared) {
            // Measured 200×50 becomes 200×200, whatever the specs allowed.
            final int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(size, size);
        }
    }
}
