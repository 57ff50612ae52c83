/*
 * A SwitchButton that inflates the switch_button_small layout in place of the default one.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.quito.guide.R;

public class SwitchButtonSmall extends SwitchButton {
	public SwitchButtonSmall(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.switch_button_small;
	}

	public SwitchButtonSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
