/*
 * Builds a one-day trip with a morning visit and, in period 4, place 9, which the helper's comment
 * calls the Harbourview Hotel, then opens the afternoon's menu from the itinerary. The first test
 * lists places around the accommodation and checks their order by where each name first appears.
 * The second puts the device at a fixed position and checks the On my way list the same way. A
 * place far from the reference point must be left out.
 */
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

/** From a period of the trip, with a hotel as the accommodation, the sights near it and those on the way. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NearAccommodationTest {
    /** The trip screen of a day with the given morning visit and the Harbourview Hotel, after a tap on its afternoon. */
    private static TripActivity afternoonMenu(int morningVisit) throws Exception {
        GuideActivity home = Screens.home();
        TripDao dao = home.getTripDao();
        Trip trip = dao.getCurrentTrip();
        trip.setStartMillis(1767225600000L);
        // Start equals end here, and the trip still has its first day, since day 1 periods 1 and 4
        // are planned and shown.
        trip.setEndMillis(1767225600000L);
        dao.saveTrip(trip, true);
        assertTrue(dao.placeVisitInPeriod(morningVisit, 1, 1, trip.tripId, null));
        assertTrue(dao.placeVisitInPeriod(9, 1, 4, trip.tripId, null));
        Navigator.getInstance().startTripFromDao(home, dao);
        TripActivity itinerary = Screens.next(home);
        // Tapping the period header opens a menu, checked for three of its entries before any test
        // taps one.
        Screens.tap(itinerary, "AFTERNOON");
        String menu = Dialogs.latestText();
        assertTrue(menu, menu.contains("On my way") && menu.contains("Favorites") && menu.contains("Shopping"));
        return itinerary;
    }

    @Test
    public void listsThePlacesAroundTheAccommodationNearestFirst() throws Exception {
        TripActivity itinerary = afternoonMenu(1);
        Screens.tap(Dialogs.latestView(), "Accommodation");
        GuideBrowserNearAccomodationListActivity near = Screens.next(itinerary);
        String text = Screens.text(near);
        int museum = text.indexOf("Lindenport Maritime Museum");
        int lighthouse = text.indexOf("Old Harbour Lighthouse");
        // museum >= 0 rules out a missing name. Because indexOf gives -1 when absent, museum <
        // lighthouse alone would pass if only the museum were found; requiring the museum first
        // checks nearest-first order.
        assertTrue(text, museum >= 0 && museum < lighthouse);
        assertFalse(text, text.contains("Saltmarsh Oyster Bar"));
    }

    @Test
    public void onMyWayListsThePlacesAlongTheWay() throws Exception {
        TripActivity itinerary = afternoonMenu(5);
        // Places the device at a fixed position before On my way is tapped, so the list is built
        // from that position and the morning visit, place 5.
        AroundMeTest.standAt(44.5012, -30.2008);
        Screens.tap(Dialogs.latestView(), "On my way");
        GuideBrowserOnMyWayListActivity way = Screens.next(itinerary);
        String text = Screens.text(way);
        int square = text.indexOf("Clocktower Square");
        int toys = text.indexOf("Museum of Tin Toys");
        // Clocktower Square must be found and come before the toy museum; the maritime museum, off
        // that way, must be absent.
        assertTrue(text, square >= 0 && square < toys);
        assertFalse(text, text.contains("Lindenport Maritime Museum"));
    }
}
