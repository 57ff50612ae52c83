/*
 * Drives the place editor through Robolectric screens. One test edits a guide place from its
 * detail page, checking that an empty name keeps the form open and that a valid save stores phone
 * and description. The other adds a private place from the trip's accommodation prompt and
 * positions it by dragging the map, then reopens it from the guide's hotel list and moves it.
 * Screens steps between started activities, and answers from the description editor and the map
 * screen are handed back by hand with receiveResult. NoGeocoder makes the address lookup fail at
 * once.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import org.mapsforge.android.maps.MapView;
import java.io.IOException;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** A place of the guide edited from its detail page; an own place added from the trip, located on the map, then moved; each described in its editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class EditPlaceTest {
    @Test
    public void editedPhoneIsSavedAndAnEmptyNameIsRefused() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        detail.findViewById(R.id.editPoiBtn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).peekNextStartedActivityForResult();
        // The edit form is started for a result, and the request code it uses is checked.
        assertEquals(114, asked.requestCode);
        AddAPoiEditActivity form = Screens.next(detail);
        TextView name = (TextView) form.findViewById(R.id.nameET);
        assertEquals("Old Harbour Lighthouse", name.getText().toString());
        assertEquals("Quay Street", ((TextView) form.findViewById(R.id.streetET)).getText().toString());

        // With an empty name, tapping save leaves the form unfinished.
        name.setText("");
        form.findViewById(R.id.addAPoiBtn).performClick();
        Screens.settle();
        assertFalse(form.isFinishing());

        name.setText("Old Harbour Lighthouse");
        ((TextView) form.findViewById(R.id.telephoneET)).setText("+00 100 0099");
        describe(form, "A white tower on the quay.");
        form.findViewById(R.id.addAPoiBtn).performClick();
        Screens.settle();
        // A valid save finishes the form with RESULT_OK and writes phone and description to the
        // database, read back through the form's own TripDao.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("+00 100 0099", form.getTripDao().loadAttractionDetails(1).phone);
        assertEquals("A white tower on the quay.", form.getTripDao().findDescriptionHtml(1, "en"));
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void anOwnPlaceAddedFromTheTripIsStoredWhereTheMapIsCentredThenMoved() throws Exception {
        TripActivity itinerary = MyTripTest.oneDayTripWithThePlace1();
        TripDao dao = itinerary.getTripDao();

        Screens.tap(itinerary, "Specify your accommodation");
        Screens.tap(Dialogs.latestView(), "Private Place");
        Screens.tap(Dialogs.latestView(), "Guesthouses");
        AddAPoiActivity form = Screens.next(itinerary);
        ((TextView) form.findViewById(R.id.nameET)).setText("Aunt Mary's Flat");
        ((TextView) form.findViewById(R.id.streetET)).setText("Ropewalk");
        describe(form, "Two rooms under the roof.");
        // Next starts the map screen for a result; the request is kept so its answer can be routed
        // back to the form later.
        Screens.tap(form, "Next");
        ShadowActivity.IntentForResult asked = shadowOf(form).peekNextStartedActivityForResult();
        LocateOnMapActivity map = Screens.next(form);
        // The lookup failed under NoGeocoder, and the name it was asked for, also used as the
        // failure message, must include the street.
        assertTrue(NoGeocoder.asked, NoGeocoder.asked.contains("Ropewalk"));
        // The centre after an 80-pixel downward drag is where the place should be stored.
        double[] centre = drag(map, 0, 80);
        Screens.tap(map, "Save");
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The place is already in the database once the map screen saves, before the form receives
        // the map's answer.
        int id = dao.getAttractionIdByName("Aunt Mary's Flat");
        PointOfInterest stored = dao.loadAttractionDetails(id);
        assertEquals(centre[0], stored.getLatitude(), 1e-9);
        assertEquals(centre[1], stored.getLongitude(), 1e-9);
        assertEquals("Ropewalk", stored.street);
        assertEquals("Two rooms under the roof.", dao.findDescriptionHtml(id, "en"));
        // Handing the map's answer to the form makes it open the trip screen, which now lists the
        // place under ACCOMMODATION.
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        TripActivity back = Screens.next(form);
        String text = Screens.text(back);
        assertTrue(text, text.contains("ACCOMMODATION\nAunt Mary's Flat\n"));

        Screens.tap(back, "Guide");
        GuideActivity guide = Screens.next(back);
        Screens.tap(guide, "Hotels");
        Activity hotels = Screens.next(guide);
        Screens.tap(hotels, "Aunt Mary's Flat");
        Activity detail = Screens.next(hotels);
        View page = Screens.find(detail.getWindow().getDecorView(), "Aunt Mary's Flat");
        // findViewById searches a view and its descendants, so climbing parents from the name
        // stops at the first ancestor holding an edit button, the page for this place.
        while (page.findViewById(R.id.editPoiBtn) == null) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.editPoiBtn).performClick();
        Screens.settle();
        AddAPoiEditActivity edit = Screens.next(detail);
        Screens.tap(edit, "Locate on map");
        asked = shadowOf(edit).peekNextStartedActivityForResult();
        map = Screens.next(edit);
        // The edit flow's map opens centred on the stored position, within 1e-9.
        org.mapsforge.core.model.GeoPoint start = ((MapView) map.getMapView()).getMapViewPosition().getCenter();
        assertEquals(centre[0], start.getLatitude(), 1e-9);
        assertEquals(centre[1], start.getLongitude(), 1e-9);
        double[] moved = drag(map, 60, 0);
        Screens.tap(map, "Save");
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        Screens.settle();
        // The position is read back after the editor's Done, and the title must be unchanged by
        // the move.
        Screens.tap(edit, "Done");
        stored = dao.loadAttractionDetails(id);
        assertEquals(moved[0], stored.getLatitude(), 1e-9);
        assertEquals(moved[1], stored.getLongitude(), 1e-9);
        assertEquals("Aunt Mary's Flat", stored.title);
    }

    /** Taps the form's Description, types the text in its editor and saves; the editor's answer goes back to the form. */
    private static void describe(Activity form, String text) throws Exception {
        form.findViewById(R.id.descriptionTV).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).peekNextStartedActivityForResult();
        EditFieldActivity editor = Screens.next(form);
        ((TextView) editor.findViewById(R.id.fieldET)).setText(text);
        Screens.tap(editor, "Save");
        // The editor's result code and intent become the form's answer to the request kept before
        // the editor opened.
        shadowOf(form).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(text, ((TextView) form.findViewById(R.id.descriptionTV)).getText().toString());
    }

    /** Drags the screen's map by the given pixels as a finger would; returns the centre it then shows. */
    private static double[] drag(LocateOnMapActivity screen, float dx, float dy) {
        View map = (View) screen.getMapView();
        long now = SystemClock.uptimeMillis();
        // The gesture starts at the map's centre and moves in two equal steps 50 ms apart before
        // lifting at the end point.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Returns latitude then longitude of the centre shown once the screen has settled.
        Screens.settle();
        org.mapsforge.core.model.GeoPoint centre = ((MapView) map).getMapViewPosition().getCenter();
        return new double[] {centre.getLatitude(), centre.getLongitude()};
    }

    /**
     * A device without a geocoder service: an address lookup fails at once (Robolectric's own geocoder
     * leaves the blocking lookup unanswered for a minute); the address asked for is kept.
     */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        /**
         * Holds the last name looked up; it stays null until a lookup happens and is shared by all
         * tests.
         */
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            asked = name;
            // Throwing IOException is how the lookup reports failure to its caller.
            throw new IOException("Service not Available");
        }
    }
}
