/*
 * A TextView in the OpenSans semibold typeface that can be switched to square measuring. initView
 * is protected and runs from every constructor, so subclasses override it to add their own setup.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;

public class SquareOptionTextView extends TextView {
	private boolean squared = false;

	public SquareOptionTextView(Context context) {
		super(context);
		initView();
	}

	public SquareOptionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SquareOptionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected void initView() {
		final Typeface tf = FontManager.getOpenSansSemiboldTypeface(getContext());
		setTypeface(tf);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (squared) {
			// The larger side wins, so 30 by 18 becomes 30 by 30.
			final int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
			setMeasuredDimension(size, size);
			setText(getText());
		}
	}

	/**
	 * No requestLayout is made here, so the square shape only shows from the next measure pass.
	 */
	public final void setSquared() {
		this.squared = true;
	}
}
