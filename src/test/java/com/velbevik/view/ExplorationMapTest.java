/*
 * Opens the Map tab from the home and compares the markers on the map view with a query on the
 * guide database. Both sides are reduced to sorted maps from place id to "subject latitude
 * longitude" text. Equality therefore needs the same set of places, each in its own subject and at
 * the same spot to four decimals.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteOverlayItem;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Map tab opens the offline exploration map with a marker on each place of the guide whose section shows on the map, in its section. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExplorationMapTest {
    @Test
    public void mapTabShowsEveryPlaceOfTheGuide() throws Exception {
        GuideActivity home = Screens.home();
        Screens.tap(home, "Map");
        Activity map = Screens.next(home);

        assertEquals(MapViewActivity.class, map.getClass());
        Map<Integer, String> markers = new TreeMap<>();
        for (Object item : Screens.mapItems((MapView) ((AbstractGeneralMtripMapViewActivity) map).getMapView())) {
            if (!(item instanceof RouteOverlayItem)) {
                continue; // a city area's label
            }
            RouteNode place = (RouteNode) ((RouteOverlayItem) item).getItem();
            // Formatting to four decimals absorbs tiny differences between the marker's
            // coordinates and the stored ones; the same format is used for the database side
            // below.
            markers.put(place.nodeId, String.format("%d %.4f %.4f", place.category, place.getLatitude(), place.getLongitude()));
        }
        Map<Integer, String> places = new TreeMap<>();
        // Try-with-resources closes the cursor and the database even if the query or an assertion
        // inside fails.
        try (SQLiteDatabase db = Screens.guideDatabase(map);
                Cursor c = db.rawQuery("SELECT ZATTRACTION.Z_PK, ZSUBJECT, ZLATITUDE, ZLONGITUDE FROM ZATTRACTION"
                        + " JOIN ZSUBJECT ON ZSUBJECT.Z_PK=ZATTRACTION.ZSUBJECT WHERE ZSHOW_ON_MAP=1", null)) {
            // Only places flagged ZSHOW_ON_MAP=1 are expected. The inner join also leaves out any
            // place whose subject row is missing.
            while (c.moveToNext()) {
                places.put(c.getInt(0), String.format("%d %.4f %.4f", c.getInt(1), c.getDouble(2), c.getDouble(3)));
            }
        }
        assertEquals(places, markers);
    }
}
