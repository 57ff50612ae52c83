/*
 * A two-segment toggle built from an inflated layout, where a tap anywhere on the view flips
 * checked and restyles both segments. initView inflates getLayoutResId() into this view, finds
 * firstBtn and secondBtn and installs the click handler. updateViews then sets backgrounds and
 * text colours from checked and isEnabled, refreshes the layout, and calls the
 * OnFavoriteChangedListener with the view id and state. setChecked and setEnabled both go through
 * updateViews, so the listener also hears changes made in code.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quito.guide.R;

public class SwitchButton extends LinearLayout {

	private TextView firstButton, secondButton;
	boolean checked = false;
	private OnFavoriteChangedListener listener;

	public SwitchButton(Context context) {
		super(context);
		initView();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		// The switch's caption is its own android:text.
		((TextView) findViewById(R.id.captionTV)).setText(context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text}).getText(0));
	}

	protected int getLayoutResId() {
		return R.layout.switch_button;
	}

	private void initView() {
		if (!isInEditMode()) {
			// This runs from the constructor, so an overriding getLayoutResId runs before its own
			// class's fields are set. The layout must hold firstBtn and secondBtn, and the attrs
			// constructor also needs captionTV.
			LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
			firstButton = (TextView) findViewById(R.id.firstBtn);
			secondButton = (TextView) findViewById(R.id.secondBtn);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					checked = !checked;
					updateViews();
				}
			});
			// performClick runs the handler once, turning checked true while the listener is still
			// null; setChecked(false) then applies the unchecked style.
			performClick();
			setChecked(false);
		}
	}

	final void updateViews() {
		final int mainColor = R.color.TGMainColor, grayBkg = R.drawable._bkg_white_border_light_gray_normal;
		if (!isInEditMode()) {
			// Disabled: both texts go light grey, and the grey pressed colour marks firstButton
			// when checked and secondButton when not.
			if (!isEnabled()) {
				firstButton.setBackgroundResource(checked ? R.color.lightGreyColor_pressed
						: R.drawable._bkg_white_border_light_gray_normal);
				secondButton.setBackgroundResource(!checked ? R.color.lightGreyColor_pressed
						: grayBkg);
				firstButton.setTextColor(getResources().getColor(R.color.lightGreyColor));
				secondButton.setTextColor(getResources().getColor(R.color.lightGreyColor));
			} else {
				// Enabled: checked gives firstButton the main colour fill and secondButton the
				// green-bordered drawable; unchecked swaps them.
				firstButton
						.setBackgroundResource(checked ? R.color.TGMainColor
								: R.drawable._bkg_white_border_green_normal);
				secondButton
						.setBackgroundResource(checked ? R.drawable._bkg_white_border_green_normal
								: mainColor);
				// The selected segment shows white text over the main colour, the other one main
				// colour text over its light background.
				if (checked) {
					firstButton.setTextColor(getResources().getColorStateList(
							R.drawable._txt_icon_white_color));
					secondButton.setTextColor(getResources().getColor(mainColor));
				} else {
					secondButton.setTextColor(getResources().getColorStateList(
							R.drawable._txt_icon_white_color));
					firstButton.setTextColor(getResources().getColor(mainColor));
				}
			}
			secondButton.invalidate();
			firstButton.invalidate();
			invalidate();
			requestLayout();
			forceLayout();
			// The listener is called on every update, even when checked did not change, as from
			// setEnabled; anything it throws is caught and dropped.
			if (listener != null) {
				try {
					listener.onFavoriteChanged(getId(), checked);
				} catch (final Exception e) {
				}
			}
		}
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
		updateViews();
	}

	@Override
	public void setEnabled(boolean e) {
		super.setEnabled(e);
		updateViews();
	}

	public final void setOnCheckListener(OnFavoriteChangedListener listener) {
		this.listener = listener;
	}
}
