/*
 * Circle icon text view that swaps in a dedicated subject typeface outside edit mode, after the
 * parent has set up the circle.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class CircleIconSubjectTextView extends CircleIconTextView {


	public CircleIconSubjectTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public CircleIconSubjectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleIconSubjectTextView(Context context) {
		super(context);
	}

	@Override
	protected final void applyTypeface() {
		super.applyTypeface();

		
		if (!isInEditMode()) {
			// Runs after super.applyTypeface, so this typeface replaces whatever the parent set.
			this.setTypeface(FontManager.getMtripSubjectsTypeface(getContext().getApplicationContext()));
		}
	}
}
