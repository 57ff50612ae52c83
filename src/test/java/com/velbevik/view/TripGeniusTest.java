package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: Trip Genius plans the current trip from the guide's genius categories. */
@RunWith(RobolectricTestRunner.class)
public class TripGeniusTest {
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

        genius.findViewById(com.quito.guide.R.id.launchBtn).performClick();
        for (int i = 0; i < 100 && !genius.isFinishing(); i++) {
            Screens.settle();
        }
        assertTrue("genius ended", genius.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(genius).getResultCode());
        TripDao dao = genius.getTripDao();
        assertTrue("visits planned", dao.hasNonAccommodationVisits(dao.getCurrentTrip().tripId));
        Cursor firstMorning = dao.queryVisitsByDayAndPeriod(1, 1);
        assertTrue("a visit on the first morning", firstMorning.getCount() > 0);
        firstMorning.close();
    }
}
