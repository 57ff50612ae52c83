package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreT3Test {
    static Object f(Object o, String n) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try { Field x = c.getDeclaredField(n); x.setAccessible(true); return x.get(o); } catch (NoSuchFieldException e) { }
        }
        return "?";
    }
    @Test
    public void explore() throws Exception {
        GuideActivity home = Screens.home();
        TripDao dao = home.getTripDao();
        Trip trip = dao.getCurrentTrip();
        long day = 24L * 3600 * 1000;
        trip.setStartMillis(1767225600000L);
        trip.setEndMillis(1767225600000L + 2 * day);
        dao.saveTrip(trip, true);
        System.out.println("PLACED " + dao.placeVisitInPeriod(9, 1, 4, trip.tripId, null) + " trip " + trip.tripId + " day " + trip.dayNumber);
        dao.setCurrentDay(1, trip.tripId, -1);
        System.out.println("ACCOM " + dao.loadCurrentAccommodation());
        android.database.Cursor c = dao.queryPoisNearTrip(null, 0, com.velbevik.enums.DateMode.DISTANCE, null, null);
        System.out.println("NEAR " + (c == null ? "null" : c.getCount()));
        c = dao.queryPoisNearTrip(null, 0, null, null, null);
        System.out.println("NEARNULL " + (c == null ? "null" : c.getCount()));
        android.content.Context cx = home.getApplicationContext(); android.database.sqlite.SQLiteDatabase g = android.database.sqlite.SQLiteDatabase.openDatabase(new java.io.File(com.velbevik.data.StoragePaths.getInstance(cx).getDatabaseDir(), com.velbevik.data.StoragePaths.getPoiDbName(com.velbevik.util.AppConfig.getAppName(), cx)).getPath(), null, 0);
        android.database.Cursor t = g.rawQuery("select z_pk, zismain, zistemplate, zcurrentdaynumber from ztrip", null);
        while (t.moveToNext()) System.out.println("TRIP " + t.getInt(0) + " " + t.getString(1) + " " + t.getString(2) + " " + t.getString(3));
        t = g.rawQuery("select ztrip, zdaynumber, zperiodtype, zattraction from zvisit", null);
        while (t.moveToNext()) System.out.println("VISIT " + t.getInt(0) + " " + t.getString(1) + " " + t.getString(2) + " " + t.getString(3));
        Navigator.getInstance().startNearAccommodationList(0, home);
        GuideBrowserNearAccomodationListActivity near = Screens.next(home);
        for (String n : new String[] {"subjectId", "selectedCategories", "isAllCategories", "sortMode", "isSearchOpen", "searchText"})
            System.out.println("FIELD " + n + " = " + f(near, n));
    }
}
