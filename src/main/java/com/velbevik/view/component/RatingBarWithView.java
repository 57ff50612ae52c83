/*
 * A horizontal row of star toggle children that turns taps into a whole-number rating and colours
 * the stars to match. After inflation, each StarsRatingBarWithToggleButton child gets this layout
 * as its click listener. onClick then colours every star up to the tapped one as selected and the
 * rest as unselected, and stores the tapped position. setRating colours the same children from a
 * value given in code and writes the same rating field that getRating returns.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quito.guide.R;

public class RatingBarWithView extends LinearLayout implements
		View.OnClickListener {
	private int selectedColor;
	private int unselectedColor;
	private float rating = 0;

	/**
	 * Resource colours are read only outside edit mode; the layout preview gets fixed blue and
	 * yellow instead.
	 */
	public RatingBarWithView(Context context) {
		super(context);
		if (!isInEditMode()) {
			selectedColor = context.getResources().getColor(R.color.pref_color_stars_on);
			unselectedColor = context.getResources().getColor(R.color.pref_color_stars_off);
		} else {
			selectedColor = Color.BLUE;
			unselectedColor = Color.YELLOW;
		}
	}

	public RatingBarWithView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			selectedColor = context.getResources().getColor(R.color.pref_color_stars_on);
			unselectedColor = context.getResources().getColor(R.color.pref_color_stars_off);
		} else {
			selectedColor = Color.BLUE;
			unselectedColor = Color.YELLOW;
		}
	}

	/**
	 * This runs once the XML children exist, so a star added later in code gets no listener from
	 * here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int total = getChildCount();
		View v;
		for (int i = 0; i < total; i++) {
			v = getChildAt(i);
			if (v instanceof StarsRatingBarWithToggleButton) {
				((StarsRatingBarWithToggleButton) v).setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view id, so each star child needs its own id; two stars sharing an
		// id would both match at the first of them.
		if (v instanceof StarsRatingBarWithToggleButton) {
			int total = getChildCount();
			for (int i = 0; i < total; i++) {
				final StarsRatingBarWithToggleButton tb = (StarsRatingBarWithToggleButton) getChildAt(i);
				tb.setTextColor(selectedColor);
				if (tb.getId() == v.getId()) {
					// The rating is the number of lit stars, so tapping the third star gives 3.
					this.rating = i + 1;
					for (int j = i + 1; j < total; j++) {
						((StarsRatingBarWithToggleButton) getChildAt(j)).setTextColor(unselectedColor);
					}
					break;
				}
			}
		}
	}

	public final float getRating() {
		return rating;
	}

	/**
	 * A positive rating also clears each star's click listener, which stops taps from changing the
	 * bar afterwards; a rating of 0 leaves the listeners in place.
	 */
	public final void setRating(float setRating) {
		rating = setRating;
		if (setRating < 0)
			setRating = 0;
		final int total = getChildCount();
		final int intRating = (int) setRating;
		StarsRatingBarWithToggleButton tb = null;
		for (int i = 0; i < total; i++) {
			tb = (StarsRatingBarWithToggleButton) getChildAt(i);
			if (setRating > 0)
				tb.setOnClickListener(null);
			// Stars up to the rating are coloured on and the rest are reset to the unselected
			// colour. 2.7 truncates to 2 lit stars.
			if (i < intRating) {
				tb.setTextColor(selectedColor);
			} else {
				tb.setTextColor(unselectedColor);
			}
		}
	}

}
