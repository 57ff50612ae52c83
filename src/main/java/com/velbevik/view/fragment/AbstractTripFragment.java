package com.velbevik.view.fragment;

import com.velbevik.view.AbstractMtripActivity;

/**
 * Base of the guide's tab fragments (home, search, tool bar, more panel, journal, weather, settings):
 * the helpers of {@link BaseFragment}, plus the location-error prompt.
 */
public abstract class AbstractTripFragment extends BaseFragment {

	/** No location could be found: asks for the GPS settings when they are off. */
	public final void showLocationError() {
		((AbstractMtripActivity) getActivity()).ensureLocationAvailable(null);
	}
}
