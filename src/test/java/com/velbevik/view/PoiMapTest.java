/*
 * Compares map markers with the installed guide database. Both sides are reduced to a name-sorted
 * map of name to latitude and longitude, each formatted to four decimals, so small floating-point
 * differences do not matter. The first test opens section 1's map from its list and expects
 * exactly its places. The second turns the network off, opens a place's map from its detail page,
 * and checks the marker and the map's centre against the stored position.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.ModelOverlay;
import com.velbevik.osm.views.markers.RouteOverlayItem;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The places of a section on the offline map: one marker per place, where the guide puts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoiMapTest {
    @Test
    public void mapShowsAMarkerOnEachPlaceOfTheSection() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(1, home);
        Activity list = Screens.next(home);
        Navigator.startBrowserMap(list);
        Activity map = Screens.next(list);

        // Map equality needs the same names with the same positions; any extra, missing or moved
        // marker fails.
        assertEquals(placesOfSubject(map, 1), markers(map));
    }

    @Test
    public void offlineAPlacesMapButtonCentresTheOfflineMapOnThePlaceWithItsMarker() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        // With no active network the detail page's MAP button opens the offline map,
        // LocatePOIOnMapActivity.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.tap(detail, "MAP");
        LocatePOIOnMapActivity map = Screens.next(detail);

        Map<String, String> markers = markers(map);
        assertEquals(placesOfSubject(map, 1).get("Old Harbour Lighthouse"), markers.get("Old Harbour Lighthouse"));
        org.mapsforge.core.model.GeoPoint centre = ((ModelOverlay) map.getMapView()).getMapController().getCenter();
        // The centre uses the same format as the markers, so a centre off the place by more than
        // rounding fails.
        assertEquals(markers.get("Old Harbour Lighthouse"), String.format("%.4f %.4f", centre.getLatitude(), centre.getLongitude()));
    }

    /** Name and position of each marker on the map's item layers. */
    private static Map<String, String> markers(Activity map) {
        // A TreeMap keys by name, so the order of items on the layers does not matter, but two
        // markers with one name would collapse into one entry.
        Map<String, String> markers = new TreeMap<>();
        for (Object item : Screens.mapItems((MapView) ((AbstractGeneralMtripMapViewActivity) map).getMapView())) {
            RouteNode place = (RouteNode) ((RouteOverlayItem) item).getItem();
            markers.put(place.name, String.format("%.4f %.4f", place.getLatitude(), place.getLongitude()));
        }
        return markers;
    }

    /** Name and position of each place of the subject, read from the installed guide database. */
    private static Map<String, String> placesOfSubject(Activity screen, int subject) {
        Map<String, String> places = new TreeMap<>();
        // The cursor and database are closed by try-with-resources in reverse order, cursor first.
        // The subject is bound as a query parameter.
        try (SQLiteDatabase db = Screens.guideDatabase(screen);
                Cursor c = db.rawQuery("SELECT ZNAME, ZLATITUDE, ZLONGITUDE FROM ZATTRACTION WHERE ZSUBJECT = ?",
                        new String[] {String.valueOf(subject)})) {
            while (c.moveToNext()) {
                places.put(c.getString(0), String.format("%.4f %.4f", c.getDouble(1), c.getDouble(2)));
            }
        }
        return places;
    }
}
