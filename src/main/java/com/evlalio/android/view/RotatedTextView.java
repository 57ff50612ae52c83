/*
 * TextView that can draw its text rotated and flipped. When rotated, measuring swaps width and
 * height, and drawing shifts the text by the height-width difference through temporary padding
 * insets that the overridden padding getters read during super.onDraw.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evlalio.core.Flip;
import com.evlalio.core.Rotation;

public class RotatedTextView extends TextView {

  private int rightInset;
  private int leftInset;

  private int flipMode;
  
  private boolean drawn;
  private Rotation rotation;
  private boolean rotated;

  public RotatedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  public RotatedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measures with the specs swapped, then swaps the result, so text measuring 200 by 40 yields a
    // 40 by 200 view.
    if (rotated) {
      super.onMeasure(heightMeasureSpec, widthMeasureSpec);
      setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    else
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    TextPaint textPaint = getPaint();
    int color = getCurrentTextColor();
    textPaint.setColor(color);
    textPaint.drawableState = getDrawableState();

    int compoundPaddingLeft = getCompoundPaddingLeft();
    @SuppressWarnings("unused")
    int compoundPaddingTop = getCompoundPaddingTop();
    @SuppressWarnings("unused")
    int compoundPaddingRight = getCompoundPaddingRight();
    @SuppressWarnings("unused")
    int compoundPaddingBottom = getCompoundPaddingBottom();
    int scrollX = getScrollX();
    int scrollY = getScrollY();
    @SuppressWarnings("unused")
    int right = getRight();
    @SuppressWarnings("unused")
    int left = getLeft();
    @SuppressWarnings("unused")
    int bottom = getBottom();
    @SuppressWarnings("unused")
    int top = getTop();
    int extendedPaddingTop = getExtendedPaddingTop();
    @SuppressWarnings("unused")
    int extendedPaddingBottom = getExtendedPaddingBottom();

    int x = compoundPaddingLeft + scrollX;
    int y = extendedPaddingTop + scrollY;

    // Saved so the rotation, translation and flip end at restore and don't leak into later
    // drawing.
    canvas.save();

    int cx = x + getWidth() / 2;
    int cy = y + getHeight() / 2;

    if (rotation != null) {
      if (rotated) {
        drawn = rotated;
        // With a 40 wide, 200 tall view, delta is 160, and _90delta is 160 only for _90, else 0.
        int delta = getHeight() - getWidth();
        int _90delta = rotation == Rotation._90 ? getHeight() - getWidth() : 0;
        cx = x + getWidth() / 2;
        int vgrav = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int hgrav = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // These insets widen or shift the text area by delta while super.onDraw lays out the text.
        if (hgrav == Gravity.LEFT)
          rightInset = delta;
        if (hgrav == Gravity.RIGHT)
          leftInset = delta;
        if (hgrav == Gravity.CENTER_HORIZONTAL)
          rightInset = delta;
        int dx = 0;
        // Centre keeps the pivot mid-view and shifts by 80; top and bottom shift by 0 for _90 and
        // 160 otherwise.
        if (vgrav == Gravity.CENTER_VERTICAL) {
          cy = y + getHeight() / 2;
          dx = (delta) / 2;
        }
        if (vgrav == Gravity.TOP) {
          cy = y + getWidth() / 2;
          dx = Math.abs(_90delta - delta);
        }
        if (vgrav == Gravity.BOTTOM) {
          cy = y + getHeight() - getWidth() / 2;
          dx = Math.abs(_90delta - delta);
        }
        canvas.rotate(rotation.degrees, cx, cy);
        canvas.translate(-dx, 0);
      }
      else {
        canvas.rotate(rotation.degrees, cx, cy);
      }
    }

    // Mirrors about the same centre: FLIP_X negates x, FLIP_Y negates y.
    if (flipMode != 0)
      canvas.scale(flipMode == Flip.FLIP_X ? -1 : 1, flipMode == Flip.FLIP_Y ? -1 : 1, cx, cy);

    super.onDraw(canvas);

    // Reset after drawing so measuring and layout see the normal padding.
    rightInset = 0;
    leftInset = 0;

    canvas.restore();
  }

  @Override
  public final int getCompoundPaddingRight() {
    // Reduced by rightInset, which is nonzero only during a rotated draw.
    return super.getCompoundPaddingRight() - rightInset;
  }

  @Override
  public final int getCompoundPaddingLeft() {
    // Increased by leftInset, which is set only for right-gravity rotated text.
    return super.getCompoundPaddingLeft() + leftInset;
  }

}
