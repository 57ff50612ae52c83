/*
 * A ScrollView that, while StringUtils.isParallaxEnabled() is true, shifts a chosen descendant
 * down as the content scrolls and reports each vertical offset to a PageSelectListener. initView
 * tints the background with a zero-alpha guideCellBkg colour and picks pictureRL as the target.
 * onScrollChanged looks the target up once, caches it in parallaxView and moves it by a share of
 * the scroll.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class ScrollViewParallaxAnim extends ScrollView {
	private int blue;
	private int green;
	private int red;
	private PageSelectListener scrollListener;
	private View parallaxView;
	/**
	 * -1 means no target; it stays -1 unless initView ran with parallax enabled or
	 * setDescriptionTarget was called.
	 */
	private int targetViewId = -1;

	public ScrollViewParallaxAnim(Context context) {
		super(context);
		initView();
	}

	public ScrollViewParallaxAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScrollViewParallaxAnim(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public final void setScrollListener(PageSelectListener sl) {
		scrollListener = sl;
	}

	private void initView() {
		if (StringUtils.isParallaxEnabled()) {
			setFadingEdgeLength(0);
			if (!isInEditMode()) {
				final int parallaxColor = getResources().getColor(R.color.guideCellBkg);
				red = (parallaxColor >> 16) & 0xFF;
				green = (parallaxColor >> 8) & 0xFF;
				blue = (parallaxColor >> 0) & 0xFF;
				final int bkgColor = 0;
				setBackgroundColor(Color.argb(computeAlpha(bkgColor), red, green, blue));
			}
			targetViewId = R.id.pictureRL;
		}
	}

	/**
	 * Only the id changes here, so once parallaxView has been cached, later calls do not change
	 * which view moves.
	 */
	public final void setDescriptionTarget(int targetId) {
		this.targetViewId = R.id.pictureAttractionDescription;
	}

	/**
	 * Scales 255, the alpha of -1, by the fraction capped at 0.8; initView passes 0, so the tint
	 * starts fully transparent.
	 */
	private int computeAlpha(float bkgColor) {
		return (Math.round(Color.alpha(-1) * Math.min(bkgColor, .8f)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (StringUtils.isParallaxEnabled()) {
			if (parallaxView == null && targetViewId == -1)
				return;
			if (parallaxView == null)
				parallaxView = findViewById(targetViewId);
			if (parallaxView == null)
				return;
			// setTranslationY exists only from Honeycomb on, so older releases get no shift. The
			// offset grows linearly to 200 pixels: with getMaxScrollAmount 400, t = 100 moves the
			// view down 50. Past the maximum, the last offset is left as is.
			if (t < getMaxScrollAmount() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				parallaxView.setTranslationY(t * 200f / getMaxScrollAmount() * 1);
			}
			// Once the target has been found, the listener gets t on every scroll event, including
			// those past the point where translation stops.
			if (scrollListener != null) {
				scrollListener.onPageSelected(t);
			}
		}
	}
}
