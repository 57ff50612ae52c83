package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import com.velbevik.model.Candidate;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Waypoint;
import com.velbevik.util.AppPreferences;
import java.util.ArrayList;

/**
 * Reads trip planning data from the local database and turns rows into model objects. Every query
 * goes through queryGuarded, and a failure never escapes: each method catches Throwable and
 * returns whatever it had built.
 */
public class TripDao {

    public Context context;
    protected DatabaseAccess database;
    protected ContentValues values = new ContentValues();
    
    protected String language;

	boolean busy = false;

    public final SparseArray<Candidate> getCategories() {
        SparseArray<Candidate> result = new SparseArray<Candidate>();
        Cursor c = null;
        try {
            c = database.queryGuarded("zcategory", null,
                    new String[] { "zcategory.zname", "zcategory.zidmtrip", "zcategory.ZMAX_NUM_GENIUS", "zcategory.ZDURATION", "zcategory.ZINTENSITY_WEIGHT","zcategory.z_pk" },
                    " zcategory.ZIS_IN_GENIUS=1", null, null);
            while (c != null && c.moveToNext()) {
                Candidate category = new Candidate();
                category.name = c.getString(0);
                int idm = c.getInt(1);
                // User intensity is kept per category in preferences under "U_INTENSITY_" plus the
                // category's idmtrip value. It falls back to 2.5 when nothing has been saved.
                category.userIntensity = AppPreferences.getFloat(context, "U_INTENSITY_" + idm, 2.5f);
                category.idMtrip = idm;
                category.maxNumGenius = c.getInt(2);
                category.duration = c.getInt(3);
                category.intensityWeight = c.getInt(4);
                category.id = c.getInt(5);
                // The map is keyed by z_pk, not by idMtrip. If a key repeats, the later row
                // replaces the earlier one.
                result.put(category.id, category);
            }
        } catch (Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    
    public final int[] getVoteTotals() {
        Cursor c = null;
        // Index 0 holds the total votes and index 1 the attraction count. The method returns {0,
        // 0} when the query fails or yields no row.
        int[] result = new int[] {0, 0};
        try {
            c = database.queryGuarded(
                    "zattraction",
                    "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                            + "left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY "
                            + "left join zcityarea on zcityarea.z_pk=zattraction.zcityarea",
                    new String[] { "sum( ZATTRACTION.ZNUMBEROFVOTES )",
                            "count(ZATTRACTION.z_pk)" },
                    " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                            + " and (  ZCATEGORY.ZIS_IN_GENIUS=1 )", null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // sum() over no matching rows gives SQL NULL, and reading it as an int gives 0
                    // for the vote total.
                    result = new int[] { c.getInt(0), c.getInt(1) };
                }
            }
        } catch (Throwable e) {
            // a failed query yields zero totals
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * The caller owns the returned cursor and must close it, because it is handed back open. It is
     * null if the query threw before a cursor was assigned. Rows are ordered by day, then by order
     * within the period.
     */
    public final Cursor getVisitsInPeriod(int day, int start, int end) {
        Cursor c = null;
        try {
            String fromTables = "left join ztrip on zvisit.ztrip=ztrip.z_pk "
                    + "left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk "
                    + categoryTranslationJoin();
            // The day and the period bounds are joined into the SQL text as numbers. Both period
            // bounds are inclusive: start 1 and end 3 match period types 1, 2 and 3.
            c = database.queryGuarded(
                    "ZVISIT",
                    fromTables,
                    TripQueryColumns.VISIT_CATEGORY_PROJECTION,
                    " ztrip.zismain=1 and ZTRIP.zisactive=1  and ZTRIP.ZISTEMPLATE!=1 "
                            + " and ZVISIT_ZDAYNUMBER = " + day
                            + " AND ZVISIT_ZPERIODTYPE >= " + start
                            + " AND ZVISIT_ZPERIODTYPE <= " + end,
                    null,
                    "ZVISIT_ZDAYNUMBER ASC, ZVISIT_ZORDERINPERIOD ASC " 
                    );
        } catch (Throwable e) {
            // a failed query returns the cursor as it stands
        }
        // The cursor is returned unclosed.
        return c;
    }
    

    /**
     * Gets all the information of the current visits: position, duration, category, period and day.
     *
     * @return ArrayList of waypoints
     */
    public final ArrayList<Waypoint> getVisits() {
        ArrayList<Waypoint> list = new ArrayList<Waypoint>();
        Cursor c = null;
        try {

            // The activity and hidden filters sit inside the attraction join condition, so a visit
            // whose attraction fails them still joins. Its attraction columns are then null.
            String fromTables = "left join zperiodtype on zperiodtype.zidmtrip=ZVISIT.zperiodtype left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + categoryTranslationJoin()
                    + " left join ZSUBJECT on ZSUBJECT.z_pk =zattraction.zsubject ";

            // Visits in accommodation periods, and visits whose subject type is "activity" or
            // "free_text", are excluded. Rows are ordered only by their order within the period.
            c = database.queryGuarded("ZVISIT", fromTables, TripQueryColumns.VISIT_CATEGORY_PROJECTION,  "zperiodtype.ZISACCOMMODATION!=1 and ZSUBJECT.ztype not like 'activity' and ZSUBJECT.ztype not like 'free_text' ", null, "ZVISIT_ZORDERINPERIOD");

            if (c != null) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int dI = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
                int pI = c.getColumnIndex("ZVISIT_ZPERIODTYPE");
                int attI = c.getColumnIndex("ZVISIT_ZATTRACTION");
                int latI = c.getColumnIndex("ZA_ZLATITUDE");
                int longI = c.getColumnIndex("ZA_ZLONGITUDE");
                int catI = c.getColumnIndex("ZCATEGORY_ZNAME");
                int durI = c.getColumnIndex("ZA_ZDURATION");
                int catId = c.getColumnIndex("ZA_ZCATEGORY");
                while (c.moveToNext()) {
                    Waypoint w = new Waypoint();
                    w.attractionId = c.getInt(attI);
                    w.dayNumber = c.getInt(dI);
                    w.periodType = c.getInt(pI);
                    PointOfInterest visit = new PointOfInterest(w.attractionId);
                    visit.latitude = c.getDouble(latI);
                    visit.longitude = c.getDouble(longI);
                    visit.categoryName = c.getString(catI);
                    visit.duration = c.getDouble(durI);
                    visit.categoryId = c.getInt(catId);
                    w.attraction = visit;
                    list.add(w);
                }
            }

        } catch (Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Gets all the favourite attractions marked in the attraction details and
     * not added in periods
     * 
     * @return A list of favourite attractions.
     */
    public final ArrayList<PointOfInterest> getFavorites() {
        Cursor c = null;
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        try {
            String fromTables = "left join zvisit on zattraction.z_pk=zvisit.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk "
                    + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  "
                    + categoryTranslationJoin();
            c = database.queryGuarded(
                    "ZATTRACTION",
                    fromTables,
                    TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
                    " zattraction.ZISACTIVE=1 "
                            + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                            + " and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) "
                            + "and ( (zsubject.ZIS_IN_GENIUS_FAV=1 ) or ( ZCATEGORY.ZIS_IN_GENIUS=1  ))"
                            + " and zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit)", new String[] {}, null);
            while (c != null && c.moveToNext()) {
                result.add(readAttraction(c));
            }
        } catch (Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Maps a row from ATTRACTION_CATEGORY_PROJECTION to a PointOfInterest, looking each column up
     * by alias. The flags are true only when the stored value is exactly 1.
     */
    private static PointOfInterest readAttraction(Cursor c) {
        PointOfInterest favorite = new PointOfInterest(c.getInt(c.getColumnIndex("_id")));
        favorite.latitude = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
        favorite.longitude = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
        favorite.duration = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
        favorite.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
        favorite.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
        favorite.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
        favorite.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
        favorite.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
        favorite.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY"));
        return favorite;
    }

    /**
     * Get the total duration of the favourite attractions of a category that
     * are not added in periods.
     *
     * @param categoryIdm primary key of the category
     * @return total duration of the attractions
     */
    public final int getUnplannedDurationByCategory(int categoryIdm) {
        Cursor c = null;
        try {
            String fromTables = " left join zvisit on zattraction.z_pk=zvisit.zattraction"
                    + " left join zsubject on zattraction.zsubject=zsubject.z_pk"
                    + " left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY ";
            c = database.queryGuarded(
                    "ZATTRACTION",
                    fromTables,
                    new String[] { "sum(ZATTRACTION.ZDURATION)" },
                    " zattraction.ZISACTIVE=1 "
                            + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                            + " and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)"
                            + " and zattraction.ZCATEGORY=" + categoryIdm
                            + " and zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit)", null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            }

        } catch (Throwable e) {
            // a failed query yields 0
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }
    
    /**
     * The sum covers all active, unhidden, not-deleted favourites in the category, whether or not
     * they are planned. It returns 0 on failure.
     */
    public final int getFavoriteDurationByCategory(int categoryIdm) {
        Cursor c = null;
        try {
            String table = "zattraction";
            String fromTables = "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY ";
            c = database.queryGuarded(table, fromTables, new String[] { "sum(ZATTRACTION.ZDURATION)" }, " zattraction.ZISACTIVE=1 "
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                    + " and zattraction.ZCATEGORY=" + categoryIdm
                    + " and  zattraction.zfavorite=1"
                    + " and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)",
                    new String[] {}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            }

        } catch (Throwable e) {
            // a failed query yields 0
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;

    }

    /**
     * Gets the favourite attractions of genius subjects or categories,
     * whether added in periods or not.
     *
     * @return A list of favourite attractions.
     */
    public final ArrayList<PointOfInterest> getGeniusFavorites() {
        Cursor c = null;
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        try {
            String fromTables = "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                    + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  "
                    + categoryTranslationJoin();
            c = database.queryGuarded(
                    "zattraction",
                    fromTables,
                    TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
                    " zattraction.ZISACTIVE=1"
                            + " and  ( (zsubject.ZIS_IN_GENIUS_FAV=1 ) or ( ZCATEGORY.ZIS_IN_GENIUS=1  ))"
                            + " and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null)",
                    new String[] {}, null);
            while (c != null && c.moveToNext()) {
                result.add(readAttraction(c));
            }
        } catch (Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    // ************* Candidates ********************
    /**
     * Get candidates with votes between a lower and a upper limit.
     *
     * @param categories list of categories chosen
     * @param voteLow votes lower limit
     * @param voteHigh votes upper limit
     * @return list of attractions
     */
    public final ArrayList<PointOfInterest> getCandidatesByVotes(ArrayList<Integer> categories, double voteLow, double voteHigh) {
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        Cursor c = null;
        try {
            String conditions = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    " and ( ";
            // This builds an OR chain of category keys, each followed by " OR ". For [3, 7] it
            // gives " ZCATEGORY.Z_PK = 3  OR  ZCATEGORY.Z_PK = 7  OR ".
            for (final Integer catIdm : categories) {
                conditions = conditions + " ZCATEGORY.Z_PK = " + catIdm + "  OR ";
            }
            // Cutting at the last " OR " drops the trailing separator. The bracket opened above is
            // closed where the conditions are passed to the query.
            if (categories.size() > 0) {
                conditions = conditions.substring(0, conditions.lastIndexOf(" OR "));
            }
            String fromTables = " " + categoryTranslationJoin()
                    + "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ";
            // Both vote bounds are inclusive here. The doubles are joined as text, so 10.0 appears
            // as "10.0" in the SQL. Results come best rated first.
            c = database.queryGuarded("zattraction", fromTables, TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
                    conditions + ") AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3 AND ZA_ZNUMBEROFVOTES>= " + voteLow + " AND ZA_ZNUMBEROFVOTES <= " + voteHigh,
                    new String[] {}, " ZATTRACTION.ZRATING DESC");

            while (c != null && c.moveToNext()) {
                result.add(readAttraction(c));
            }
        } catch (Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Get candidates with votes between a lower and a upper limit or above a
     * further limit (combined query), most popular first.
     *
     * @param categories (ArrayList<Integer>)
     * @param voteLow (double) votes lower limit
     * @param voteHigh (double) votes upper limit
     * @param voteHighOrRating (double) votes above which a candidate is taken regardless of the range
     * @return list of attractions
     */
    public final ArrayList<PointOfInterest> getCandidatesByVotesOrPopularity(ArrayList<Integer> categories, double voteLow, double voteHigh, double voteHighOrRating) {
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        Cursor c = null;
        try {
            String conditions = " zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    " and  ( ";
            // This builds the same OR chain of category keys as getCandidatesByVotes. It is
            // trimmed at the last " OR " and closed by the bracket at the start of the query's
            // condition text.
            for (final Integer catIdm : categories) {
                conditions = conditions + " ZCATEGORY.Z_PK = " + catIdm + "  OR ";
            }
            if (categories.size() > 0) {
                conditions = conditions.substring(0, conditions.lastIndexOf(" OR "));
            }
            String fromTables =  "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  " 
                    + categoryTranslationJoin();
            // Every bound here is exclusive. With voteLow 10, voteHigh 100 and voteHighOrRating
            // 500, vote counts 11 to 99 qualify, and so does anything above 500. Only attractions
            // rated at least 3 that are not favourites and not in any visit are kept.
            c = database.queryGuarded("zattraction", fromTables, TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
                    conditions + ") AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3 AND ((ZA_ZNUMBEROFVOTES> " + voteLow + " AND ZA_ZNUMBEROFVOTES < " + voteHigh + ") OR ZA_ZNUMBEROFVOTES > " + voteHighOrRating + ")",
                    new String[] {}, " ZATTRACTION.ZPOPULARITYRANK DESC");

            while (c != null && c.moveToNext()) {
                result.add(readAttraction(c));
            }
        } catch (Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Get candidates rated 3 or more, most popular first.
     *
     * @param categories (ArrayList<Integer>)
     * @return list of attractions
     */
    public final ArrayList<PointOfInterest> getCandidatesByCategories(ArrayList<Integer> categories) {
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        Cursor c = null;
        try {
            // Unlike the two vote-based queries, the category test here is added only when
            // categories is non-empty. With no categories, the prefix keeps its trailing AND and
            // the fixed conditions follow it.
            String conditions = " zattraction.ZISACTIVE=1  "
                    + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  AND  ";
            for (final Integer catIdm : categories) {
                conditions =  conditions + "ZCATEGORY.Z_PK =" + catIdm + " OR ";
            }
            // This cuts from the last " OR " and then wraps the whole prefix in brackets. For
            // categories [3, 7] the result reads "( zattraction.ZISACTIVE=1 and (...) AND
            // ZCATEGORY.Z_PK =3 OR ZCATEGORY.Z_PK =7 ) AND ".
            if (categories.size() > 0) {
                conditions =  " ( " + conditions.substring(0, conditions.lastIndexOf(" OR "))  + " )  AND  ";
            }
            String fromTables = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  "
                    + categoryTranslationJoin();
            c = database.queryGuarded("zattraction", fromTables, TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
                    conditions + "  zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) AND ZA_ZRATING >= 3" ,
                    new String[] {}, " ZATTRACTION.ZPOPULARITYRANK DESC");

            while (c != null && c.moveToNext()) {
                result.add(readAttraction(c));
            }
        } catch (final Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Get a batch of up to 50 unrated candidates in one category
     *
     * @param catIdm (int) primary key of target category
     * @return list of attractions
     */
    public final ArrayList<PointOfInterest> getCandidatesInCategory(int catIdm) {
        Cursor c = null;
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        try {

            String fromTables = "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  "
                    + categoryTranslationJoin();
            // "LIMIT 0, 50" is appended to the end of the condition text, so at most 50 rows come
            // back. Only attractions with rating 0 are taken.
            c = database.queryGuarded("zattraction", fromTables, TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
                    " zattraction.ZISACTIVE=1 "
                            + " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
                            + " and  ZCATEGORY.Z_PK= " + catIdm
                            + "  AND zattraction.z_pk not IN (SELECT zvisit.zattraction FROM zvisit) AND ZA_ZFAVORITE =0 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) "
                            + "  and ZA_ZRATING =0 " + "LIMIT 0, 50",
                    new String[] {}, null);
            while (c != null && c.moveToNext()) {
                result.add(readAttraction(c));
            }
        } catch (final Throwable e) {
            // a failed query returns what was read so far
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

}
