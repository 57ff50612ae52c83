/*
 * Sets a three-day trip directly through TripDao with two placed visits, then drives the settings
 * screen's date fragment and save button. A 41-day stay and a start after the end must both be
 * refused, leaving the screen open and the second visit in place. Saving a two-day stay then keeps
 * the first visit and drops the second.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.view.component.calendar.TowDateFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trip's dates, where too long or reversed stays are refused and a shorter stay drops the later visits. */
@RunWith(RobolectricTestRunner.class)
public class TripSettingsTest {
    private static final long DAY = 24L * 3600 * 1000;
    private static final long JAN_1 = 1767225600000L;

    @Test
    public void datesAreCheckedAndShorteningDropsLaterVisits() throws Exception {
        GuideActivity home = Screens.home();
        TripDao dao = home.getTripDao();
        Trip trip = dao.getCurrentTrip();
        // End two DAYs after start; counted the way start to start + DAY makes two days, this
        // makes three.
        trip.setStartMillis(JAN_1);
        trip.setEndMillis(JAN_1 + 2 * DAY);
        dao.saveTrip(trip, true);
        dao.placeVisitInPeriod(1, 1, 1, trip.tripId, null);
        dao.placeVisitInPeriod(2, 3, 1, trip.tripId, null);

        Navigator.getInstance().startTripSettings(home);
        TripSettingActivity settings = Screens.next(home);
        TowDateFragment dates = (TowDateFragment) settings.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        // Forty DAYs apart is 41 days in that count; only the state after the next save is
        // checked.
        dates.updateDates(JAN_1, JAN_1 + 40 * DAY, settings);
        settings.findViewById(R.id.saveBtn).performClick();
        // The start one DAY after the end makes a reversed stay.
        dates.updateDates(JAN_1 + DAY, JAN_1, settings);
        settings.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        // Both refused saves leave the screen open and the trip's visits untouched.
        assertFalse(settings.isFinishing());
        assertTrue(dao.isInTrip(2, 3, 1, trip.tripId));

        dates.updateDates(JAN_1, JAN_1 + DAY, settings);
        settings.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        // JAN_1 to JAN_1 + DAY counts as 2 days.
        assertEquals(2.0, dao.getCurrentTrip().getDayCount(), 0.0);
        assertTrue(dao.isInTrip(1, 1, 1, trip.tripId));
        assertFalse(dao.isInTrip(2, 3, 1, trip.tripId));
    }
}
