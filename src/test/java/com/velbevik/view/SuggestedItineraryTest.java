/*
 * Checks the itinerary screens. With no visits, the suggested itineraries screen shows its empty
 * block. After one visit is placed in a dated trip, a rebuilt screen lists the user's own
 * itinerary. Refreshing then fails to fetch the server suggestions and shows the error toast. The
 * second test opens the tour row of the Sights list and expects only tours in the screen that row
 * starts.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Suggested itineraries list the user's itinerary; the server's suggestions cannot be fetched; the tour row of a section lists its tours. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedItineraryTest {
    @Test
    public void listsTheUsersItineraryAndReportsTheFailedDownload() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startTripFromDao(home, home.getTripDao());
        MyTripActivity tripHome = Screens.next(home);
        Screens.tap(tripHome, "Suggested itineraries");
        GuideSuggestedItineraryActivity empty = Screens.next(tripHome);
        // A fresh trip has no visits, so the empty-itinerary block is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noItineraylLL).getVisibility());

        TripDao dao = empty.getTripDao();
        Trip trip = dao.getCurrentTrip();
        trip.setStartMillis(1767225600000L);
        // The end is the start plus 24 * 3600 * 1000 = 86,400,000 ms, a one-day trip.
        trip.setEndMillis(1767225600000L + 24L * 3600 * 1000);
        dao.saveTrip(trip, true);
        // Adds one visit to the trip's period, so the itinerary has content to list.
        dao.placeVisitInPeriod(2, 1, 1, trip.tripId, null);
        // The empty screen has already built its contents, so a new one is started to read the
        // saved trip.
        Navigator.getInstance().startSuggestedItinerary(empty);
        GuideSuggestedItineraryActivity list = Screens.next(empty);
        String text = Screens.text(list);
        assertEquals(View.GONE, list.findViewById(R.id.noItineraylLL).getVisibility());
        assertTrue(text, text.contains("Your Itinerary"));

        list.findViewById(R.id.refreshBtn).performClick();
        Screens.settle();
        // The fetch cannot succeed in the test run, so the refresh must end in the generic error
        // toast.
        assertEquals(list.getString(R.string.An_error_has_occured__please_try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tourRowOfTheSightsListsTheirTours() throws Exception {
        GuideActivity home = Screens.home();
        Screens.tap(home, "Sights");
        GuideBrowserListActivity sights = Screens.next(home);
        View tours = sights.findViewById(R.id.tour_container_id);
        assertEquals(View.VISIBLE, tours.getVisibility());
        tours.performClick();
        GuideBrowserListPassTourActivity list = Screens.next(sights);
        String text = Screens.text(list);
        // The tour list must show the tour and not the sights themselves, so the row opened tours
        // rather than the sights list.
        assertTrue(text, text.contains("Harbour Walk") && !text.contains("Old Harbour Lighthouse"));
    }
}
