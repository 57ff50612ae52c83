/*
 * Checks the route cache of the dao: a saved trip is found only once its points are stored, and
 * only for the same mode and ends that lie close enough, until clearAll empties the cache. It then
 * checks the message store: a message outlives closing and reopening, and a store left with an
 * older table is rebuilt.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.GuideContent;
import com.velbevik.data.RouteCalculator;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatec.track.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/** The route cache and the message store kept in the "rh" database. */
@RunWith(RobolectricTestRunner.class)
public class RouteDaoTest {
    private static final GeoPoint PARK = new GeoPoint(44.4980, -30.1950);
    private static final GeoPoint QUAY = new GeoPoint(44.5078, -30.2148);

    private Context context;

    /**
     * findTrip fills the lookup's requestId when a cached route matches; null means no match.
     */
    private String cached(RouteDao dao, GeoPoint destination, GeoPoint origin, boolean metro) {
        RouteCalculator lookup = new RouteCalculator(context, null);
        dao.findTrip(destination, origin, metro, lookup);
        return lookup.requestId;
    }

    @Test
    public void aCachedRouteIsFoundOnlyForItsEndsModeAndPoints() {
        context = GuideContent.install();
        RouteDao dao = new RouteDao(context);
        RouteCalculator route = new RouteCalculator(context, null);
        route.destination = PARK;
        route.origin = QUAY;
        route.totalTime = 26;
        // The trip row alone is not enough: without stored points the lookup finds nothing.
        dao.saveTrip(route, "walk-1", false);
        assertNull(cached(dao, PARK, QUAY, false));

        dao.saveRoutePoints(new ArrayList<GeoPoint>(Arrays.asList(QUAY, PARK)), "walk-1");
        // A destination 0.00002 degrees off still matches, while 0.0001 off at either end (the two
        // lines below) does not, so the tolerance lies between them; a different metro flag misses
        // as well.
        assertEquals("walk-1", cached(dao, new GeoPoint(44.49802, -30.19502), QUAY, false));
        assertNull(cached(dao, PARK, QUAY, true));
        assertNull(cached(dao, PARK, new GeoPoint(44.5079, -30.2148), false));
        assertNull(cached(dao, new GeoPoint(44.4981, -30.1950), QUAY, false));

        dao.clearAll();
        assertNull(cached(dao, PARK, QUAY, false));
    }

    @Test
    public void messagesStayUntilDeletedAndAnOldStoreIsRebuilt() {
        Context context = GuideContent.install();
        RouteDao dao = new RouteDao(context, "notif");
        // Three messages by id; after clearAll, the deletion of 7 and reopening, only 9 is listed,
        // with its payload (the fourth argument) in column 3.
        dao.saveMessage(7, 2, "Storm warning", "{}");
        dao.saveMessage(8, 1, "", "");
        dao.saveMessage(9, 1, null, "{\"poi\":3}");
        dao.clearAll();
        dao.deleteMessage(7);
        dao.close();

        Cursor messages = new RouteDao(context, "notif").queryMessages();
        assertEquals(1, messages.getCount());
        messages.moveToFirst();
        assertEquals(9, messages.getInt(0));
        assertEquals("{\"poi\":3}", messages.getString(3));
        messages.close();

        // Prepares rhold, the database the dao for suffix "old" is expected to open, at version 2
        // with a T_MESSAGE table lacking the later columns; saving and listing a message must
        // still work there.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("rhold"), null);
        old.execSQL("CREATE TABLE T_MESSAGE (ID INTEGER PRIMARY KEY, TITLE VARCHAR)");
        old.setVersion(2);
        old.close();
        RouteDao rebuilt = new RouteDao(context, "old");
        rebuilt.saveMessage(1, 0, "Hello", "");
        messages = rebuilt.queryMessages();
        assertTrue(messages.moveToFirst());
        messages.close();
    }
}
