/*
 * Text view that, when the static expandEnabled flag is on, keeps both a full and a shortened copy
 * of its text and switches between them on each click. setText stores both versions and the buffer
 * type, and applyLightFont passes whichever one the collapsed flag selects on to TextView.
 * animateExpand separately animates a view's layout height in the direction given by the current
 * collapsed state. While expandEnabled is false, the constructor stops after the parent setup and
 * setText goes straight to TextView.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.velbevik.view.component.police.TextViewOpenSansLight;

public class ExpandableTextView extends TextViewOpenSansLight {
    /**
     * Static, so one value governs every instance; it is read in the constructor and again on each
     * setText call.
     */
    private static boolean expandEnabled = false;

    // =============================================================================
    // Constructor
    // =============================================================================

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!expandEnabled)
            return;

        // Index 0 of the com.c.a.b.c attribute set gives the cut-off length, or 200 when it is
        // absent; recycle releases the TypedArray once the value has been read.
        final TypedArray a = context.obtainStyledAttributes(attrs, com.c.a.b.c);
        maxLength = a.getInt(0, 200);
        a.recycle();

        // Apply proper click listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag before applyLightFont makes each click show the other version
                // at once.
                ExpandableTextView.this.collapsed = !ExpandableTextView.this.collapsed;
                applyLightFont();
            }
        });
    }

    // =============================================================================
    // Fields
    // =============================================================================
    private CharSequence fullText;
    private CharSequence collapsedText;

    private int maxLength;
    int lastHeight = -1;
    int collapsedHeight = -1;
    boolean collapsed = true;

    private BufferType bufferType;

    // =============================================================================
    // Implementation
    // =============================================================================

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        if (!expandEnabled)
            super.setText(text, type);
        else {
            fullText = text;

            // Only text longer than maxLength is shortened, and it keeps maxLength + 1 characters
            // plus three dots: with maxLength 200, a 250-character text becomes 201 characters and
            // "...", 204 in all, while a 200-character text or null is kept as it is.
            collapsedText = fullText != null && fullText.length() > maxLength ?
                    new SpannableStringBuilder(fullText, 0, maxLength + 1).append("...") : fullText;

            bufferType = type;

            applyLightFont();
        }
    }

    final void applyLightFont() {

        super.setText(collapsed ? collapsedText : fullText, bufferType);
    }


    /**
     * Animates the height of the given view between its previous height and the collapsed length.
     */
    public final void animateExpand(final View view) {
        final int oldHeight = view.getMeasuredHeight();

        view.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        final int newHeight = maxLength;

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With oldHeight 300, newHeight 200 and interpolatedTime 0.5, a collapsed view
                // gets 300 - 100 * 0.5 = 250; when expanded, the same step moves from newHeight up
                // toward oldHeight.
                view.getLayoutParams().height = collapsed ? (int) (oldHeight - (oldHeight - newHeight) * interpolatedTime) : (int) (newHeight + (oldHeight - newHeight) * interpolatedTime);


                view.requestLayout();
            }
        };
        anim.setDuration(500);
        view.startAnimation(anim);
    }

}
