/*
 * A square button that draws its superclass content rotated a quarter turn while the inherited
 * added flag is set. applyTypeface gives it the text "k", a fixed background drawable and the
 * FontManager Mtrip typeface.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

public class RemoveButtonTextView extends AddRemoveButtonTextView {

	public RemoveButtonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RemoveButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoveButtonTextView(Context context) {
		super(context);
	}

	@Override
	protected final void applyTypeface() {
		setText("k");
		invalidate();
		// Clearing to 0 first makes the next call reload the drawable even when the same id was
		// already set, since View skips a repeated resource id.
		setBackgroundResource(0);
		setBackgroundResource(R.drawable.guide_html_remove_btn_bkg);
		setTypeface(FontManager.getMtripTypeface(getContext()));
	}

	@Override
	public final void initPadding() {
		invalidate();
	}

	@Override
	public final boolean getAdded() {
		return added;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation, taken about the centre, from affecting anything
		// drawn later on the same canvas.
		canvas.save();
		if (added) {
			canvas.rotate(90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		}
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Both sides take the larger one, so 30 by 48 becomes 48 by 48 and the rotated content
		// still fits.
		final int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
		setMeasuredDimension(size, size);
		setText(getText());
	}
}
