/*
 * Drives the trip screens from the guide home. A trip with dates and planned visits is written
 * through TripDao before navigation, so every screen reads it from the database. The same
 * Navigator call opens a different screen depending on that data: the planning choices for an
 * empty trip, the day-by-day itinerary once dates are set. From the itinerary the tests reach its
 * map, the per-place action dialog, deletion, a rotation, and the accommodation choice. The
 * helpers build a one-day trip with place 1 in the morning.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteOverlayItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The My Trip tab, without a trip and with one; the itinerary's map shows each day's stops. */
@RunWith(RobolectricTestRunner.class)
public class MyTripTest {
    @Test
    public void myTripTabShowsTheWaysToPlanThenTheItinerary() throws Exception {
        GuideActivity home = Screens.home();
        // With the untouched current trip, this call opens MyTripActivity, whose text lists the
        // ways to plan a trip.
        Navigator.getInstance().startTripFromDao(home, home.getTripDao());
        MyTripActivity tripHome = Screens.next(home);
        String text = Screens.text(tripHome);
        assertTrue(text, text.contains("Suggested itineraries") && text.contains("Trip genius"));

        TripDao dao = tripHome.getTripDao();
        Trip trip = dao.getCurrentTrip();
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The long literal keeps the
        // product in long arithmetic.
        long day = 24L * 3600 * 1000;
        trip.setStartMillis(1767225600000L);
        trip.setEndMillis(1767225600000L + 2 * day);
        // The trip must be saved with its new dates before places are planned, because
        // placeVisitInPeriod is given trip.tripId. Both planning calls must return true, or the
        // later checks would test an empty trip.
        dao.saveTrip(trip, true);
        assertTrue(dao.placeVisitInPeriod(1, 1, 1, trip.tripId, null));
        // Place 1 goes on day 1, period 1 and place 11 on day 2, period 1. The map checks below
        // confirm that split: [1] on the first day and [11] after one step forward.
        assertTrue(dao.placeVisitInPeriod(11, 2, 1, trip.tripId, null));

        // The same Navigator call now opens TripActivity instead of MyTripActivity, because the
        // trip has dates and visits.
        Navigator.getInstance().startTripFromDao(tripHome, dao);
        TripActivity itinerary = Screens.next(tripHome);
        text = Screens.text(itinerary);
        // The newline on each side requires "Old Harbour Lighthouse" to stand on its own line
        // directly under the MORNING header.
        assertTrue(text, text.contains("MORNING\nOld Harbour Lighthouse\n"));

        Screens.tap(itinerary, "Settings");
        assertEquals(TripSettingActivity.class, Screens.next(itinerary).getClass());
        Screens.tap(itinerary, "Map");
        TripMapActivity map = Screens.next(itinerary);
        assertEquals("[1]", markers(map));
        Screens.tap(map, "\u203a");
        assertEquals("[11]", markers(map));
        text = AppRunner.text(map.findViewById(R.id.horzListView1));
        // The horizontal list follows the shown day: day 2 lists Ropewalk Market and no longer the
        // day-1 lighthouse.
        assertTrue(text, text.contains("Ropewalk Market") && !text.contains("Old Harbour Lighthouse"));
    }

    /** Row ids of the places the trip map marks. */
    private static String markers(TripMapActivity map) {
        // Ids are collected in the order the map's layers yield their items. The returned
        // List.toString gives text such as "[1]" or "[11]", matched against the assertions above.
        List<Integer> ids = new ArrayList<>();
        for (Object item : Screens.mapItems((MapView) map.getMapView())) {
            ids.add(((RouteNode) ((RouteOverlayItem) item).getItem()).nodeId);
        }
        return ids.toString();
    }

    /** A planned place's visit dialog: Visited stores the visit, Directions asks where from, Rate it and More info open the place's screens. */
    @Test
    public void aPlannedPlaceIsMarkedVisitedRatedAndShown() throws Exception {
        TripActivity itinerary = oneDayTripWithThePlace1();
        TripDao dao = itinerary.getTripDao();

        // Tapping the place opens its action dialog, whose five actions appear in this order. Each
        // later action re-taps the place, because choosing an action ends the dialog.
        Screens.tap(itinerary, "Old Harbour Lighthouse");
        String text = Dialogs.latestText();
        assertTrue(text, text.contains("Directions\nDelete\nMore info\nVisited\nRate it"));
        Dialogs.tap("Visited");
        // Visited is written to the database at once, and the dialog shown next still names the
        // place.
        assertTrue(dao.isVisitedInActiveTrip(1));
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("Old Harbour Lighthouse"));

        Screens.tap(itinerary, "Old Harbour Lighthouse");
        Dialogs.tap("Directions");
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("Current location"));

        Screens.tap(itinerary, "Old Harbour Lighthouse");
        Dialogs.tap("Rate it");
        Activity rate = Screens.next(itinerary);
        assertEquals(GuideRateReviewActivity.class, rate.getClass());
        // The rate screen gets the place id under ID_POI_KEY. The default of -1 makes a missing
        // extra fail the assertion instead of reading as 0.
        assertEquals(1, rate.getIntent().getIntExtra("ID_POI_KEY", -1));

        Screens.tap(itinerary, "Old Harbour Lighthouse");
        Dialogs.tap("More info");
        Activity detail = Screens.next(itinerary);
        assertEquals(GuideHtmlPoiTripActivity.class, detail.getClass());
        text = Screens.text(detail);
        assertTrue(text, text.contains("Old Harbour Lighthouse"));
    }

    @Test
    public void aPlannedPlaceIsDeletedOnceConfirmed() throws Exception {
        TripActivity itinerary = oneDayTripWithThePlace1();
        TripDao dao = itinerary.getTripDao();
        Screens.tap(itinerary, "Old Harbour Lighthouse");
        Dialogs.tap("Delete");
        // Delete only asks for confirmation, so the place stays planned until OK is tapped.
        Dialogs.tap("OK");
        assertTrue(!dao.isInTrip(1, 1, 1, dao.getCurrentTrip().tripId));
        String text = Screens.text(itinerary);
        // The MORNING period header survives with no place under it; only the visit is removed.
        assertTrue(text, text.contains("MORNING") && !text.contains("Old Harbour Lighthouse"));
    }

    /** The itinerary, rebuilt after a rotation, still shows the planned place. */
    @Test
    public void theItineraryKeepsItsPlaceAfterARotation() throws Exception {
        GuideActivity home = oneDayTripWithThePlace1Started();
        // The intent that home queued is handed to a controller, which builds the itinerary and
        // runs it through setup so it can later be recreated as after a rotation.
        ActivityController<TripActivity> controller =
                Robolectric.buildActivity(TripActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Screens.settle();
        // recreate tears the activity down and builds it again, so the place must be reloaded from
        // the database rather than kept only in memory.
        controller.recreate();
        Screens.settle();
        String text = Screens.text(controller.get());
        assertTrue(text, text.contains("Old Harbour Lighthouse"));
    }

    /** The itinerary of a one-day trip with place 1 planned in the first period. */
    static TripActivity oneDayTripWithThePlace1() throws Exception {
        // Opens the itinerary from the intent that the helper below queued on home.
        return Screens.next(oneDayTripWithThePlace1Started());
    }

    /** The guide home, once it has started the itinerary of that trip. */
    private static GuideActivity oneDayTripWithThePlace1Started() throws Exception {
        // Returns home rather than the itinerary, so the rotation test can build its own
        // controller from the queued intent.
        GuideActivity home = Screens.home();
        TripDao dao = home.getTripDao();
        Trip trip = dao.getCurrentTrip();
        trip.setStartMillis(1767225600000L);
        // End is start plus one day, so the trip is one day long and only day 1, period 1 is
        // planned.
        trip.setEndMillis(1767225600000L + 24L * 3600 * 1000);
        dao.saveTrip(trip, true);
        assertTrue(dao.placeVisitInPeriod(1, 1, 1, trip.tripId, null));
        Navigator.getInstance().startTripFromDao(home, dao);
        return home;
    }

    /** A place added from its page to a trip without dates: its dates, then Add to the trip; no waiting dialog is left over the page. */
    @Test
    public void aPlaceIsAddedFromItsPageToANewTrip() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        // The tap is looked up inside the isInTripTB2 view, because the page has other ITINERARY
        // texts.
        Screens.tap(detail.findViewById(R.id.isInTripTB2), "ITINERARY");
        // The trip has no dates yet, so adding first asks to create the itinerary before Add to
        // the trip.
        Dialogs.tap("Create your itinerary");
        Dialogs.tap("Add to the trip");
        assertEquals("Added to your itinerary", ShadowToast.getTextOfLatestToast());
        TripDao dao = detail.getTripDao();
        assertTrue(dao.isInTrip(1, 1, 1, dao.getCurrentTrip().tripId));
        // A fragment tagged loading still attached here would mean the waiting dialog was never
        // dismissed.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void theAccommodationIsChosenFromTheTrip() throws Exception {
        TripActivity itinerary = oneDayTripWithThePlace1();
        TripDao dao = itinerary.getTripDao();

        Screens.tap(itinerary, "Specify your accommodation");
        // The tap is looked up inside the latest dialog's view, not the itinerary.
        Screens.tap(Dialogs.latestView(), "Accommodation");
        GuideBrowserListActivity hotels = Screens.next(itinerary);
        String text = Screens.text(hotels);
        // The accommodation list holds lodging only, so the planned lighthouse must not appear in
        // it.
        assertTrue(text, text.contains("Linden Row Guesthouse") && !text.contains("Old Harbour Lighthouse"));

        Screens.tap(hotels, "Linden Row Guesthouse");
        Activity hotel = Screens.next(hotels);
        Screens.tap(hotel.findViewById(R.id.isInTripTB2), "ITINERARY");
        // Tapping ITINERARY on a hotel page records the hotel as the current accommodation rather
        // than planning it as a visit.
        assertEquals("Linden Row Guesthouse", dao.loadCurrentAccommodation().title);
        Navigator.getInstance().startTripFromDao(hotel, dao);
        text = Screens.text(Screens.next(hotel));
        // The reopened itinerary shows the hotel on its own line under ACCOMMODATION.
        assertTrue(text, text.contains("ACCOMMODATION\nLinden Row Guesthouse\n"));
    }
}
