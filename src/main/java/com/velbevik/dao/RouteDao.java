/*
 * Caches computed routes in SQLite: trips matched by start area, exact stop and metro flag, each
 * carrying a zkey that also labels route points and turn instructions, plus a separate table of
 * messages. The constructor opens the database through DatabaseHelper and recreates the file when
 * T_MESSAGE lacks NOTIFICATION_ID. The key that saveTrip writes is the value findTrip hands back;
 * findRoutePoints, hasRoutePoints and getInstructions then select rows by it. The write methods
 * share the columnNames, columnValues and contentValues buffers that insertRow turns into a row,
 * so calls on one instance must not overlap.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.velbevik.enums.InstructionType;
import com.velbevik.enums.TurnType;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.RouteCalculator;
import com.velbevik.data.TurnInstruction;
import com.velbevik.model.IndexedGeoPoint;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class RouteDao {
    /**
     * Reused by insertRow for every insert. close clears and nulls it, and also nulls database, so
     * no write method works after close.
     */
    ContentValues contentValues;
    /**
     * Null after close, and also null when the constructor's last recovery attempt fails; methods
     * that call getWritableDatabase outside a try then throw NullPointerException.
     */
    protected DatabaseHelper database;
    final String dbProvider;
    private final int dbVersion;
    /**
     * Parallel to columnValues: entry i names the column that value i is written to in the next
     * insertRow call.
     */
    final ArrayList<String> columnNames;
    final ArrayList<String> columnValues;
    private final String tripTable;
    private final String colStartLat;
    private final String colStartLon;
    private final String colStopLat;
    private final String colStopLon;
    private final String colUseMetro;
    /**
     * Package-visible so DatabaseHelper can read it while building the T_RTRIP statement; it is
     * assigned before the helper is constructed.
     */
    String tripIdColumn;
    private final String colTravelTime;
    private final String routeTable;
    private final String colLatitude;
    private final String colLongitude;
    private final String colIsStation;
    private final String routeKeyColumn;
    /**
     * Package-visible so DatabaseHelper can read it for the T_ROUTE statement; it is assigned
     * before the helper is constructed.
     */
    String routeIdColumn;
    /**
     * Key column shared by T_RTRIP, T_ROUTE and T_INSTRUCTION. Several queries below write the
     * literal "zkey" directly instead of this field.
     */
    private final String colZkey = "zkey";
    private final String instructionTable;
    private final String messageTable;
    private final String idColumn;
    private final String colName1;
    private final String colName2;
    private final String colName3;
    private final String colDistance;
    private final String colInstruction;
    private final String colInstructionLat;
    private final String colInstructionLon;
    private final String colInstructionMode;

    public RouteDao(final Context context) {
        this(context, defaultDatabaseName(context));
    }

    /**
     * AppConfig.getInstance(context) runs first, with its result discarded, and then the static
     * getAppName supplies the database name suffix.
     */
    private static String defaultDatabaseName(final Context context) {
        AppConfig.getInstance(context);
        return AppConfig.getAppName();
    }

    /**
     * Opens or recreates the database "rh" plus s. All column fields are assigned before the
     * helper is built, because the DatabaseHelper constructor reads tripIdColumn and
     * routeIdColumn.
     */
    public RouteDao(final Context context, final String s) {
        this.dbProvider = "DB_PROVIDER";
        this.columnNames = new ArrayList<String>();
        this.columnValues = new ArrayList<String>();
        this.dbVersion = 2;
        this.tripTable = "T_RTRIP";
        this.colStartLat = "startlatitude";
        this.colStartLon = "startlongitude";
        this.colStopLat = "stoplatitude";
        this.colStopLon = "stoplongitude";
        this.colUseMetro = "useMetro";
        this.colTravelTime = "totalTravelingTime";
        this.tripIdColumn = "ID";
        this.routeTable = "T_ROUTE";
        this.colLatitude = "latitude";
        this.colLongitude = "longitude";
        this.colIsStation = "is_station";
        this.routeKeyColumn = "zkey";
        this.routeIdColumn = "ID";
        this.instructionTable = "T_INSTRUCTION";
        this.messageTable = "T_MESSAGE";
        this.idColumn = "ID";
        this.colName1 = "name1";
        this.colName2 = "name2";
        this.colName3 = "name3";
        this.colDistance = "distance";
        this.colInstruction = "instruction";
        this.colInstructionLat = "t_instruction_lat";
        this.colInstructionLon = "t_instruction_lon";
        this.colInstructionMode = "t_instruction_mode";
        this.contentValues = new ContentValues();
        try {
            this.database = new DatabaseHelper(this, context, s);
            // an outdated schema without NOTIFICATION_ID: drop the file and start over
            if (!this.hasNotificationIdColumn()) {
                // Closing first releases the helper, so the file can be deleted and a new helper
                // opened. Any error on close is ignored.
                try {
                    if (this.database != null) {
                        this.database.close();
                        this.database = null;
                    }
                }
                catch (Exception ex) {}
                // The deleted path must equal the helper's database name, "rh" plus s, inside
                // StoragePaths' database directory. If it differs, nothing is deleted and the same
                // outdated file is reopened.
                new File(StoragePaths.getInstance(context).getDatabaseDir() + "/rh" + s).delete();
                this.database = new DatabaseHelper(this, context, s);
            }
        }
        catch (Exception ex2) {
            try {
                new File(StoragePaths.getInstance(context).getDatabaseDir() + "/rh" + s).delete();
                this.database = new DatabaseHelper(this, context, s);
            }
            catch (Exception ex3) {}
        }
    }

    /**
     * Returns false both when the column is absent and when reading the table fails, so an
     * unreadable database is also treated as outdated and recreated.
     */
    private boolean hasNotificationIdColumn() {
        boolean b = false;
        try {
            if (this.getMessageColumns().contains("NOTIFICATION_ID")) {
                b = true;
            }
        }
        catch (Exception ex) {}
        return b;
    }

    /**
     * The getWritableDatabase call here is the first one after construction, so it is the call
     * that actually opens the file and runs onCreate or onUpgrade. Column names are known even
     * when the query returns no rows. Returns the list gathered so far, often empty, on any error.
     */
    private ArrayList<String> getMessageColumns() {
        Cursor query = null;
        final ArrayList<String> list = new ArrayList<String>();
        try {
            query = this.database.getWritableDatabase().query(true, "T_MESSAGE", null, null, null, null, null, null, null);
            if (query != null) {
                for (final String s : query.getColumnNames()) {
                    if (!list.contains(s)) {
                        list.add(s);
                    }
                }
            }
            if (query != null) {
                query.close();
            }
            return list;
        }
        catch (Throwable t) {
            if (query != null) {
                query.close();
            }
            return list;
        }
    }

    /**
     * Empties the trip, route and instruction tables but keeps messages. It then closes the
     * SQLiteDatabase; the helper opens a new one on the next getWritableDatabase call.
     */
    public final void clearAll() {
        final SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        writableDatabase.delete(this.tripTable, null, null);
        writableDatabase.delete(this.routeTable, null, null);
        writableDatabase.delete(this.instructionTable, null, null);
        writableDatabase.close();
    }

    /**
     * Matches any zkey containing s, so a key of "1" also returns the points of "12" and "310".
     * Rows with is_station equal to 1 come back as IndexedGeoPoint, and the rest as the plain
     * point type. Returns null on any error. The cursor is closed before returning.
     */
    public final ArrayList<org.pellatec.track.GeoPoint> findRoutePoints(final String s) {
        Cursor query = null;
        ArrayList<org.pellatec.track.GeoPoint> list = null;
        try {
            // sqlEscapeString wraps the pattern in quotes and doubles any quote inside it.
            // However, % and _ inside s still act as LIKE wildcards: s = "a_1" also matches "ab1".
            final String string = "zkey like " + DatabaseUtils.sqlEscapeString("%" + s + "%");
            // The projection order fixes the indexes read below: 0 latitude, 1 longitude, 2
            // is_station.
            query = this.queryTable(this.routeTable, new String[] { this.colLatitude, this.colLongitude, this.colIsStation }, string);
            list = new ArrayList<org.pellatec.track.GeoPoint>();
            if (query != null) {
                // Rewinds before the loop so the first moveToNext lands on row 0. No ORDER BY is
                // given, so points come back in whatever order SQLite returns them.
                query.moveToPosition(-1);
            }
            while (query != null) {
                if (!query.moveToNext()) {
                    break;
                }
                if (query.getInt(2) != 1) {
                    list.add(new org.pellatec.track.GeoPoint(query.getDouble(0), query.getDouble(1)));
                    continue;
                }
                list.add(new IndexedGeoPoint(query.getDouble(0), query.getDouble(1)));
            }
        }
        catch (Throwable t) {
            list = null;
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        return list;
    }

    /**
     * Plain SELECT with selection s2, no arguments, grouping or ordering. The caller owns the
     * returned cursor and must close it.
     */
    private Cursor queryTable(final String s, final String[] array, final String s2) {
        return this.database.getWritableDatabase().query(s, array, s2, null, null, null, null);
    }

    /**
     * Looks for a cached trip whose start lies in GeoUtils.boundingBoxAround(geoPoint, 4.0), whose
     * stop equals geoPoint2 exactly and whose metro flag matches. Only the first row is used, and
     * only if route points still exist for its key; then requestId and totalTime are set on
     * routeCalculator. Otherwise routeCalculator is left unchanged, and errors are not reported.
     */
    public final void findTrip(final org.pellatec.track.GeoPoint geoPoint, final org.pellatec.track.GeoPoint geoPoint2, final boolean useMetro, final RouteCalculator routeCalculator) {
        Cursor query = null;
        try {
            final MapRegion boundingBoxAround = GeoUtils.boundingBoxAround(geoPoint, 4.0);
            // Coordinates are concatenated into the SQL as Java doubles, so the stop test is exact
            // numeric equality. For example, a stop of 59.91 matches only a row whose stored
            // stoplatitude is 59.91.
            final String s = "(" + this.colStartLat + " BETWEEN " + boundingBoxAround.latMin + " and " + boundingBoxAround.latMax + ") and (" + this.colStartLon + " BETWEEN " + boundingBoxAround.lonMin + " and " + boundingBoxAround.lonMax + ") and " + this.colStopLat + "=" + geoPoint2.latitude + " and " + this.colStopLon + "=" + geoPoint2.longitude + " and " + this.colUseMetro + "=" + (useMetro ? 1 : 0);
            query = this.queryTable(this.tripTable, new String[] { this.colUseMetro, "zkey", this.colTravelTime }, s);
            // Indexes follow the projection: 0 useMetro, 1 zkey, 2 totalTravelingTime.
            if (query != null && query.moveToFirst()) {
                final String string = query.getString(1);
                // hasRoutePoints uses a '%key%' pattern, so this check also passes when only the
                // points of a longer key containing this one exist.
                if (this.hasRoutePoints(string)) {
                    routeCalculator.requestId = string;
                    routeCalculator.totalTime = query.getFloat(2);
                }
            }
        }
        catch (Throwable t) {
            return;
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * True when at least one T_ROUTE row has a zkey containing s. False when none do or when the
     * query throws.
     */
    public final boolean hasRoutePoints(final String s) {
        Cursor query = null;
        boolean b = false;
        try {
            final String string = this.colZkey + " like " + DatabaseUtils.sqlEscapeString("%" + s + "%");
            query = this.queryTable(this.routeTable, new String[] { this.colZkey }, string);
            if (query != null && query.getCount() > 0) {
                b = true;
            }
            if (query != null) {
                query.close();
            }
            return b;
        }
        catch (Exception ex) {
            if (query != null) {
                query.close();
            }
            return false;
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Returns the instructions stored under key s, in cursor order. The list is empty when none
     * match or when queryInstructions failed and returned null, and the method returns null if
     * reading rows throws. Rows that cursorToInstruction cannot convert become null entries.
     */
    public final ArrayList<TurnInstruction> getInstructions(final String s) {
        final ArrayList<TurnInstruction> list = new ArrayList<TurnInstruction>();
        Cursor queryInstructions = null;
        try {
            queryInstructions = this.queryInstructions(s);
            while (queryInstructions != null) {
                if (!queryInstructions.moveToNext()) {
                    break;
                }
                list.add(cursorToInstruction(queryInstructions));
            }
            return list;
        }
        catch (Throwable t) {
            return null;
        }
        finally {
            if (queryInstructions != null) {
                queryInstructions.close();
            }
        }
    }

    /**
     * Unlike the route lookups, this pattern has no % around s, so LIKE compares the whole key:
     * key "1" does not return rows stored under "12". The _ and % characters in s still act as
     * wildcards. Returns null if the query throws.
     */
    private Cursor queryInstructions(final String s) {
        Cursor queryTable = null;
        try {
            final String s2 = "instruction";
            final String s3 = "distance";
            final String colName1 = this.colName1;
            final String colName2 = this.colName2;
            final String colName3 = this.colName3;
            final String colInstructionLat = this.colInstructionLat;
            final String colInstructionLon = this.colInstructionLon;
            final String colZkey = this.colZkey;
            final String idColumn = this.idColumn;
            final StringBuilder sb = new StringBuilder();
            // The projection order sets the indexes cursorToInstruction reads: 0 instruction, 1
            // distance, 2 to 4 name1 to name3, 5 and 6 latitude and longitude, 7 zkey, 8 ID
            // aliased as _id, 9 mode.
            queryTable = this.queryTable(this.instructionTable, new String[] { s2, s3, colName1, colName2, colName3, colInstructionLat, colInstructionLon, colZkey, sb.append(idColumn).append(" as _id").toString(), this.colInstructionMode }, "zkey like " + DatabaseUtils.sqlEscapeString(String.valueOf(s)));
        }
        catch (Throwable t) {}
        return queryTable;
    }

    /**
     * Maps one row in queryInstructions' column order. Enum valueOf throws for an empty or unknown
     * name, such as the "" that saveInstructions writes for a null turnType or travelMode; the
     * whole row then yields null.
     */
    private static TurnInstruction cursorToInstruction(final Cursor cursor) {
        if (cursor != null) {
            try {
                final TurnInstruction turnInstruction = new TurnInstruction();
                turnInstruction.distance = cursor.getDouble(1);
                turnInstruction.location = new org.pellatec.track.GeoPoint(cursor.getDouble(5), cursor.getDouble(6));
                turnInstruction.turnType = TurnType.valueOf(cursor.getString(0));
                turnInstruction.travelMode = InstructionType.valueOf(cursor.getString(9));
                // name1 to name3 are VARCHAR columns holding the ids as decimal text; getInt
                // converts the text back to an int.
                turnInstruction.startId = cursor.getInt(2);
                turnInstruction.midId = cursor.getInt(3);
                turnInstruction.endId = cursor.getInt(4);
                return turnInstruction;
            }
            catch (Throwable t) {}
        }
        return null;
    }

    /**
     * Closes the database and helper, asks SQLite to release memory, and clears the shared
     * ContentValues. Because database and contentValues become null, the instance cannot be used
     * afterwards. Errors are ignored.
     */
    public final void close() {
        try {
            if (this.database != null) {
                this.database.getWritableDatabase().close();
                this.database.close();
                this.database = null;
                SQLiteDatabase.releaseMemory();
            }
            if (this.contentValues != null) {
                this.contentValues.clear();
            }
            this.contentValues = null;
        }
        catch (Exception ex) {}
    }

    /**
     * Writes each point as a T_ROUTE row under key s, with is_station 1 for IndexedGeoPoint and 0
     * otherwise, so findRoutePoints can rebuild the same types. A null list writes nothing. All
     * inserts share one transaction.
     */
    public final void saveRoutePoints(final ArrayList<org.pellatec.track.GeoPoint> list, final String s) {
        if (list == null) {
            return;
        }
        final SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            for (final org.pellatec.track.GeoPoint geoPoint : list) {
                // Both lists are refilled for every point because insertRow pairs them by index.
                this.columnNames.clear();
                this.columnValues.clear();
                this.columnNames.add(this.colZkey);
                this.columnNames.add(this.colLatitude);
                this.columnNames.add(this.colLongitude);
                this.columnNames.add(this.colIsStation);
                this.columnValues.add(s);
                // Coordinates are stored as Java's decimal string of the double. The FLOAT column
                // affinity makes SQLite store them as numbers, which findTrip-style numeric
                // comparisons need.
                this.columnValues.add(geoPoint.latitude + "");
                this.columnValues.add(geoPoint.longitude + "");
                if (geoPoint instanceof IndexedGeoPoint) {
                    this.columnValues.add("1");
                }
                else {
                    this.columnValues.add("0");
                }
                this.insertRow(this.routeTable, this.columnNames, this.columnValues);
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
        finally {
            // the points inserted so far are committed even when the loop failed
            if (writableDatabase != null) {
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
            }
        }
    }

    /**
     * Returns every stored message with columns in the order NOTIFICATION_ID, BROADCAST_MODE,
     * TITLE, BUNDLE, or null on error. The caller must close the cursor.
     */
    public final Cursor queryMessages() {
        Cursor queryTable = null;
        try {
            queryTable = this.queryTable(this.messageTable, new String[] { "NOTIFICATION_ID", "BROADCAST_MODE", "TITLE", "BUNDLE" }, null);
        }
        catch (Exception ex) {
            queryTable = null;
        }
        return queryTable;
    }

    /**
     * Stores one message row unless StringUtils.isEmpty holds for both the title s and the bundle
     * s2. The SQLiteDatabase is closed afterwards, and the helper reopens it on the next use.
     */
    public final void saveMessage(final int i, final int j, final String s, final String s2) {
        if (StringUtils.isEmpty(s) && StringUtils.isEmpty(s2)) {
            return;
        }
        final SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        try {
            this.columnNames.clear();
            this.columnValues.clear();
            this.columnNames.add("NOTIFICATION_ID");
            this.columnNames.add("BROADCAST_MODE");
            this.columnNames.add("TITLE");
            this.columnNames.add("BUNDLE");
            this.columnValues.add(String.valueOf(i));
            this.columnValues.add(String.valueOf(j));
            this.columnValues.add(s);
            this.columnValues.add(s2);
            this.insertRow(this.messageTable, this.columnNames, this.columnValues);
        }
        catch (Exception ex) {}
        finally {
            // Empties the shared lists whether or not the insert worked, so the next writer starts
            // from empty lists.
            this.columnNames.clear();
            this.columnValues.clear();
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
    }

    /**
     * Removes every row with that NOTIFICATION_ID, so duplicates are deleted together. Errors are
     * ignored.
     */
    public final void deleteMessage(final int i) {
        try {
            this.database.getWritableDatabase().delete(this.messageTable, "NOTIFICATION_ID" + "=" + i, null);
        }
        catch (Exception ex) {}
    }

    /**
     * Copies the paired lists into the shared ContentValues, all as strings, and inserts the row
     * into table s. Returns the new row id, or -1 as SQLiteDatabase.insert does on failure. A
     * value list shorter than the name list throws IndexOutOfBoundsException.
     */
    private long insertRow(final String s, final ArrayList<String> list, final ArrayList<String> list2) {
        this.contentValues.clear();
        for (int i = 0; list.size() > i; ++i) {
            this.contentValues.put(list.get(i), list2.get(i));
        }
        return this.database.getWritableDatabase().insert(s, null, this.contentValues);
    }

    /**
     * Writes the instructions under key s in one transaction. Returns true only if every insert
     * gave a positive row id. An insert that returns -1 makes the result false, but the other rows
     * are still committed. A thrown error, for example from a null list or a null location, rolls
     * back every row and returns false.
     */
    public final boolean saveInstructions(final ArrayList<TurnInstruction> list, final String s) {
        final SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        boolean b = true;
        try {
            writableDatabase.beginTransaction();
            final Iterator<TurnInstruction> iterator = list.iterator();
            while (iterator.hasNext()) {
                final TurnInstruction turnInstruction = iterator.next();
                this.columnNames.clear();
                this.columnValues.clear();
                this.columnNames.add(this.colZkey);
                this.columnNames.add(this.colInstruction);
                this.columnNames.add(this.colDistance);
                this.columnNames.add(this.colName1);
                this.columnNames.add(this.colName2);
                this.columnNames.add(this.colName3);
                this.columnNames.add(this.colInstructionLat);
                this.columnNames.add(this.colInstructionLon);
                this.columnNames.add(this.colInstructionMode);
                this.columnValues.add(s);
                if (turnInstruction.turnType != null) {
                    this.columnValues.add(turnInstruction.turnType.toString());
                }
                else {
                    this.columnValues.add("");
                }
                this.columnValues.add(turnInstruction.distance + "");
                // The start, mid and end ids go into name1, name2 and name3, the same columns
                // cursorToInstruction reads them back from.
                this.columnValues.add(turnInstruction.startId + "");
                this.columnValues.add(turnInstruction.midId + "");
                this.columnValues.add(turnInstruction.endId + "");
                this.columnValues.add("" + turnInstruction.location.latitude);
                this.columnValues.add("" + turnInstruction.location.longitude);
                if (turnInstruction.travelMode != null) {
                    this.columnValues.add("" + turnInstruction.travelMode.toString());
                }
                else {
                    this.columnValues.add("");
                }
                b &= this.insertRow(this.instructionTable, this.columnNames, this.columnValues) > 0L;
            }
            // Reached only after the whole loop ran without throwing. endTransaction in finally
            // then commits; if this line is skipped, it rolls back.
            writableDatabase.setTransactionSuccessful();
        }
        catch (Throwable t) {
            return false;
        }
        finally {
            if (writableDatabase != null) {
                writableDatabase.endTransaction();
            }
            this.columnNames.clear();
            this.columnValues.clear();
        }
        return b;
    }

    /**
     * Writes one T_RTRIP row under key s, outside any transaction, with routeCalculator's
     * coordinates and totalTime. A null origin or destination throws inside the try and is caught.
     */
    public final boolean saveTrip(final RouteCalculator routeCalculator, final String s, final boolean b) {
        try {
            this.columnNames.clear();
            this.columnValues.clear();
            this.columnNames.add(this.colUseMetro);
            this.columnNames.add(this.colStartLat);
            this.columnNames.add(this.colStartLon);
            this.columnNames.add(this.colStopLat);
            this.columnNames.add(this.colStopLon);
            this.columnNames.add("zkey");
            this.columnNames.add(this.colTravelTime);
            // The metro flag is stored as 1 or 0, the same encoding findTrip compares against.
            if (b) {
                this.columnValues.add("1");
            }
            else {
                this.columnValues.add("0");
            }
            this.columnValues.add(routeCalculator.destination.latitude + "");
            this.columnValues.add(routeCalculator.destination.longitude + "");
            this.columnValues.add(routeCalculator.origin.latitude + "");
            this.columnValues.add(routeCalculator.origin.longitude + "");
            // This key is what findTrip later copies into requestId and uses for its
            // hasRoutePoints check.
            this.columnValues.add(s);
            this.columnValues.add(routeCalculator.totalTime + "");
            this.insertRow(this.tripTable, this.columnNames, this.columnValues);
            this.columnNames.clear();
            this.columnValues.clear();
        }
        catch (Throwable t) {
            return false;
        }
        finally {
            this.columnNames.clear();
            this.columnValues.clear();
        }
        return false;
    }
}
