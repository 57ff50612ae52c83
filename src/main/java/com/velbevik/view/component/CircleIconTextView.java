/*
 * Icon text view drawn on top of a filled circle. setBackgroundColor stores the colour in the
 * paint, keeps the real background transparent and calls applyPadding, and onDraw paints the
 * circle before the inherited text drawing.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quito.guide.R;

public class CircleIconTextView extends IconTextView {


	private Paint paint;

	public CircleIconTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public CircleIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleIconTextView(Context context) {
		super(context);
	}

	@Override
	protected void applyTypeface() {
		super.applyTypeface();
		
		// Created before setBackgroundColor runs below, because that override writes to it without
		// a null check.
		paint = new Paint();
		paint.setAntiAlias(true);
		if (!this.isInEditMode()) {
			this.setBackgroundColor(getResources().getColor(R.color.guideButtonsRoundBkg));
		}else {
			setBackgroundColor(Color.RED);
		}
	}
	
	@Override
	public void setBackgroundColor(int color) {
		paint.setColor(color);
		super.setBackgroundColor(Color.TRANSPARENT);
		applyPadding();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getMeasuredWidth() / 2;
		int center_h = getMeasuredHeight() / 2;
		int radius = Math.min(center, center_h);
		// Drawn before super.onDraw so the text appears on top of the circle.
		canvas.drawCircle(center, center_h, radius, paint);
		
		super.onDraw(canvas);
	}
	

}
