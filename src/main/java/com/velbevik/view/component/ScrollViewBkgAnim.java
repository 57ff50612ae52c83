/*
 * A ScrollView whose background is the guideCellBkg colour with an alpha that follows the scroll
 * position. initView splits the colour into red, green and blue and starts at alpha 0.
 * onScrollChanged recomputes the alpha from how far t has moved toward getMaxScrollAmount, capped
 * at 80 percent.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quito.guide.R;

public class ScrollViewBkgAnim extends ScrollView {
	private int blue;
	private int green;
	private int red;

	public ScrollViewBkgAnim(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setFadingEdgeLength(0);
		final int parallaxColor = getResources().getColor(R.color.guideCellBkg);
		red = (parallaxColor >> 16) & 0xFF;
		green = (parallaxColor >> 8) & 0xFF;
		blue = (parallaxColor >> 0) & 0xFF;
		final int bkgColor = 0;
		setBackgroundColor(Color.argb(computeAlpha(bkgColor), red, green, blue));
	}

	/**
	 * Color.alpha(-1) is 255 because -1 is 0xFFFFFFFF; the fraction is capped at 0.8, so the
	 * result is at most 204, and 0.25 gives round(63.75) = 64.
	 */
	private static int computeAlpha(float bkgColor) {
		return (Math.round(Color.alpha(-1) * Math.min(bkgColor, .8f)));
	}

	public ScrollViewBkgAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScrollViewBkgAnim(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With getMaxScrollAmount 400, t = 100 gives a fraction of 0.25; from t = 400 on, the
		// alpha stays at 204.
		if (t < getMaxScrollAmount()) {
			setBackgroundColor(Color.argb(computeAlpha(t * 1.0f / getMaxScrollAmount() * 1.0f), red,
					green, blue));
		} else {
			setBackgroundColor(Color.argb(computeAlpha(.8f), red, green, blue));
		}
	}
}
