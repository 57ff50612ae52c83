/*
 * Lets the user rename the current trip and change its arrival and departure dates. initServices
 * fills the name field and the date fragment from the current trip in tripDatabase. Save runs
 * validateDates, writes the title and the day-aligned dates, recomputes accommodation days,
 * removes visits beyond the new last day, and leaves through handleBack. The date fragment is the
 * only source of the chosen times and is released in onDestroy.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velbevik.Navigator;
import com.velbevik.model.Trip;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;

public class TripSettingActivity extends AbstractMtripActivity
{
    /**
     * Set in initServices; validateDates, getStartDate and onVisitUpdated all read from it, so
     * they must not run before initServices or after onDestroy.
     */
    private TowDateFragment dateFragment;

    @Override
    public final void onPhotoSelected(final int requestCode, String filePath)
    {
        super.onPhotoSelected(requestCode, filePath);

        // Only request code 1047 leaves the screen after a photo is chosen.
        if (requestCode == 1047) {
            handleBack();
        }

    }


    @Override
    protected final void handleBack()
    {
        // Back always leads to a trip built from tripDatabase, whether or not anything was saved.
        Navigator.getInstance().startTripFromDao((Context) this, tripDatabase);
    }

    @Override
    protected final void initServices(Bundle savedInstanceState)
    {
        super.initServices(savedInstanceState);

        setContentView(R.layout.trip_setting_activity);
        /** services **/
        getTripDao();
        getSettingsDao();

        final EditText text = (EditText) findViewById(R.id.yourTripNameET);
        // The save listener captures this same trip instance, so the title and date edits are
        // applied to it.
        final Trip trip = tripDatabase.getCurrentTrip();
        getApplicationContext();
        // The hint is built from the guide title, while the field itself starts with the trip's
        // current title.
        String str = getString(R.string.My_Itinerary___STRING, tripDatabase.getGuideTitle(true));
        text.setHint(str);
        text.setText(trip.title);

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isValid = validateDates();
                if (isValid) {

                    //save trip name
                    String tripTitle = text.getText().toString();
                    // The comparison ignores case, so changing only the case, for example "Paris"
                    // to "PARIS", saves nothing. touchMainTrip runs only when saveTripName reports
                    // an update.
                    if (!tripTitle.equalsIgnoreCase(trip.title)) {
                        trip.title = tripTitle;
                        boolean update = tripDatabase.saveTripName(tripTitle, trip.tripId, trip.position);
                        if (update) {
                            tripDatabase.touchMainTrip();
                        }
                    }


                    //save arrival / departure date
                    long arrival = getStartDate();
                    long departure = onVisitUpdated();

                    Trip currentTrip = trip;

                    Calendar c = Calendar.getInstance();

                    // Both dates are cut to the start of their day and passed through
                    // shiftTimeZone before being stored as milliseconds.
                    c.setTime(AppUtils.startOfDayDate(arrival));

                    currentTrip.setStartMillis(AppUtils.shiftTimeZone(c.getTimeInMillis(), false));

                    c.setTime(AppUtils.startOfDayDate(departure));
                    currentTrip.archived = true;
                    currentTrip.deleted = true;
                    currentTrip.setEndMillis(AppUtils.shiftTimeZone(c.getTimeInMillis(), false));
                    currentTrip.lastModified = System.currentTimeMillis();
                    tripDatabase.saveTrip(currentTrip, true);

                    // Accommodation days are recomputed only when the accommodation id is
                    // positive.
                    final int accommoid = tripDatabase.getCurrentAccommodationId();
                    if (accommoid > 0) {
                        tripDatabase.processAllDays(accommoid, null);
                    }

                    // The +1 counts both end days: a start and end that daysBetween puts 2 apart
                    // give 3, and visits after that day index are removed.
                    double daysBetween = AppUtils.daysBetween(currentTrip.getStartMillis(), currentTrip.getEndMillis()) + 1;

                    tripDatabase.deleteVisitsAfterDay(daysBetween, trip.tripId);
                    handleBack();
                }
            }
        });

        dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        final View resetBtnView = findViewById(R.id.resetTripBtn);
        resetBtnView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Navigator.getInstance();
                // Reset only opens the session dialog through the support fragment manager.
                DialogHelper.showSessionDialog(getSupportFragmentManager());
            }
        });


        // Dates are pushed into the fragment only when a current trip exists.
        final Trip t = tripDatabase.getCurrentTrip();
        if (t != null) {
            dateFragment.updateDates(t.getStartMillis(), t.getEndMillis(), getApplicationContext());
        }


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        dateFragment = null;
    }


    /**
     * validate the new arrival  and departure times
     */
    protected final boolean validateDates()
    {
        // The checks run in order and stop at the first failure: a span above 30 from daysBetween,
        // then a departure before the arrival, then a span under 0.5. Each failure shows its own
        // message and returns false.
        boolean isValid = true;

        long arrival = dateFragment.getArrivalTime();

        long departure = dateFragment.getDepartureTime();

        long newStart = dateFragment.getArrivalTime();
        long newEnd = dateFragment.getDepartureTime();

        Date arrivedDate = new Date(newStart);
        Date departedData = new Date(newEnd);

        double res = AppUtils.daysBetween(newStart, newEnd);
        if (res > 30.0) {
            Navigator.showOkDialog(this, getString(R.string.Your_trip_must_have_at_most_decimalValue__days____Please_set_your_departure_at_most_day_decimalValue__days_after_your_arrival, 30));
            isValid = false;
        } else {
            if (departedData.before(arrivedDate)) {
                isValid = false;
                showMessage(R.string.Your_departure_date_must_be_after_your_arrival_date);
            }
        }

        if (isValid) {
            //check they both aren't at the same time within the first day
            res = AppUtils.daysBetween(arrival, departure);
            if (res < 0.5) {
                isValid = false;
                Navigator.showOkDialog(this, getString(R.string.Your_trip_starts_and_ends_the_same_day_tow_points__invalid_arrival_and_departure_start_periods, 30));
            }
        }
        return isValid;
    }


    /**
     * Arrival in milliseconds from the date fragment, used as the trip start when saving.
     */
    protected final long getStartDate()
    {
        return dateFragment.getArrivalTime();
    }

    /**
     * Departure in milliseconds from the date fragment, used as the trip end when saving.
     */
    protected final long onVisitUpdated()
    {
        return dateFragment.getDepartureTime();
    }
}
