/*
 * Shows a rating from 0 to 5 as a row of characters in the FontManager Mtrip typeface, painted by
 * hand in two colours. setRating clamps the value and builds two strings: filledText for whole and
 * partial units, and emptyText for the remainder up to five. It sets their join as the view's text
 * and invalidates. The text colour is transparent, so the TextView's own drawing only fixes the
 * size, while onDraw paints filledText in the on colour and emptyText right after it in the off
 * colour.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

public class RatingTextView extends TextView {
	public boolean visible = true;
	private boolean fillStars = true;

	/**
	 * -1 lies outside the clamped 0 to 5 range, so the first setRating call with any value in that
	 * range rebuilds the strings.
	 */
	private float rating = -1f;
	private String filledText = "";
	private String emptyText = "";
	private Paint paint;
	private int onColor;
	private int offColor;

	public RatingTextView(Context context) {
		super(context);
		initView();
	}

	public RatingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RatingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// to be super sure the height will be independent of the text it displays.
	private void initView() {
		setText("aaaaa");
		final Typeface tp = FontManager.getMtripTypeface(getContext());
		setTypeface(tp);
		setBackgroundColor(Color.TRANSPARENT);
		setTextColor(Color.TRANSPARENT);
		setWillNotDraw(false);
		if (isInEditMode()) {
			setBackgroundColor(Color.RED);
		} else {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint.setAntiAlias(true);
			paint.setTextSize(getTextSize());
			paint.setTypeface(tp);
			onColor = getResources().getColor(R.color.pref_color_stars_on);
			offColor = getResources().getColor(R.color.pref_color_stars_off);
			paint.setColor(onColor);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	/**
	 * Every colour passed in, including the red set in edit mode, is replaced by transparent.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (visible) {
			canvas.drawColor(Color.TRANSPARENT);
			if (paint == null || filledText == null)
				return;
			int x, y;

			x = 0;
			// Centres the baseline vertically; ascent is negative, so subtracting half of descent
			// plus ascent moves it below the midline. Height 40 with ascent -12 and descent 4
			// gives y = 20 - (-8)/2 = 24.
			y = (int) ((getMeasuredHeight() >> 1) - (paint.descent() + paint.ascent()) / 2);
			if (isInEditMode()) {// the star string...
				x = 1;
				canvas.drawText("aaa", x, y, paint);
			} else {
				// emptyText starts where the filled run ends, measured with the same paint, so
				// both runs read as one line.
				final float smallLen = paint.measureText(filledText);
				paint.setColor(onColor);
				canvas.drawText(filledText, x, y, paint);
				paint.setColor(offColor);
				canvas.drawText(emptyText, x + smallLen, y, paint);
			}
		}
	}

	public final void setRating(float rating, boolean fillStars) {
		this.fillStars = fillStars;
		// The equality test uses the raw argument before clamping, so repeating the same value
		// skips the rebuild.
		if (this.rating == rating)
			return;
		this.rating = rating;

		if (this.rating > 5)
			this.rating = 5;
		if (this.rating < 0)
			this.rating = 0;

		int i;

		filledText = "";
		emptyText = "";

		for (i = 0; i < (int) this.rating; i++) { // full star loop
			filledText += "6";
		}

		// Worked example: 3.5 gives three "6" then "P" in filledText, i becomes 4, and emptyText
		// gets one "6", for five characters in all. 7 clamps to 5, so filledText has five and
		// emptyText stays empty.
		final float fractRating = this.rating - (int) this.rating;

		if (fractRating > 0 && fractRating < 1) { // half star
			filledText += "P";
			i += 1;
		}

		if (i < 5)
			for (; i < 5; i++) {
				emptyText += "6";
			}

		setText(filledText + emptyText);

		invalidate();

	}
}
