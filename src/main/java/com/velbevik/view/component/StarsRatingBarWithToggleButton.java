/*
 * A single tappable TextView used as one unit of RatingBarWithView, showing one character in the
 * FontManager Mtrip typeface followed by a space. It starts in the pref_color_stars_off colour,
 * the same resource RatingBarWithView uses for its unselected colour, and that parent recolours it
 * and handles its clicks.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

public class StarsRatingBarWithToggleButton extends TextView {
	public StarsRatingBarWithToggleButton(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		final Typeface stars = FontManager.getMtripTypeface(getContext().getApplicationContext());
		setTypeface(stars);
		if (!isInEditMode()) {
			setTextColor(getResources().getColor(R.color.pref_color_stars_off));
		} else {
			setTextColor(Color.YELLOW);
		}
		setText("6".trim() + " ");
	}

	public StarsRatingBarWithToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StarsRatingBarWithToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

}
