package com.velbevik.view.component.calendar;

import android.text.format.DateFormat;

import com.velbevik.model.Trip;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Day picker of the current trip: steps through the trip's days, from the trip's current day.
 */
public class TripDateFragment extends DayStripFragment {

	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

	private Trip trip;

	public TripDateFragment() {
	}

	@Override
	ArrayList<Date> loadDays() {
		ArrayList<Date> result = new ArrayList<>();
		trip = ((AbstractMtripActivity) getActivity()).getTripDao().getCurrentTrip();
		if (trip != null) {
			// A part day counts as a whole one: 2.5 days give 3 entries.
			int count = (int) Math.ceil(trip.getDayCount());
			for (int i = 0; i < count; i++) {
				// Without a date range every entry is null and the label shows only the day
				// number. The product i * DAY_MILLIS is computed as a long.
				result.add(trip.hasDateRange() ? new Date(trip.getStartMillis() + i * DAY_MILLIS) : null);
			}
		}
		return result;
	}

	@Override
	int initialIndex() {
		// dayNumber counts from 1. reload clamps the result to the list.
		return trip == null ? 0 : trip.dayNumber - 1;
	}

	@Override
	String labelAt(int index) {
		String label = getString(R.string.Day) + " " + (index + 1);
		Date date = getDateAt(index);
		if (date != null) {
			label += " - " + DateFormat.getMediumDateFormat(getActivity()).format(date);
		}
		return label;
	}

	/** Number of the selected day, from 1 (0 when the trip has no day). */
	public int getDayNumber() {
		// -1 before any day is loaded gives 0.
		return selectedIndex + 1;
	}

	/** True once the trip's days are loaded and one can be picked. */
	public boolean hasPicker() {
		return !days.isEmpty();
	}
}
