/*
 * A LinearLayout whose background is either a plain colour or a filled circle, chosen by
 * plainBackground. In plain mode, colours go straight to the View background. In circle mode,
 * setBackgroundColor feeds the paint instead, onMeasure squares the layout and onDraw paints a
 * centred circle before the children are drawn.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quito.guide.R;

public class RoundedBkgLinearLayout extends LinearLayout {
	private boolean plainBackground = true;
	private Paint paint;

	public RoundedBkgLinearLayout(Context context) {
		super(context);
		initView();
	}

	public RoundedBkgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// ViewGroups skip onDraw by default, and the circle is painted there.
		setWillNotDraw(false);
		if (plainBackground) {
			if (!isInEditMode()) {
				setBackgroundColor(getResources().getColor(R.color.compass_circle_color));
			} else {
				setBackgroundColor(Color.BLUE);
			}
		} else {
			paint = new Paint();
			if (!isInEditMode()) {
				paint.setColor(getResources().getColor(R.color.compass_circle_color));
			} else {
				setBackgroundColor(Color.BLUE);
			}
			paint.setAntiAlias(true);
			if (isInEditMode()) {
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		if (plainBackground) {
			super.setBackgroundColor(color);
		} else {
			// paint is null until initView creates it in circle mode, so an earlier call only
			// clears the background.
			if (paint != null)
				paint.setColor(color);
			super.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!plainBackground) {
			final int x = getMeasuredWidth() / 2;
			final int y = getMeasuredHeight() / 2;
			// The radius is half the shorter side, so the circle touches the edges; after
			// onMeasure squares 120 by 80 to 120 by 120, the radius is 60.
			canvas.drawCircle(x, y, Math.min(x, y), paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!plainBackground) {
			final int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
			setMeasuredDimension(size, size);
		}
	}
}
