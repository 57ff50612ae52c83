package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.view.DateSelectionListener;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Two dates, arrival and departure (of a trip or a booking): each is shown on a row and changed
 * with the date picker dialog, which reports back here.
 */
public class TowDateFragment extends Fragment implements DateSelectionListener {

	/**
	 * A fixed 24 hours, so across a daylight-saving change the clock time moves by an hour.
	 */
	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

	private long arrivalTime;
	private long departureTime;

	private TextView arrivalView;
	private TextView departureView;

	public TowDateFragment() {
		// Tomorrow at the current time of day, with the departure one day later.
		long tomorrow = tomorrow();
		arrivalTime = tomorrow;
		departureTime = tomorrow + DAY_MILLIS;
	}

	private static long tomorrow() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout column = new LinearLayout(inflater.getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		arrivalView = newRow(column, true);
		departureView = newRow(column, false);
		showDates(inflater.getContext());
		return column;
	}

	private TextView newRow(LinearLayout column, final boolean arrival) {
		TextView row = new TextView(column.getContext());
		int pad = (int) (10 * column.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes which date is being edited and its current value. The dialog answers
				// through onDateSelected with the same flag.
				Navigator.showFirstDayDialog(getChildFragmentManager(), arrival,
						arrival ? arrivalTime : departureTime);
			}
		});
		column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private void showDates(Context context) {
		// Before onCreateView, or without a context, the times are only stored. They are shown
		// when the view is created.
		if (arrivalView == null || context == null) {
			return;
		}
		java.text.DateFormat format = DateFormat.getMediumDateFormat(context);
		arrivalView.setText(context.getString(R.string.Arrival) + ": " + format.format(new Date(arrivalTime)));
		departureView.setText(context.getString(R.string.Departure) + ": " + format.format(new Date(departureTime)));
	}

	/**
	 * Shows the given dates. A date that is not set (0 or less) becomes tomorrow for the arrival and
	 * the day after the arrival for the departure.
	 */
	public void updateDates(long arrival, long departure, Context context) {
		arrivalTime = arrival > 0 ? arrival : tomorrow();
		// A missing departure follows the arrival chosen on the line before. For example, two
		// zeros give tomorrow and the day after.
		departureTime = departure > 0 ? departure : arrivalTime + DAY_MILLIS;
		showDates(context);
	}

	/** From the date picker: the arrival when isArrival, else the departure. */
	@Override
	public void onDateSelected(long date, boolean isArrival) {
		if (isArrival) {
			arrivalTime = date;
		} else {
			departureTime = date;
		}
		// After detach getActivity is null, and showDates then only keeps the values.
		showDates(getActivity());
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public long getDepartureTime() {
		return departureTime;
	}
}
