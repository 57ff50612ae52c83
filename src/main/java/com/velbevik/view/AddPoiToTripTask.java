/*
 * Adds a point of interest to the current trip off the UI thread, then updates the dialog.
 * onPreExecute disables the add button and doInBackground runs addPoiToTrip, which reaches the
 * POI, DAO and dialog through the parent click listener. On success, onPostExecute shows a toast,
 * notifies one itinerary listener and dismisses the dialog. The parent's journal is shared state:
 * its usedInTrip flag is set after a successful write.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.model.Trip;
import com.velbevik.util.MtripUtils;
import com.velbevik.dao.TripDao;
import com.quito.guide.R;

// Referenced classes of package com.velbevik.view:
//            AddToTripClickListener, OnItineraryChangedListener

final class AddPoiToTripTask extends AsyncTask
{

    final int checkedId;
    final int dayIndex;
    final AddToTripClickListener parent;
    final Trip tripEntry;

    AddPoiToTripTask(AddToTripClickListener addtotripclicklistener, int checkedRadioId, int day, Trip trip)
    {
        parent = addtotripclicklistener;
        checkedId = checkedRadioId;
        dayIndex = day;
        tripEntry = trip;
    }

    private Boolean addPoiToTrip()
    {
        try
        {
            // A POI that is not the current accommodation, placed in a period type that is not an
            // accommodation period, is added to the chosen day and period only. Otherwise it goes
            // through processAllDays with no callbacks, and dayIndex and checkedId are not used.
            if (parent.journal.dbId != parent.dialog.getPrimaryDao().getCurrentAccommodationId() && !parent.dialog.getPrimaryDao().isAccommodationPeriodType(checkedId))
            {
                // The activity only gets edit callbacks when it implements ActivityCallbacks;
                // otherwise null is passed.
                if (parent.dialog.getPrimaryDao().placeVisitInPeriod(parent.journal.dbId, dayIndex, checkedId, tripEntry.tripId, parent.dialog.getActivity() instanceof ActivityCallbacks ? (ActivityCallbacks)parent.dialog.getActivity() : null))
                {
                    parent.journal.usedInTrip = true;
                    return Boolean.valueOf(true);
                }
            } else
            {
                TripDao tripdao = parent.dialog.getPrimaryDao();
                int poiId = parent.journal.dbId;
                parent.dialog.getPrimaryDao().getCurrentTrip();
                if (tripdao.processAllDays(poiId, (ActivityCallbacks)null))
                {
                    parent.journal.usedInTrip = true;
                    return Boolean.valueOf(true);
                }
            }
        }
        catch (Exception exception)
        {
        }
        // Any exception, or a false result from either DAO call, ends here as false, so
        // onPostExecute shows no success message and keeps the dialog open.
        return Boolean.valueOf(false);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return addPoiToTrip();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean added = (Boolean)result;
        // Nothing touches the UI once the hosting activity is gone.
        if (!parent.dialog.isActivityGone())
        {
            // The button stays disabled after the task whether or not the add worked.
            if (parent.addButton != null)
            {
                parent.addButton.setEnabled(false);
            }
            if (added.booleanValue())
            {
                MtripUtils.showShortToast(parent.dialog.getActivity(), R.string.Added_to_your_itinerary);
                // A listening parent fragment takes precedence over the activity, and only one of
                // them is notified.
                if (parent.dialog.getParentFragment() instanceof OnItineraryChangedListener)
                {
                    ((OnItineraryChangedListener)parent.dialog.getParentFragment()).onItineraryChanged();
                } else
                if (parent.dialog.getActivity() instanceof OnItineraryChangedListener)
                {
                    ((OnItineraryChangedListener)parent.dialog.getActivity()).onItineraryChanged();
                }
                parent.dialog.dismiss();
                return;
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // The button is disabled before the background work starts, so another tap on it cannot
        // queue a second add while this one runs.
        parent.addButton.setEnabled(false);
        super.onPreExecute();
    }
}
