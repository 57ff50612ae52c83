/*
 * Icon text view forced to a square and drawn over a filled circle in the pressed round-button
 * colour. Background colour requests set the circle's paint while the real background stays
 * transparent.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.quito.guide.R;

public class CircleIconJournalTextView extends IconTextView {

	private Paint paint;

	public CircleIconJournalTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public CircleIconJournalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public CircleIconJournalTextView(Context context) {
		super(context);
		applyTypeface();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the larger measured side for both, so an 80x60 measurement becomes 80x80 and the
		// circle radius becomes 40.
		int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
		setMeasuredDimension(size, size);
		this.setText(getText());
	}

	@Override
	protected final void applyTypeface() {
		super.applyTypeface();
		
		// Makes sure onDraw is called, which the circle depends on.
		this.setWillNotDraw(false);
		
        paint = new Paint();
		if (!isInEditMode()) {
			paint.setColor(getResources().getColor(R.color.guideButtonsRoundBkg_pressed));
		}else {
			// In edit mode the colour goes through the override, which sets the paint created
			// above and clears the real background.
			setBackgroundColor(Color.BLUE);
		}
		paint.setAntiAlias(true);
	}

	@Override
	public void setBackgroundColor(int color) {
        // Tolerates calls made before the paint exists; such calls only clear the background.
        if (paint != null) {
    		paint.setColor(color);
        }
		super.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		int center = getMeasuredWidth() / 2;
		int center_h = getMeasuredHeight() / 2;
		int radius = Math.min(center, center_h);
		canvas.drawCircle(center, center_h, radius, paint);
		
		super.onDraw(canvas);
	}
	
}
