/*
 * Dialog that swaps two days of the active trip. It embeds a date picker as a child fragment and
 * loads the active trip each time its view is created; the switch button asks the primary store to
 * exchange the trip's day with the picked day. It then reports back through PhotoActionListener,
 * trying the parent fragment before the host activity, and dismisses itself. Selecting a date also
 * stores it as the current day right away.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.Trip;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.calendar.DateSelectionListener;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.quito.guide.R;

public class SwitchDayDialogFragment extends PopupDialogFragment implements DateSelectionListener {

    TripDateFragment datePicker;
    Trip dayInfo;

    public static SwitchDayDialogFragment show(FragmentManager fm) {
        // Any fragment tagged "loading" is removed before the dialog is shown.
        removeFragmentByTag(fm, "loading");
        final SwitchDayDialogFragment settingsDialogFragment = new SwitchDayDialogFragment();
        settingsDialogFragment.setStyle(STYLE_NO_TITLE, 0);

        final Bundle args = new Bundle();
        // This value is passed back unchanged as the first argument of onPhotoSelected once the
        // switch is done.
        args.putInt("facebook-session", 1048);

        settingsDialogFragment.setArguments(args);
        settingsDialogFragment.show(fm, SwitchDayDialogFragment.class.toString());
        return settingsDialogFragment;

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.trip_activity_switch_day_dialog, container, false);
        FragmentManager childFm = getChildFragmentManager();
        // Reuses a picker that the child manager has restored, so recreation never adds a second
        // one under the same tag.
        Fragment dateFragment = childFm.findFragmentByTag("date_container");
        if (dateFragment == null) {
            datePicker = new TripDateFragment();
            childFm.beginTransaction().add(R.id.dateContainer, datePicker, "date_container").commit();
        } else
            datePicker = (TripDateFragment) dateFragment;


        // The trip is loaded for its current day unless the settings are in all-days mode.
        final boolean currentDaySelected = !TripSettings.getInstance(getPrimaryDao()).allDaysMode;
        dayInfo = getPrimaryDao().loadActiveTrip(currentDaySelected);

        v.findViewById(R.id.switchDayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {

                int firstDay = dayInfo.dayNumber;
                int secondDay = datePicker.getDayNumber();

                // If either day number is 0 or less, days 1 and 2 are swapped instead; for
                // example, day 3 against a picker value of 0 swaps days 1 and 2.
                if (firstDay > 0 && secondDay > 0) {
                    getPrimaryDao().switchDays(firstDay, secondDay);
                } else {
                    getPrimaryDao().switchDays(1, 2);
                }

                MtripUtils.showShortToast(getActivity(), R.string.Your_days_have_been_switched);
                if (getParentFragment() instanceof PhotoActionListener)
                    ((PhotoActionListener) getParentFragment()).onPhotoSelected(getArguments().getInt("facebook-session"),
                            null);
                else if (getActivity() instanceof PhotoActionListener)
                    ((PhotoActionListener) getActivity()).onPhotoSelected(getArguments().getInt("facebook-session"), null);
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dayInfo = null;
        datePicker = null;

    }

    @Override
    public final void onPrevious(final int p1) {

    }

    @Override
    public final void onNext(final int p1) {

    }

    @Override
    public final void onDateSelected(final int p1) {
        // Acts only when the trip is loaded and the picker is ready, because both fields are null
        // before onCreateView and after onDestroy.
        if (dayInfo != null && datePicker != null && datePicker.hasPicker()) {
            final int pickedDay = datePicker.getDayNumber();
            getPrimaryDao().setCurrentDay(pickedDay, dayInfo.tripId, dayInfo.position);
        }
    }


}
