package com.velbevik.view.component.calendar;

import android.text.format.DateFormat;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Day picker of the trip journal: steps through the days that hold journal entries, from the
 * day last shown.
 */
public class JournalDateFragment extends DayStripFragment {

	@Override
	ArrayList<Date> loadDays() {
		// The host activity must be an AbstractMtripActivity, or this cast throws.
		return ((AbstractMtripActivity) getActivity()).getJournalDao().getEntryDates();
	}

	/** The day last shown (stored under "KY_T_J_D", as the journal pages read it), else the first. */
	@Override
	int initialIndex() {
		long saved = AppPreferences.getInstance(getActivity().getApplicationContext()).getLong("KY_T_J_D");
		// indexOf uses Date.equals, so the saved millis must equal an entry's time exactly.
		int index = saved > 0 ? days.indexOf(new Date(saved)) : -1;
		// A miss (-1) and index 0 both give the first day.
		return index > 0 ? index : 0;
	}

	@Override
	String labelAt(int index) {
		Date date = getDateAt(index);
		return date == null ? "" : DateFormat.getMediumDateFormat(getActivity()).format(date);
	}

	/** Stores the day shown under "KY_T_J_D", where the journal map reads its day. */
	@Override
	void updateViews() {
		// Runs on every change of selection, so the stored day always follows what is shown.
		super.updateViews();
		Date date = getSelectedDate();
		if (date != null) {
			AppPreferences.getInstance(getActivity().getApplicationContext()).putLong("KY_T_J_D", date.getTime());
		}
	}

	public void setSelectedIndex(int index) {
		selectIndex(index);
	}

	/** Reloads the journal's days and selects the given date (or the nearest earlier one). */
	public void selectDate(Date date) {
		reload();
		if (date != null) {
			int index = -1;
			for (int i = 0; i < days.size(); i++) {
				// Keeps the last day not after the date. That is the nearest earlier day when the
				// days are ascending. A date before every day leaves the initial selection.
				if (days.get(i) != null && !days.get(i).after(date)) {
					index = i;
				}
			}
			if (index >= 0) {
				selectedIndex = index;
			}
		}
		updateViews();
		DateSelectionListener listener = findListener();
		if (listener != null && selectedIndex >= 0) {
			// Reported even when the selection did not change.
			listener.onDateSelected(selectedIndex);
		}
	}
}
