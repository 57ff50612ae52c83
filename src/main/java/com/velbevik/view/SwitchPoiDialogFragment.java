/*
 * Dialog for editing one planned visit: moving it to another day, changing its day period, or
 * deleting it. newInstance stores the current period, the subject type and the point id in the
 * arguments. onCreateView embeds a TripDateFragment, builds one radio button per period type the
 * subject allows, and resolves periodId, the visit row that later updates act on. Day changes
 * arrive through onPrevious and onNext, period clicks are written to the DAO at once, and the
 * delete confirmation comes back as onPhotoSelected with deleteRequestCode. Each change is
 * reported to the host through PoiDialogCallback, and the closed indicator shows when the point is
 * not open at the chosen date and period.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.types.DayPeriod;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.util.FontManager;
import com.velbevik.view.component.calendar.DateSelectionListener;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.quito.guide.R;

import java.util.Date;
import java.util.List;

public class SwitchPoiDialogFragment extends PopupDialogFragment 
	implements DateSelectionListener, PhotoActionListener {
	
	public static SwitchPoiDialogFragment newInstance(FragmentManager fragmentManager, 
			int periodId, int subjectTypeId, int subjectId) {
		removeFragmentByTag(fragmentManager, "loading");
		SwitchPoiDialogFragment fragment =  new SwitchPoiDialogFragment();
		fragment.setStyle(STYLE_NO_TITLE, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("facebook-session", 48);
		bundle.putInt("KY_PERIOD", periodId);
		bundle.putInt("KY_CURRENT_SUBJECT", subjectTypeId);
		bundle.putInt("KY_ID_VISIT", subjectId);
		fragment.setArguments(bundle);
		fragment.show(fragmentManager, SwitchPoiDialogFragment.class.toString());
		return fragment;
	}

	/**
	 * Only answers carrying this code trigger deletion in onPhotoSelected.
	 */
	private final int deleteRequestCode = 10;
	private Trip trip;
	private RadioGroup periodGroup;
	int subjectType;
	int visitId;
	View closedButton;
	PointOfInterest poiStatus;
	TripDateFragment dateFragment;
	/**
	 * Visit row found by findVisitId from point, day, period and trip; the day and period setters
	 * act on this id, not on the point id.
	 */
	int periodId;
	
	@Override
	public void onDestroy() {
		// Drops view and model references; onDateSelected checks these fields for null before
		// using them.
		super.onDestroy();
		trip = null;
		periodGroup = null;
		dateFragment = null;
		closedButton = null;
		poiStatus = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trip_activity_switch_poi_dialog, container, false);
		int current = getArguments().getInt("KY_PERIOD", -1);
		subjectType = getArguments().getInt("KY_CURRENT_SUBJECT", -1);
		visitId = getArguments().getInt("KY_ID_VISIT", -1);
		final FragmentManager childFragmentManager = getChildFragmentManager();
		// After recreation the child manager may already hold the date fragment, so it is reused
		// instead of adding a second one under the same tag.
		Fragment dateFragmentCandidate = childFragmentManager.findFragmentByTag("date_container");
		if (dateFragmentCandidate == null) {
			dateFragment = new TripDateFragment();
			childFragmentManager.beginTransaction().add(R.id.dateContainer, dateFragment, "date_container").commit();
		} else {
			dateFragment = (TripDateFragment) dateFragmentCandidate;
		}
		dateFragment.selectIndex(dateFragment.getSelectedIndex());
		TextView title = (TextView) rootView.findViewById(R.id.poiNameTV);
		title.setText(getPrimaryDao().getAttractionName(visitId));
		periodGroup = (RadioGroup) rootView.findViewById(R.id.periodRG);
		rootView.findViewById(R.id.deleteRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.getInstance().showDialogWithTag(childFragmentManager, getString(R.string.YES),
						getString(R.string.NO),  getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__),
						deleteRequestCode, null);
			}
		});
		trip = getPrimaryDao().getCurrentTrip();
		poiStatus = getPrimaryDao().loadAttractionDetails(visitId);
		closedButton = rootView.findViewById(R.id.closedBtn2);
		// Must come after the trip is loaded, since the lookup needs its day number and trip id.
		periodId = getPrimaryDao().findVisitId(visitId, trip.dayNumber, current, trip.tripId);
		// populate available times/period for this feature
		List<Integer> availablePeriods = getPrimaryDao().getPeriodTypeIds(subjectType);
		for (Integer periodTypeCandidate: availablePeriods) {
			RadioButton newButton = (RadioButton) inflater.inflate(R.layout.trip_journal_poi_radiobutton, null);
			newButton.setTypeface(FontManager.getKsbTypeface(getActivity().getApplicationContext()));
			// The button id is the period type id, so getCheckedRadioButtonId later yields a
			// period type directly.
			newButton.setId(periodTypeCandidate);
			newButton.setText(getPrimaryDao().getPeriodTypeName(periodTypeCandidate));
			// Only the button matching the passed period starts checked; with the default -1 none
			// is.
			newButton.setChecked(current == periodTypeCandidate);
			newButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The new period is saved on each click, with no separate confirm step.
					getPrimaryDao().setVisitPeriodType(periodId, view.getId());
					if (getParentFragment() instanceof PoiDialogCallback) {
						((PoiDialogCallback) getParentFragment()).onVisitSelected();
					} else if (getActivity() instanceof PoiDialogCallback) {
						((PoiDialogCallback) getActivity()).onVisitSelected();
					}
				}
			});
			periodGroup.addView(newButton);
		}
		// Hidden at first because the initial buttons are checked before the listener below is
		// attached; the next period change or date selection recomputes it.
		closedButton.setVisibility(View.GONE);
		// Each period change re-checks opening hours for the selected date, converting the checked
		// id with DayPeriod.fromValue.
		periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				Date selectedDate = dateFragment.getSelectedDate();
				getActivity().getApplicationContext();
				closedButton.setVisibility(poiStatus.isOpenAtTime(selectedDate,
						getPrimaryDao(),
						DayPeriod.fromValue(i))? View.GONE: View.VISIBLE);
			}
		});
		return rootView;
	}
	
	@Override
	public final void onPhotoSelected(int messageId, String str) {
		if (messageId == deleteRequestCode) {
			int currentDate = dateFragment.getDayNumber();
			// Subject type 900000 always targets the accommodation period; otherwise the checked
			// button decides, giving -1 when none is checked.
			int destinationPeriodId = subjectType == 900000? DayPeriod.ACCOMMODATION.id: periodGroup.getCheckedRadioButtonId();
			// For an accommodation period every visit of the trip is deleted, not just this one.
			if (getPrimaryDao().isAccommodationPeriodType(destinationPeriodId)) {
				getPrimaryDao().deleteVisitsForTrip(trip.tripId);
			} else {
				getPrimaryDao().removeVisit(visitId, currentDate, destinationPeriodId, true, true, trip.tripId, true, null);
			}
			if (getParentFragment() instanceof PoiDialogCallback) {
				((PoiDialogCallback) getParentFragment()).onVisitSaved();
			} else if (getActivity() instanceof PoiDialogCallback) {
				((PoiDialogCallback) getActivity()).onVisitSaved();
			}
			dismiss();
		}
	}
	
	@Override
	public final void onPhotoDeleted(int messageId, String itemId) {}

	@Override
	public final void onPageChanged(int currentPage) {
	}

	@Override
	public final void onPrevious(int dayIndex) {
		// The stored day is one above the index: index 0 is saved as day 1, index 3 as day 4.
		int toPeriod = dayIndex + 1;
		getPrimaryDao().setVisitDayNumber(periodId, toPeriod);
		notifyParentUpdated();
	}

	private void notifyParentUpdated() {
		if (getParentFragment() instanceof PoiDialogCallback) {
			((PoiDialogCallback) getParentFragment()).onVisitUpdated();
		} else if (getActivity() instanceof PoiDialogCallback) {
			((PoiDialogCallback) getActivity()).onVisitUpdated();
		}
	}

	@Override
	public final void onNext(int dayIndex) {
		// Same mapping as onPrevious: the reported index is stored plus one.
		int toPeriod = dayIndex + 1;
		getPrimaryDao().setVisitDayNumber(periodId, toPeriod);
		notifyParentUpdated();
	}

	@Override
	public final void onDateSelected(int dayIndex) {
		// Skips callbacks that arrive after onDestroy cleared the fields or after the activity has
		// gone.
		if (closedButton != null && poiStatus != null && dateFragment != null && !isActivityGone()) {
			Date selectedDate = dateFragment.getSelectedDate();
			getActivity().getApplicationContext();
			closedButton.setVisibility(poiStatus.isOpenAtTime(selectedDate,
					getPrimaryDao(),
					DayPeriod.fromValue(periodGroup.getCheckedRadioButtonId()))? View.GONE: View.VISIBLE);
		}
	}
}
