package com.velbevik.view.fragment;

import com.quito.guide.R;

/**
 * Fragment to display wait for gps layout on navigation page.
 */
public final class NavigationWaitingGpsFragment extends WaitingGPSFragment {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutId() {
		// Navigation variant differs only in its layout.
		return R.layout.gps_waiting_navigation_text_green;
	}

}
