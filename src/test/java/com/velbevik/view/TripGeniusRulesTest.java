/*
 * Drives the Trip Genius screen over a two-day stay and reads back what the planner put into the
 * trip database. Place 2 is marked as a favourite before the planner opens. The test then sets the
 * dates, presses launch and waits for the activity to finish. It collects every visit of days 1
 * and 2, periods 1 to 3, into one day:name text that the assertions search.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.view.component.calendar.TowDateFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trip Genius keeps places, favourites too, out of the days they are closed. */
@RunWith(RobolectricTestRunner.class)
public class TripGeniusRulesTest {
    /**
     * One day is a fixed 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Four such days after the value TripSettingsTest calls JAN_1, so the stay runs from this
     * instant to one DAY later.
     */
    private static final long MONDAY_JAN_5 = 1767225600000L + 4 * DAY;

    @Test
    public void closedPlacesStayOutOfTheirClosedDays() throws Exception {
        GuideActivity home = Screens.home();
        // a favourite takes the planner's other path: it joins the nearest day that it is open
        home.getTripDao().setFavorite(true, 2);
        Navigator.getInstance().startTripGenius(home, false, -1);
        TripGeniusActivity genius = Screens.next(home);
        TowDateFragment dates = (TowDateFragment) genius.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        // Start and end are one DAY apart, yet the final assertion expects a day count of 2, so
        // both ends count as days.
        dates.updateDates(MONDAY_JAN_5, MONDAY_JAN_5 + DAY, genius);
        genius.findViewById(R.id.launchBtn).performClick();
        // Up to 100 settle rounds let the planner end the activity; the loop stops early once it
        // is finishing, and nothing here fails if it never does.
        for (int i = 0; i < 100 && !genius.isFinishing(); i++) {
            Screens.settle();
        }
        // One more round after the loop runs work queued as the activity finishes, before the
        // database is read.
        Screens.settle();

        TripDao dao = genius.getTripDao();
        StringBuilder plan = new StringBuilder();
        for (int day = 1; day <= 2; day++) {
            for (int period = 1; period <= 3; period++) {
                Cursor visits = dao.queryVisitsByDayAndPeriod(day, period);
                while (visits.moveToNext()) {
                    // Each visit becomes a line like "2:Lindenport Maritime Museum", so the day
                    // prefix lets the checks below tell which day a place landed on.
                    plan.append(day).append(':').append(visits.getString(visits.getColumnIndex("ZA_ZNAME"))).append('\n');
                }
                visits.close();
            }
        }
        String text = plan.toString();
        assertTrue(text, text.contains("Old Harbour Lighthouse"));
        assertTrue(text, text.contains("2:Lindenport Maritime Museum"));
        assertFalse(text, text.contains("1:Lindenport Maritime Museum"));
        assertFalse(text, text.contains("Museum of Tin Toys"));
        assertEquals(2.0, dao.getCurrentTrip().getDayCount(), 0.0);
    }
}
