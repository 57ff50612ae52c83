/*
 * Checks that DataSyncer.applyUpdate writes a JSON manifest of changes and removals into the
 * guide's place database. It then reads the database file through a separate read-only handle and
 * compares each checked row as one pipe-joined string.
 */
package com.velbevik.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.GuideContent;
import com.velbevik.dao.TripDao;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncerTest {
    @Test
    public void updateAddsChangesAndDeactivatesRemovedPlaces() throws Exception {
        Context context = GuideContent.install();
        TripDao dao = new TripDao(context);
        JSONObject manifest = new JSONObject("{"
                + "\"Poi\":{\"removals\":[1005],\"changes\":[{\"id\":1099,\"name\":\"Harbour Sauna\",\"city_id\":1,"
                + "\"street\":\"Quay Street\",\"house_no\":\"20\",\"price_range\":\"middle\",\"nb_rooms\":\"null\"},"
                + "{\"id\":1001,\"name\":\"Old Lighthouse\",\"city_id\":1,\"street\":\"\",\"price_range\":\"free\"}]},"
                + "\"OperationHour\":{\"changes\":[{\"id\":77,\"poi_id\":1099,\"range_type\":\"all_year\",\"state\":\"open\","
                + "\"monday\":true,\"tuesday\":false,\"wednesday\":true,\"thursday\":true,\"friday\":true,\"saturday\":true,"
                + "\"sunday\":true,\"start_time_hour\":9,\"start_time_min\":30,\"end_time_hour\":17,\"end_time_min\":0,"
                + "\"start_date\":\"null\"}]},\"PoiCategory\":{\"removals\":[1002]}}");

        // The dao returns this seconds value times 1000 as its update timestamp.
        assertTrue(new DataSyncer(context, dao, null).applyUpdate(manifest, 1767225600L));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(
                StoragePaths.getPoiDbName(AppConfig.getAppName(), context)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // House number and street join into the address, "middle" becomes price range 2, and
            // the text "null" for rooms becomes -1.
            assertEquals("Harbour Sauna|20 Quay Street|2|-1|1|-1", row(db, "select zname, zaddress, zpricerange, znumberofrooms,"
                    + " zisactive, zpopularityrank from zattraction where zidmtrip=1099"));
            // An empty street with no house number leaves the stored address as it reads here, and
            // "free" maps to price range 0.
            assertEquals("Old Lighthouse|1 Quay Street, Lindenport|0|1|1", row(db, "select zname, zaddress, zpricerange,"
                    + " zisactive, zpopularityrank from zattraction where zidmtrip=1001"));
            // A Poi removal keeps the row and sets zisactive to 0.
            assertEquals("0", row(db, "select zisactive from zattraction where zidmtrip=1005"));
            // The PoiCategory removal leaves place 1002 and its name but empties its zcategory; a
            // NULL would print as "null".
            assertEquals("Lindenport Maritime Museum|", row(db, "select zname, zcategory from zattraction where zidmtrip=1002"));
            // Booleans come back as 1 and 0, and times as hour*100+minute, so 9:30 gives 930;
            // poi_id 1099 is mapped to that place's z_pk.
            assertEquals("open|all_year|1|0|930|1700", row(db, "select zstate, zrangetype, zmonday, ztuesday,"
                    + " zstarttimehour * 100 + zstarttimemin, zendtimehour * 100 + zendtimemin from zoperationhours"
                    + " where zattraction = (select z_pk from zattraction where zidmtrip=1099)"));
        } finally {
            db.close();
        }
        assertEquals(1767225600000L, dao.getUpdateTimestamp());
    }

    /**
     * Fails, naming the query, when no row comes back; otherwise joins the first row's columns
     * with "|". StringBuilder prints a NULL column as "null".
     */
    private static String row(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            assertTrue(sql, c.moveToFirst());
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                text.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            return text.toString();
        } finally {
            c.close();
        }
    }
}
