/*
 * A SquareTextView painted as a filled circle behind its text, with the circle colour taken from
 * setBackgroundColor. initView does not call the superclass version; it calls setSquared and
 * creates the anti-aliased circle paint. onDraw draws the circle centred, with half the shorter
 * side as radius, before the text.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quito.guide.R;

public class SquareColorTextView extends SquareTextView {

	private Paint circlePaint;

	public SquareColorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareColorTextView(Context context) {
		super(context);
	}

	@Override
	protected final void initView() {
		setSquared();
		setWillNotDraw(false);
		circlePaint = new Paint();
		if (!isInEditMode()) {
			circlePaint.setColor(getResources().getColor(R.color.compass_circle_color));
		} else {
			setBackgroundColor(Color.BLUE);
		}
		circlePaint.setAntiAlias(true);
		if (isInEditMode()) {
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Before circlePaint exists the colour is dropped; afterwards the View background stays
		// transparent and only the circle changes colour.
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
