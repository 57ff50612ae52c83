package com.velbevik.view;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.Navigator;
import com.velbevik.model.Trip;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;

/**
 * Adds the point of interest to, or removes it from, the current trip in the
 * background and shows the matching dialog afterwards
 */
final class ShowResultTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Holds the fragment strongly for the task's lifetime; onPostExecute checks isActivityGone
	 * before touching it.
	 */
	final PoiDetailFragment owner;

	@Override
	protected void onPreExecute() {
		owner.showStatusCode(95);
	}

	ShowResultTask(final PoiDetailFragment owner2) {
		owner = owner2;
	}

	@Override
	protected Integer doInBackground(final Void... arg0) {
		// setDateSelection is called on the background thread with the current trip before
		// addToTrip reads it.
		final Trip currentTrip = owner.getPrimaryDao().getCurrentTrip();
		((AbstractGuideHtmlPoiActivity)owner.getActivity()).setDateSelection(currentTrip);
		return owner.addToTrip(currentTrip);
	}

	@Override
	protected void onPostExecute(final Integer result) {
		if (!owner.isActivityGone()) {
			// Shown before the result switch, presumably to close the status shown in
			// onPreExecute; -1 and any other result show nothing more.
			owner.showDialogCode(95);
			switch (result) {
			case 10: {
				// offer the add to trip dialog
				final int dbId = owner.poi.dbId;
				final Fragment fragment = owner;
				final AppPreferences preferences = AppPreferences.getInstance(fragment
						.getActivity().getApplicationContext());
				final String name = AddToTripDialogFragment.class.getName();
				preferences.putInt("id_poi_key_of_br_" + name + "_"
						+ AppConfig.getInstance(fragment.getActivity().getApplicationContext()).getAppName(), dbId);
				new AddToTripDialogFragment().show(fragment.getChildFragmentManager(),
						AddToTripDialogFragment.class.toString());
				break;
			}
			case 11:
				// closed on the chosen period
				Navigator.getInstance().startMoreSearchPoi(owner.getActivity());
				break;
			case 12:
				// the trip has no dates yet
				final FragmentManager fm = owner.getChildFragmentManager();
				new SetItineraryDialogFragment().show(fm, SetItineraryDialogFragment.class.toString());
				break;
			default:
				break;
			}
		}
	}

}
