/*
 * Walks from the guide home through My Trip to Trip Genius and checks which categories it lists.
 * It then plans a three-day stay with the Museums bar at 100 and the Parks bar at 0. After launch
 * it needs the activity to finish with RESULT_OK and reads the trip database. That database must
 * hold non-accommodation visits, a visit on the first morning and at least one visit on each of
 * the three days. The slide helper finds a category row by its label and moves its SeekBar the way
 * a finished drag would.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.view.component.calendar.TowDateFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trip Genius plans the current trip from the guide's genius categories. */
@RunWith(RobolectricTestRunner.class)
public class TripGeniusTest {
    /**
     * A fixed 86,400,000 ms; two of them take the end from 5 to 7 April, three days in all.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /** Sunday 5 April 2026, 00:00 GMT. */
    private static final long SUNDAY_APR_5 = 1775347200000L;

    @Test
    public void geniusPlansTheTripAndAnswersMyTrip() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startTripFromDao(home, home.getTripDao());
        MyTripActivity tripHome = Screens.next(home);
        Screens.tap(tripHome, "Trip genius");
        TripGeniusActivity genius = Screens.next(tripHome);
        String text = Screens.text(genius);
        assertTrue(text, text.contains("Landmarks") && text.contains("Museums") && text.contains("Parks"));
        assertTrue(text, !text.contains("Seafood"));

        // Apr 5 to 7, museums high and parks at zero: each of the three days gets its places
        ((TowDateFragment) genius.getSupportFragmentManager().findFragmentById(R.id.dateFragment))
                .updateDates(SUNDAY_APR_5, SUNDAY_APR_5 + 2 * DAY, genius);
        slide(genius, "Museums", 100);
        slide(genius, "Parks", 0);
        genius.findViewById(R.id.launchBtn).performClick();
        // Polls up to 100 times; unlike TripGeniusRulesTest, the next assertion fails the test if
        // the planner has not finished by then.
        for (int i = 0; i < 100 && !genius.isFinishing(); i++) {
            Screens.settle();
        }
        assertTrue("genius ended", genius.isFinishing());
        // Robolectric's shadow keeps the result code the activity set before finishing, which is
        // what My Trip, its starter, would get.
        assertEquals(Activity.RESULT_OK, shadowOf(genius).getResultCode());
        TripDao dao = genius.getTripDao();
        assertTrue("visits planned", dao.hasNonAccommodationVisits(dao.getCurrentTrip().tripId));
        // Days and periods are numbered from 1 here, and period 1 of day 1 is the first morning.
        Cursor firstMorning = dao.queryVisitsByDayAndPeriod(1, 1);
        assertTrue("a visit on the first morning", firstMorning.getCount() > 0);
        firstMorning.close();
        StringBuilder plan = new StringBuilder();
        // Day d is counted in perDay[d - 1]; the plan text built alongside only serves as the
        // failure message.
        int[] perDay = new int[3];
        for (int day = 1; day <= 3; day++) {
            for (int period = 1; period <= 3; period++) {
                Cursor visits = dao.queryVisitsByDayAndPeriod(day, period);
                while (visits.moveToNext()) {
                    perDay[day - 1]++;
                    plan.append(day).append(':').append(visits.getString(visits.getColumnIndex("ZA_ZNAME"))).append('\n');
                }
                visits.close();
            }
        }
        for (int count : perDay) {
            // Every day needs at least one visit, and the message shows which day came up empty.
            assertTrue(plan.toString(), count > 0);
        }
    }

    /** Drags a category's intensity bar to the given position and lets go. */
    private static void slide(TripGeniusActivity genius, String category, int progress) {
        // Only the rows present as child views of the list are searched.
        ViewGroup rows = (ViewGroup) genius.findViewById(R.id.categoriesPrefLV);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (category.equals(((TextView) row.findViewById(R.id.itemName)).getText().toString())) {
                SeekBar bar = (SeekBar) row.findViewById(R.id.itemSB);
                // A setProgress from code reaches onProgressChanged with fromUser false. The
                // release is then sent by hand through the listener Robolectric recorded, so code
                // that acts when the user lets go runs too.
                bar.setProgress(progress);
                shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
                return;
            }
        }
        // Reached only when no row's itemName text equals the category exactly, case included.
        fail("no intensity bar for " + category);
    }
}
