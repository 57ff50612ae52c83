/*
 * A SquareIconTextView drawn as a square with a filled circle behind its text. setBackgroundColor
 * routes colours into circlePaint and keeps the real background transparent. onMeasure grows the
 * shorter side to the longer one, and onDraw paints the circle before the text.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quito.guide.R;

public class SquareColorIconTextView extends SquareIconTextView {
	private Paint circlePaint;
	private boolean squared = true;

	public SquareColorIconTextView(Context context) {
		super(context);
	}

	public SquareColorIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareColorIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (squared) {
			// The larger side wins, so 40 by 64 becomes 64 by 64 and the circle drawn later has a
			// radius of 32.
			final int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
			setMeasuredDimension(size, size);
			setText(getText());
		}
	}

	@Override
	protected final void initView() {
		super.initView();
		squared = true;
		setWillNotDraw(false);
		circlePaint = new Paint();
		if (!isInEditMode()) {
			circlePaint.setColor(getResources().getColor(R.color.shadow_light_light));
		} else {
			// circlePaint already exists here, so this blue ends up in the circle through the
			// setBackgroundColor override.
			setBackgroundColor(Color.BLUE);
		}
		circlePaint.setAntiAlias(true);
		if (isInEditMode()) {
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// circlePaint can be null if this runs before initView creates it; the colour is then not
		// kept.
		if (circlePaint != null)
			circlePaint.setColor(color);
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int x = getMeasuredWidth() / 2;
		final int y = getMeasuredHeight() / 2;
		canvas.drawCircle(x, y, Math.min(x, y), circlePaint);
		super.onDraw(canvas);
	}
}
