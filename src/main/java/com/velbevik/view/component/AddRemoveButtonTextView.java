/*
 * Text view that shows one of two icon glyphs and one of two background drawables, chosen by the
 * added flag. The glyph and background are refreshed whenever the flag is set, the typeface is
 * applied or a click is handled.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.quito.guide.R;

public class AddRemoveButtonTextView extends IconTextView {

	/**
	 * Read by initPadding to pick the glyph and background; setAdded changes it and refreshes the
	 * view in one step.
	 */
	protected boolean added = false;

	public AddRemoveButtonTextView(Context context) {
		super(context);
		this.applyTypeface();
	}

	public AddRemoveButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyTypeface();
	}

	public AddRemoveButtonTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.applyTypeface();
	}

	@Override
	protected void applyTypeface() {
		super.applyTypeface();
		initPadding();
	}
	
	public void initPadding(){
		this.setText(added ? ":" : "k");
		if (!this.isInEditMode()) {
			setBackgroundResource(0);
			setBackgroundDrawable(null);
			setBackgroundResource(added ? R.drawable.guide_html_add_btn_bkg_stat :R.drawable.guide_html_remove_btn_bkg);
		}
	}

	@Override
	public boolean performClick() {
		boolean click =  super.performClick();
		
		// Only a click that a listener handled re-applies the visuals; the flag itself is not
		// toggled here.
		if (click) {
			this.initPadding();
		}
		
		return click;
	}

	public boolean getAdded() {
		return added;
	}

	public final void setAdded(boolean added) {
		this.added = added;
		this.initPadding();
	}
}
