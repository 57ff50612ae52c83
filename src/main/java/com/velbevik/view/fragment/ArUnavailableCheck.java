/*
 * A ReadyCheck bound to the guide fragment: isReady shows a fixed string resource through the host
 * activity and then reports false, so whatever waits on this check never proceeds.
 */
package com.velbevik.view.fragment;

import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ReadyCheck;
import com.quito.guide.R;

/**
 * Runs when the disabled AR button is tapped; always returns false after showing the
 * missing-sensor message.
 */
final class ArUnavailableCheck implements ReadyCheck {
	final GuideActivityFragment fragment;

	ArUnavailableCheck(GuideActivityFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The cast requires the fragment to be attached to an AbstractMtripActivity.
	 */
	@Override
	public final boolean isReady() {
		((AbstractMtripActivity) fragment.getActivity())
				.showMessage(R.string.We_re_sorry_but_the_Augmented_Reality_feature_is_not_available_as_your_device_does_not_have_GPS_and_or_a_Compass__);
		return false;
	}
}
