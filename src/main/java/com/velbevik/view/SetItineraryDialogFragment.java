/*
 * Lets the user pick a trip's start and end dates in a child TowDateFragment and saves them to the
 * current trip. onCreateView reuses a child already registered under the class-name tag, or adds a
 * new one into tripDateFL. The create button copies the child's two times into the current trip,
 * saves it, makes it the main trip, notifies a PhotoActionListener parent fragment or else
 * activity, and then dismisses the dialog. refreshDates, the DialogCallback hook, pushes the
 * stored trip dates back into the child.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.Trip;
import com.velbevik.view.component.calendar.DialogCallback;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.PhotoActionListener;
import com.quito.guide.R;

public class SetItineraryDialogFragment extends BaseDialogFragment implements DialogCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View r = inflater.inflate(R.layout.guide_html_set_itinerary_dialog, container);
        FragmentManager fm = getChildFragmentManager();
        // Looking up by tag avoids adding a second date picker when the child fragment manager has
        // already restored one.
        Fragment existing = fm.findFragmentByTag(TowDateFragment.class.toString());
        final TowDateFragment tow;
        if(existing == null) {
            tow = new TowDateFragment();
            // commit runs asynchronously, so the child is not findable by tag until the
            // transaction has executed.
            fm.beginTransaction().replace(R.id.tripDateFL, tow, TowDateFragment.class.toString()).commit();
        } else {
            tow = (TowDateFragment) existing;
        }
        final SetItineraryDialogFragment dialog = this;
        r.findViewById(R.id.createYourItineraryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tow == null) {
                    return;
                }
                Trip t = dialog.getPrimaryDao().getCurrentTrip();
                // The start is set from getArrivalTime and the end from getDepartureTime, and
                // refreshDates passes the dates in the same start-then-end order.
                t.setStartMillis(tow.getArrivalTime());
                t.setEndMillis(tow.getDepartureTime());
                // The trip is saved before setMainTrip is called with its tripId.
                dialog.getPrimaryDao().saveTrip(t, true);
                dialog.getPrimaryDao().setMainTrip(t.tripId, false);
                // The parent fragment takes precedence over the activity. If neither implements
                // PhotoActionListener, no one is notified, but the dialog still closes.
                if(dialog.getParentFragment() instanceof PhotoActionListener) {
                    ((PhotoActionListener) dialog.getParentFragment()).onPhotoSelected(39, null);
                } else if(dialog.getActivity() instanceof PhotoActionListener) {
                    ((PhotoActionListener)dialog.getActivity()).onPhotoSelected(39, null);
                }
                dialog.dismiss();
            }
        });
        return  r;
    }

    @Override
    public final void refreshDates() {
        Trip trip = getPrimaryDao().getCurrentTrip();
        // With no current trip, the pickers keep the dates they already show.
        if(trip == null) {
            return;
        }
        TowDateFragment f = (TowDateFragment) getChildFragmentManager().findFragmentByTag(TowDateFragment.class.toString());
        // f is null while the child is not yet added, for example before the transaction committed
        // in onCreateView has run. In that case nothing is updated.
        if(f != null) {
            f.updateDates(trip.getStartMillis(), trip.getEndMillis(), getActivity().getApplicationContext());
        }
    }
}
