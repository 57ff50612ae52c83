/*
 * Both tests drive the same path through joinFromTheShareLogin. It checks that the saved-itinerary
 * list is empty, gives the current trip dates and one visit, chooses the share entry from the
 * Online menu, and follows the login chooser that this starts to the join form, which it fills and
 * submits. The tests differ only in the confirmation text. One equals the text typed into couponET
 * and must end at an authentication failure; the other differs and must be refused with the
 * mismatch message alone.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Saved itineraries live on the account server; without a signed-in account none load, sharing asks for a login, and joining ends at the unreachable account server. */
@RunWith(RobolectricTestRunner.class)
public class ItinerarySharingTest {
    @Test
    public void loadFindsNoSavedItineraryAndShareAsksForALogin() throws Exception {
        joinFromTheShareLogin("harbour7");
        // The confirmation matches here, so the form gets past its own checks and the join ends in
        // an authentication failure dialog.
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("Authentication failed"));
    }

    @Test
    public void joinWithMismatchedPasswordsIsRefusedBeforeAnyRequest() throws Exception {
        GuideJoinMtripActivity join = joinFromTheShareLogin("harbour8");
        String shown = Dialogs.latestText();
        assertTrue(shown, shown.contains(join.getString(R.string.The_passwords_do_not_match)));
        assertFalse(shown, shown.contains("Authentication failed"));
    }

    /** Loads, shares, is asked for a login, and taps Join on the join form with the given password confirmation. */
    private static GuideJoinMtripActivity joinFromTheShareLogin(String confirmation) throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startTripFromDao(home, home.getTripDao());
        MyTripActivity tripHome = Screens.next(home);
        Screens.tap(tripHome, "Load itinerary");
        GuideLoadTripActivity load = Screens.next(tripHome);
        assertEquals(View.VISIBLE, load.findViewById(R.id.no_itinerarie_found_ll).getVisibility());
        assertTrue(Screens.text(load), Screens.text(load).contains("No saved itineraries found"));
        // When nothing loads, no adapter is set on the list at all, not even an empty one.
        assertNull(((ListView) load.findViewById(R.id.itemsLV)).getAdapter());

        TripDao dao = tripHome.getTripDao();
        Trip trip = dao.getCurrentTrip();
        // The start and end are set to the same instant and one visit is placed, so the trip has
        // an itinerary to share.
        trip.setStartMillis(1767225600000L);
        trip.setEndMillis(1767225600000L);
        dao.saveTrip(trip, true);
        dao.placeVisitInPeriod(1, 1, 1, trip.tripId, null);
        // The trip screen is started again so that it shows the updated trip.
        Navigator.getInstance().startTripFromDao(tripHome, dao);
        TripActivity itinerary = Screens.next(tripHome);
        Screens.tap(itinerary, "Online");
        DialogFragment menu = (DialogFragment) itinerary.getSupportFragmentManager()
                .findFragmentByTag(ItineraryMenuFragment.class.toString());
        ListView entries = (ListView) menu.getView().findViewById(R.id.listView);
        String text = AppRunner.text(entries);
        assertTrue(text, text.contains("Load an itinerary") && text.contains("Share your itinerary"));
        // Position 2 of the menu list is clicked as the share entry. No row view is passed, only
        // the position and the adapter's id for it.
        entries.performItemClick(null, 2, entries.getAdapter().getItemId(2));
        Screens.settle();

        // Unlike peek, get takes the request off the queue; Screens.open then launches its intent
        // by hand.
        ShadowActivity.IntentForResult login = shadowOf(itinerary).getNextStartedActivityForResult();
        assertEquals(GuideLoginMainActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(34, login.requestCode);
        assertEquals(12111113, login.intent.getIntExtra("facebook-session", -1));

        GuideLoginMainActivity chooser = Screens.open(login.intent);
        Screens.tap(chooser, "Join the app");
        GuideJoinMtripActivity join = Screens.next(chooser);
        ((EditText) join.findViewById(R.id.nameET)).setText("ada");
        ((EditText) join.findViewById(R.id.yourEmailET)).setText("ada@lindenport.example");
        ((EditText) join.findViewById(R.id.couponET)).setText("harbour7");
        ((EditText) join.findViewById(R.id.confirmPasswordET)).setText(confirmation);
        // Join is tapped last, and the form is returned so the caller can read the dialog it
        // leaves behind.
        Screens.tap(join, "Join");
        return join;
    }
}
