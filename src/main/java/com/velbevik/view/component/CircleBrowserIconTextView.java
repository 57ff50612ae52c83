/*
 * Icon text view drawn on a filled circle. Background colour requests go into a paint, the real
 * background is cleared, and onDraw paints the circle before the text.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quito.guide.R;

public class CircleBrowserIconTextView extends IconTextView {


	private Paint paint;

	public CircleBrowserIconTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);	}

	public CircleBrowserIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void applyTypeface() {
		super.applyTypeface();
		
		// Created before the setBackgroundColor call below, because that override writes into it.
		paint = new Paint();
		paint.setAntiAlias(true);
		if (!isInEditMode()) {
			setBackgroundColor(getResources().getColor(R.color.guideButtonsRoundBkg));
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
		// Radius is half the smaller side, so the circle fits a non-square view. Example: 80x60
		// gives radius 30.
		int radius = Math.min(center, center_h);
		canvas.drawCircle(center, center_h, radius, paint);
		
		super.onDraw(canvas);
	}
}
