/*
 * Text view with an icon typeface and a fixed padding that it puts back after every background
 * change. The constructors that take attributes set all four paddings to 8dp before applying the
 * typeface, while the context-only constructor keeps the 10-pixel defaults.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;

public class IconTextView extends TextView {

    /**
     * Pixel values; they are protected so subclasses can change what applyPadding restores.
     */
    protected int paddingTop = 10;
    protected int paddingBottom = 10;
    protected int paddingLeft = 10;
    protected int paddingRight = 10;

    public IconTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPadding();

    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPadding();
    }

    private void initPadding() {
        // If the conversion throws, the exception is dropped and all four paddings stay at 10
        // pixels.
        try {
            paddingTop =
                    paddingBottom =
                            paddingLeft =
                                    paddingRight = StringUtils.dpToPx(8, getResources().getDisplayMetrics());
        } catch (final Exception e) {
        }

        applyTypeface();
    }

    /**
     * Apply the typeface
     */
    protected void applyTypeface() {
        if (!isInEditMode())
            setTypeface(FontManager.getMtripTypeface(getContext().getApplicationContext()));
    }

    //<editor-fold desc="Ensure padding afer background changes">

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        applyPadding();
    }

    @Override
    public void setBackgroundResource(int resid) {

        if (!isInEditMode()) {
            super.setBackgroundResource(resid);

        }

        applyPadding();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);

        applyPadding();
    }

    /**
     * Called after each background setter because a new background can bring its own padding; this
     * puts the stored values back in left, top, right, bottom order.
     */
    public void applyPadding() {

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    //</editor-fold>
}
