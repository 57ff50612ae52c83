/*
 * Location callback that ends the augmented reality request. It calls showDialogCode(93), passes
 * the fix to handleLocation with the primary DAO, and starts the AR screen only when that call
 * returns true.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.location.Location;

import com.velbevik.Navigator;
import com.velbevik.data.LocationCallback;

/**
 * Finishes the AR location request: hides status 93 and opens AR, or shows a location error on any
 * rejection.
 */
final class AugmentedRealityLocationCallback extends LocationCallback {
	final GuideActivityFragment fragment;

	AugmentedRealityLocationCallback(GuideActivityFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onLocation(Location location) {
		fragment.showDialogCode(93);
		// Unlike AroundMeLocationCallback, this callback also shows the location error when a
		// non-null fix is rejected.
		if (fragment.handleLocation(location, fragment.getPrimaryDao(), true))
			Navigator.getInstance().startAugmentedReality((Activity) fragment.getActivity());
		else
			fragment.showLocationError();
	}
}
