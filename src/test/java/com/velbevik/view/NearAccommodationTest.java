package com.velbevik.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J25: with a hotel as the trip's accommodation, "near my accommodation" lists the restaurants around it, nearest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NearAccommodationTest {
    @Test
    public void listsThePlacesAroundTheAccommodation() throws Exception {
        GuideActivity home = Screens.home();
        TripDao dao = home.getTripDao();
        Trip trip = dao.getCurrentTrip();
        long day = 24L * 3600 * 1000;
        trip.setStartMillis(1767225600000L);
        trip.setEndMillis(1767225600000L + 2 * day);
        dao.saveTrip(trip, true);
        assertTrue(dao.placeVisitInPeriod(9, 1, 4, trip.tripId, null));
        assertTrue(dao.setCurrentDay(1, trip.tripId, -1));

        Navigator.getInstance().startNearAccommodationList(2, home);
        GuideBrowserNearAccomodationListActivity near = Screens.next(home);
        String text = Screens.text(near);
        int oysterBar = text.indexOf("Saltmarsh Oyster Bar");
        int table = text.indexOf("Netmender's Table");
        assertTrue(text, oysterBar >= 0 && oysterBar < table);
        assertFalse(text, text.contains("Old Harbour Lighthouse"));
    }
}
