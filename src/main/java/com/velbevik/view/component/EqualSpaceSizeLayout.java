/*
 * View group that arranges its visible children along one axis in slots of equal size, with equal
 * gaps between them. Each child is measured at most at an even share of the available space.
 * Orientation, layout width and layout height are read from the XML attributes in the constructor.
 * onMeasure counts the visible children and records the summed and largest child sizes, which
 * onLayout uses for the gaps and slot size, so a measure pass must come before layout.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class EqualSpaceSizeLayout extends ViewGroup {

    private int orientation;
    private int contentWidth;
    private int contentHeight;
    private int visibleCount;


    public EqualSpaceSizeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Replaced below by the orientation attribute, which defaults to horizontal when absent.
        orientation = 0;

        // A wrap-content default is set first. It is then replaced by the layout_width and
        // layout_height attribute values, each of which defaults to wrap content when missing.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TypedArray ta = context.obtainStyledAttributes(attributeSet, new int[] {
                    android.R.attr.layout_width,
                    android.R.attr.layout_height});
            int width = ta.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = ta.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
            ta.recycle();

      	
      	ta = context.obtainStyledAttributes(attributeSet, new int[] { android.R.attr.orientation });
        orientation = ta.getInt(0, LinearLayout.HORIZONTAL);
        ta.recycle();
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

        // With no visible children it measures to an empty content size and returns early.
        if (visibleCount == 0) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }

        int widthSize = widthMeasureSpec;
        int heightSize = heightMeasureSpec;

        if (orientation == LinearLayout.HORIZONTAL) {
            // Horizontally, each child may be at most the width divided by the visible count.
            // Example: 300 px with 3 children gives 100 px each.
            widthSize = MeasureSpec.getSize(widthMeasureSpec) / visibleCount;
        } else {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (orientation == LinearLayout.VERTICAL) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec) / visibleCount;
        } else {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }

        // AT_MOST lets a child be smaller than its share but never larger.
        int childWidthMS = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSize), MeasureSpec.AT_MOST);
        int childHeightMS = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSize), MeasureSpec.AT_MOST);
        View child;

        contentWidth = contentHeight = 0;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            child.measure(childWidthMS, childHeightMS);
            // The main axis sums the child sizes; the cross axis keeps the largest.
            if (orientation == LinearLayout.HORIZONTAL) {
                contentWidth += child.getMeasuredWidth();
            } else {
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
            }
            if (orientation == LinearLayout.VERTICAL) {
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
        if (orientation == LinearLayout.HORIZONTAL) {
            // Free space per child along the main axis. Example: width 300, content 240 and 3
            // children give space 20.
            space = (r - l - contentWidth) / visibleCount;
        } else if (orientation == LinearLayout.VERTICAL) {
            space = (b - t - contentHeight) / visibleCount;
        }

        // Starting at minus half a gap leaves half a gap before the first slot and after the last.
        int left = -space / 2;
        int top = -space / 2;
        View child;

        // every visible child gets the same slot size
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;

            if (orientation == LinearLayout.HORIZONTAL) {
                left += space;
                // Each slot is the average child width, so children of different widths get equal
                // slots. Example: widths 60, 80 and 100 give 80 px slots. The right-edge
                // expression also moves left past the slot.
                child.layout(left, 0, left += contentWidth/visibleCount, contentHeight);
            } else if (orientation == LinearLayout.VERTICAL) {
                top += space;
                // In a vertical layout each slot is the average child height,
                // contentHeight/visibleCount, and the vertical gap is computed from the summed
                // heights.
                child.layout(0, top, contentWidth, top += contentHeight/visibleCount);
            }
        }
    }
}
