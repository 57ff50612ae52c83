/*
 * Classifies the user as "Before_Trip", "At_Destination" or "Undefined" and sends the result,
 * together with the guide title, as a "Guide-first-time" event through the activity's trackEvent.
 * The classification combines a recent location, tested against the trip's default map region,
 * with the trip's start and end times. All the work happens in doInBackground on the raw
 * AsyncTask, and nothing useful is returned to onPostExecute.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.AsyncTask;

import com.velbevik.model.Trip;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.GeoUtils;

import java.util.Calendar;
import java.util.Date;

import org.pellatec.track.GeoPoint;

final class FirstTimeStatusTask extends AsyncTask {

    final AbstractMtripActivity activity;

    FirstTimeStatusTask(AbstractMtripActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Runs off the main thread and reports a single analytics event; its result is always
        // null.
        return computeFirstTimeStatus();
    }

    private Void computeFirstTimeStatus()
    {
        Void result;
        Location location;
        boolean atDestination;
        Trip trip;
        boolean hasDates;
        // Any exception in the steps below, such as a failing DAO call, skips the event entirely,
        // because the catch is empty.
        try
        {
            // atDestination starts as true. It is cleared when there is no location, no region, or
            // a point outside the region, so it stays true only when the recent location lies
            // inside the default region.
            atDestination = true;
            location = GeoUtils.findRecentLocation(activity.getApplicationContext());
            if(location != null)
            {
                MapRegion region = activity.getTripDao().findDefaultBox(true, true);
                // The location is outside the region, or there is no default region, so the user
                // is not counted as at the destination.
                if(location == null || region == null || !region.containsPoint(new GeoPoint(location)))
                    atDestination = false;
            } else
            {
                atDestination = false;
            }
            trip = activity.getTripDao().loadTrip(false, false, true);
            // A null trip throws here, and the catch then drops the event.
            hasDates = trip.hasDateRange();
            String status;
            AbstractMtripActivity owner;
            TripDao dao;
            // With neither a recent location nor trip dates the status is "Undefined".
            if(location == null && !hasDates)
            {
                status = "Undefined";
            } else
            {
                Date date = Calendar.getInstance().getTime();
                // When the trip has dates and today is not after the end day, the status is
                // "At_Destination" during the trip and "Before_Trip" before it; the location
                // decides only when there are no dates or the trip is over.
                if(hasDates && !date.after(new Date(trip.getEndMillis())))
                {
                    // Both comparisons are strict. A current time exactly equal to the start or
                    // end time therefore gives "Before_Trip", and so does any time before the
                    // start.
                    if(date.after(new Date(trip.getStartMillis())) && date.before(new Date(trip.getEndMillis())))
                        status = "At_Destination";
                    else
                        status = "Before_Trip";
                } else
                if(atDestination)
                    status = "At_Destination";
                else
                    status = "Before_Trip";
            }
            owner = activity;
            // This reads the field directly and relies on getTripDao having set it at 575 or 582.
            dao = activity.tripDatabase;
            activity.getApplicationContext();
            // The event carries the computed status as its action, the guide title from the DAO as
            // its label, and the two boolean flags true and false.
            owner.trackEvent("Guide-first-time", status, dao.getGuideTitle(false), true, false);
        }
        catch(Exception e) { }
        // The result is null whether or not the event was sent, so a caller cannot tell whether it
        // was sent.
        result = null;
        return result;
    }
}
