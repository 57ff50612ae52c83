/*
 * A SquareBigTextButton that switches its text to the FontManager Mtrip typeface after the
 * superclass setup.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class SquareBigTextButtonIconTV extends SquareBigTextButton {
	public SquareBigTextButtonIconTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareBigTextButtonIconTV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The typeface is fetched with the application context and only outside edit mode, so the
	 * layout preview keeps the superclass font.
	 */
	@Override
	protected final void initView() {
		super.initView();
		if (!isInEditMode()) {
			final Typeface tv = FontManager.getMtripTypeface(getContext().getApplicationContext());
			setTypeface(tv);
		}
	}
}
