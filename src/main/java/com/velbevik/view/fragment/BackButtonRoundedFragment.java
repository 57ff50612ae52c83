/*
 * The parent's back button, inflated from the rounded layout instead.
 */
package com.velbevik.view.fragment;

import com.quito.guide.R;

public class BackButtonRoundedFragment extends BackButtonFragment {
	
	@Override
	protected final int getLayoutResId() {
        return R.layout.back_btn_rounded_layout;
    }
}
