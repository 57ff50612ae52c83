/*
 * Receives a single location fix for the guide fragment. showDialogCode(93) runs first, and then
 * handleLocation, given the primary DAO, decides whether Around Me starts.
 */
package com.velbevik.view.fragment;

import android.location.Location;

import com.velbevik.Navigator;
import com.velbevik.data.LocationCallback;

/**
 * Finishes the near-by request: hides status 93, then opens Around Me when the fix is accepted.
 */
final class AroundMeLocationCallback extends LocationCallback {
	final GuideActivityFragment fragment;

	AroundMeLocationCallback(GuideActivityFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * When handleLocation rejects a non-null fix, this callback shows nothing more; only a null
	 * fix leads to showLocationError.
	 */
	@Override
	public final void onLocation(Location location) {
		fragment.showDialogCode(93);
		if (fragment.handleLocation(location, fragment.getPrimaryDao(), true))
			Navigator.getInstance().startAroundMe(fragment.getActivity());
		else if (location == null)
			fragment.showLocationError();
	}
}
