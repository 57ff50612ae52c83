/*
 * Opens the SQLite database named "rh" plus the given app name at schema version 2 and creates
 * four tables: messages, turn instructions, route points and trips. The route and trip statements
 * take their id column name from the owning RouteDao, so the owner must set those fields before
 * building this helper. On a version change the route, instruction and trip rows are wiped, and
 * the instruction mode column may be added; message rows are kept.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper
{
    private final String tripTableSql;
    private final String routeTableSql;
    private final String instructionTableSql;
    private final String messageTableSql;
    /**
     * Owning RouteDao; its tripIdColumn and routeIdColumn fields supply the id column names in the
     * trip and route CREATE statements.
     */
    final RouteDao owner;
    
    DatabaseHelper(final RouteDao owner, final Context context, final String appName) {
        // SQLiteOpenHelper only records the name, a null cursor factory (so default cursors are
        // used) and version 2 here; the file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, "rh" + appName, (SQLiteDatabase.CursorFactory)null, 2);
        this.messageTableSql = "CREATE TABLE IF NOT EXISTS T_MESSAGE (ID INTEGER PRIMARY KEY autoincrement,NOTIFICATION_ID INTEGER  NOT NULL,BROADCAST_MODE INTEGER , TITLE VARCHAR, BUNDLE VARCHAR  );";
        this.instructionTableSql = "CREATE TABLE IF NOT EXISTS T_INSTRUCTION (ID INTEGER PRIMARY KEY autoincrement,zkey INTEGER NOT NULL,name1 VARCHAR NOT NULL,name2 VARCHAR NOT NULL,name3 VARCHAR NOT NULL,distance FLOAT NOT NULL,t_instruction_lat FLOAT NOT NULL,t_instruction_lon FLOAT NOT NULL,t_instruction_mode VARCHAR NOT NULL, instruction VARCHAR NOT NULL  );";
        this.routeTableSql = "CREATE TABLE IF NOT EXISTS T_ROUTE (" + owner.routeIdColumn + " INTEGER PRIMARY KEY autoincrement,is_station INTEGER NOT NULL,latitude FLOAT NOT NULL,longitude FLOAT NOT NULL,zkey INTEGER NOT NULL  );";
        this.tripTableSql = "CREATE TABLE IF NOT EXISTS T_RTRIP (" + owner.tripIdColumn + " INTEGER PRIMARY KEY autoincrement,useMetro INTEGER NOT NULL,startlatitude FLOAT NOT NULL,startlongitude FLOAT NOT NULL,stoplatitude FLOAT NOT NULL,stoplongitude FLOAT NOT NULL,totalTravelingTime FLOAT NOT NULL,zkey INTEGER NOT NULL  );";
        this.owner = owner;
    }
    
    /**
     * Runs when the file has no schema yet. Each statement uses IF NOT EXISTS, and any exception
     * is swallowed, so if one statement throws, the ones after it are skipped and no error reaches
     * the caller.
     */
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_MESSAGE (ID INTEGER PRIMARY KEY autoincrement,NOTIFICATION_ID INTEGER  NOT NULL,BROADCAST_MODE INTEGER , TITLE VARCHAR, BUNDLE VARCHAR  );");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_INSTRUCTION (ID INTEGER PRIMARY KEY autoincrement,zkey INTEGER NOT NULL,name1 VARCHAR NOT NULL,name2 VARCHAR NOT NULL,name3 VARCHAR NOT NULL,distance FLOAT NOT NULL,t_instruction_lat FLOAT NOT NULL,t_instruction_lon FLOAT NOT NULL,t_instruction_mode VARCHAR NOT NULL, instruction VARCHAR NOT NULL  );");
            sqLiteDatabase.execSQL(this.routeTableSql);
            sqLiteDatabase.execSQL(this.tripTableSql);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The deletes run outside any try, so an error in them propagates to whichever
     * getWritableDatabase call opened the database.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
        sqLiteDatabase.execSQL("delete from T_ROUTE");
        sqLiteDatabase.execSQL("delete from T_INSTRUCTION");
        sqLiteDatabase.execSQL("delete from T_RTRIP");
        // The NOT NULL column is added with an empty default, which SQLite requires, and a
        // failure is ignored. The column also fails to be added if it already exists.
        if (n < 4) {
            try {
                sqLiteDatabase.execSQL("ALTER TABLE  T_INSTRUCTION ADD COLUMN  t_instruction_mode VARCHAR NOT NULL DEFAULT '' ");
            }
            catch (Exception ex) {}
        }
    }
}
