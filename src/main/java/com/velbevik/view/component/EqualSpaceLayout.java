/*
 * Linear layout that measures its visible children and spreads them along its orientation with
 * equal gaps, including half gaps at both ends. onMeasure counts the visible children and stores
 * the content size. onLayout then uses those values, so layout depends on a measure pass having
 * run first.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EqualSpaceLayout extends LinearLayout {

    /**
     * Read once in the constructor, so later setOrientation calls do not change how this layout
     * arranges its children.
     */
    private int orientation;
    private int contentWidth;
    private int contentHeight;
    private int visibleCount;


    public EqualSpaceLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        
        orientation = getOrientation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        visibleCount = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            visibleCount++;
        }

        // With no visible children it takes the smallest size the specs allow and returns.
        if (visibleCount == 0) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }

        int widthSize = widthMeasureSpec;
        int heightSize = heightMeasureSpec;

        if (orientation == HORIZONTAL) {
            // Gives each child an equal share of the space along the main axis; the cross axis
            // keeps the full size.
            widthSize = MeasureSpec.getSize(widthMeasureSpec) / visibleCount;
        } else {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (orientation == VERTICAL) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec) / visibleCount;
        } else {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }

        int childWidthMS = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSize), MeasureSpec.UNSPECIFIED);
        int childHeightMS = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSize), MeasureSpec.UNSPECIFIED);
        View child;

        contentWidth = contentHeight = 0;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(childWidthMS, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(childHeightMS, MeasureSpec.UNSPECIFIED));
            // The main axis sums the child sizes; the cross axis takes the largest child.
            if (orientation == HORIZONTAL) {
                contentWidth += child.getMeasuredWidth();
            } else {
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
            }
            if (orientation == VERTICAL) {
                contentHeight += child.getMeasuredHeight();
            } else {
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (visibleCount == 0) return;

        int space = 0;
        if (orientation == HORIZONTAL) {
            // Splits the leftover space evenly per child. Example: 300 px wide with 3 children
            // totalling 150 px gives space 50.
            space = (r - l - contentWidth) / visibleCount;
        } else if (orientation == VERTICAL) {
            space = (b - t - contentHeight) / visibleCount;
        }

        // Starting at minus half a gap leaves half a gap before the first child and after the
        // last. With space 50, the first child starts at 25 and each later one starts 50 px after
        // the previous one ends.
        int left = -space / 2;
        int top = -space / 2;
        View child;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;

            if (orientation == HORIZONTAL) {
                left += space;
                // Horizontal children span from 0 to contentHeight. The right-edge expression also
                // moves left past the child, ready for the next gap.
                child.layout(left, 0, left += child.getMeasuredWidth(), contentHeight);
            } else if (orientation == VERTICAL) {
                top += space;
                child.layout(0, top, child.getMeasuredWidth(), top += child.getMeasuredHeight());
            }
        }
    }
}
