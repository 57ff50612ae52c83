/*
 * Handles the add button of the add-to-trip dialog. It reads the day from the date fragment, the
 * current trip from the DAO and the checked period radio id, then either shows an already-added
 * message or starts AddPoiToTripTask. That task reads addButton, dialog and journal straight from
 * this listener's fields.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.RadioGroup;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.quito.guide.R;

// Referenced classes of package com.velbevik.view:
//            AddToTripDialogFragment, AddPoiToTripTask

final class AddToTripClickListener
    implements android.view.View.OnClickListener
{

    final View addButton;
    final TripDateFragment dateFragment;
    final AddToTripDialogFragment dialog;
    final PointOfInterest journal;
    final RadioGroup radioGroup;

    AddToTripClickListener(AddToTripDialogFragment addtotripdialogfragment, TripDateFragment tripdatefragment, RadioGroup radiogroup, PointOfInterest pointofinterest, View view)
    {
        dialog = addtotripdialogfragment;
        dateFragment = tripdatefragment;
        radioGroup = radiogroup;
        journal = pointofinterest;
        addButton = view;
    }

    @Override
    public final void onClick(View view)
    {
        // Any exception thrown while reading the day, trip or radio state is caught, and the click
        // then does nothing.
        try
        {
            if (!dialog.isActivityGone())
            {
                int day = dateFragment.getDayNumber();
                Trip trip = dialog.getPrimaryDao().getCurrentTrip();
                // This is the id LoadPoiListTask gave the radio button, which the task passes to
                // the DAO as the period. It is -1 when nothing is checked.
                int i = radioGroup.getCheckedRadioButtonId();
                // The visit lookup runs only for a POI already flagged as used in a trip; any
                // other POI goes straight to the task.
                if (journal.usedInTrip && dialog.getPrimaryDao().hasVisit(journal.dbId, day, i, trip.tripId))
                {
                    Navigator.showMessage(dialog.getActivity(), dialog.getString(R.string.This_point_of_interest_is_already_in_the_trip_for_this_day_and_this_period));
                } else
                {
                    (new AddPoiToTripTask(this, i, day, trip)).execute(new Void[0]);
                }
            }
        }
        catch (Exception exception)
        {
        }
    }
}
