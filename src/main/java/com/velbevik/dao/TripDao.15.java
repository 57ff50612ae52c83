package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.PoiUpload;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.TripSettings;

public class TripDao {

    protected ContentValues values = new ContentValues();
    protected String language;
    public Context context;
    protected DatabaseAccess database;

    /**
     * Met à jour les flags d'activation des POI en fonction de leurs réservations, selon le réglage de synchronisation de la
     * ville principale, s'il est défini
     */

    public final boolean refreshActiveFlags() {
        int status;
        try {
            clearValues();
            status = getBookingSyncStatus();
            // -1 means there is no main city with a non-null sync value, or the read failed.
            // Nothing is changed and false is returned. Any other status, including values other
            // than 0 and 1, falls through to true.
            if (status == -1)
                return false;

            switch (status) {

                // Status 0 hides booked attractions of subject 2 (ZBOOKINGID > 0) and shows the
                // unbooked ones (ZBOOKINGID < 1 or null). Only attractions with a positive
                // Zidmtrip are affected. Status 1 does the opposite.
                case 0:


                    values.put("ZISACTIVE", 0);
                    this.database.update("zattraction",
                                         "zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and zattraction.ZBOOKINGID>0 and zattraction.zidmtrip>0 )",
                                         values);


                    // The values are cleared before each new update so that no column from the
                    // previous update is written again.
                    clearValues();
                    values.put("ZISACTIVE", 1);

                    this.database.update("zattraction",
                                         "zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and ( zattraction.ZBOOKINGID<1 or zattraction.ZBOOKINGID is null ) and zattraction.zidmtrip>0 )",
                                         values);
                    clearValues();
                    values.put("ZSTARTINGPOINT", "-8");
                    this.database.update("ztrip",
                                         "ztrip.ZSTARTINGPOINT=" + getCurrentAccommodationId(), values);
                    // This runs only in case 0, after the booked attractions have been set
                    // inactive. It removes their visits, so it must come after the two ZISACTIVE
                    // updates.
                    deactivateUnbookedVisits();
                    break;

                case 1:
                    values.put("ZISACTIVE", 1);

                    this.database.update("zattraction",
                                         "zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and zattraction.ZBOOKINGID>0 and zattraction.zidmtrip>0 )",
                                         values);
                    clearValues();
                    values.put("ZISACTIVE", 0);


                    this.database.update("zattraction",
                                         "zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and ( zattraction.ZBOOKINGID<1 or zattraction.ZBOOKINGID is null ) and zattraction.zidmtrip>0 )",
                                         values);
                    break;

            }
        } catch (Throwable e) {
            return true;
        } finally {
            clearValues();
        }

		return true;
    }

    /**
     * Reads ZSYNCWITHBOOKINGCOM from the first main city where it is not null. Returns -1 when
     * there is no such row, no cursor, or an exception.
     */
    public final int getBookingSyncStatus() {
        int status;
        Cursor cursor = null;
        try {
            cursor = this.database.queryWithArgs("zcity", new String[]{"zcity.ZSYNCWITHBOOKINGCOM"}, "zcity.ZSYNCWITHBOOKINGCOM is not null and zcity.zismain=1", new String[]{}, null);

            if (cursor == null)
                return -1;

            if (!cursor.moveToFirst())
                return -1;

            status = cursor.getInt(0);

        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return status;
    }

    /**
     * @return the attraction id of the accommodation of the current day of the main trip, or -1 if there is none or in case
     * of error
     */
    public final int getCurrentAccommodationId() {
        Cursor cursor = null;
        int accomId;
        try {
            // The joins go trip, then visit, then period type, then attraction. Only the
            // accommodation visit on the trip's current day number is matched. The order string
            // carries "limit 1", so at most one row comes back.
            cursor = this.database.queryGuarded("ztrip",
                                            " left join zvisit on ztrip.z_pk=zvisit.ztrip" +
                                                " left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype" +
                                                " left join zattraction on zvisit.zattraction=zattraction.z_pk ",
                                            new String[]{"ZATTRACTION.Z_PK as _id"},
                                            " ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1 and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER",
                                            new String[]{},
                                            "zvisit.zdaynumber limit 1");

            if (cursor == null)
                return -1;
            if (!cursor.moveToNext())
                return -1;

            // "_id" is the alias given to ZATTRACTION.Z_PK in the projection.
            accomId = cursor.getInt(cursor.getColumnIndex("_id"));

        } catch (Throwable t) {
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return accomId;
    }

    /**
     * Deletes every visit whose attraction is inactive, then renumbers all trips, but only if
     * something was deleted. Returns false only on an exception.
     */
    private boolean deactivateUnbookedVisits() {
        Cursor cursor = null;
        boolean hasChanges = false;
        try {
            cursor = this.database.queryGuarded("ZVisit", "left join zattraction on zattraction.z_pk=zvisit.zattraction", new String[]{"zattraction.z_pk"}, "zattraction.ZISACTIVE=0", new String[]{}, null);

            while (cursor != null && cursor.moveToNext()) {
                // Each row deletes all visits for that attraction, so later rows for the same
                // attraction find nothing left to delete.
                this.database.delete("ZVisit", "zattraction=" + cursor.getInt(0));

                hasChanges = true;
            }


            if (hasChanges)
                reorderAllTrips();

        } catch (Throwable t) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;


    }

    /**
     * Renumbers visits for period types 0 and 1 of every trip. The result is the AND of all calls.
     * The && means period 1 is skipped for a trip whose period 0 reorder fails.
     */
    public final boolean reorderAllTrips() {
        Cursor c = null;
        boolean rslt = true;
        try {
            c = this.database.queryWithArgs("ZTRIP", new String[]{"z_pk"}, null, null, null);

            while (c != null && c.moveToNext()) {
                int id = c.getInt(0);
                rslt &= reorderVisits(0, id) && reorderVisits(1, id);
            }
            if (c != null) {
                c.close();
            }
        } catch (Throwable t) {
            if (c != null)
                c.close();
        }


        return rslt;
    }

    /**
     * For each day that has visits of this period type, renumbers every visit of that day and trip
     * from 1 upward, in current zorderinperiod order. The inner query does not filter on period
     * type, so it covers all visits of the day.
     */
    private boolean reorderVisits(int periodType, int tripId) {
        boolean rstl = false;

        if (tripId < 0 || periodType < 0)
            return false;

        // The outer cursor has one row per visit, not per day. A day with three visits is
        // therefore renumbered three times, each time with the same result 1, 2, 3.
        Cursor cursor = this.database.querySorted("ZVisit",
                                                  new String[]{"zdaynumber"},
                                                  "zperiodType=" + periodType + " and ztrip=" + tripId,
                                                  "zdaynumber asc, zorderinperiod asc");
        try {
            while (cursor != null && cursor.moveToNext()) {
                Cursor q = null;

                try {
                    int day = cursor.getInt(0);
                    q = this.queryOrdered("ZVisit",
                                          new String[]{"z_pk"},
                                          "zdaynumber=" + day + " and ztrip=" + tripId,
                                          "zorderinperiod asc");
                    int cpt = 1;
                    while (q != null && q.moveToNext()) {
                        // The values must be cleared on each pass. The shared field also holds
                        // timestamps from stampModified.
                        clearValues();
                        this.values.put("zorderinperiod", cpt);
                        stampModified(true, this.values);
                        this.updateRows("ZVisit", "z_pk=?", this.values, new String[]{q.getString(0)});


                        cpt++;
                    }


                    // The main trip is touched once per day that had rows to renumber. It is not
                    // touched when the day is empty.
                    if (q != null && q.getCount() > 0) {

                        this.touchMainTrip();
                    }
                } catch (Exception e) {

                } finally {
                    if (q != null) {
                        q.close();
                    }
                }
            }

            rstl = true;
        } catch (Throwable e) {
            rstl = false;
        } finally {
            if (cursor != null)
                cursor.close();
            this.clearValues();
        }

        return rstl;

    }


    /**
     * No whereArgs are passed, so whereClause must already contain literal values.
     */
    public final Cursor queryOrdered(final String table, final String[] columns, final String whereClause, final String orderBy) {
        return this.database.queryWithArgs(table, columns, whereClause, null, orderBy);
    }

    /**
     * The current time is shifted by AppUtils.shiftTimeZone before being written. update selects
     * which timestamp columns putTimestamps sets.
     */
    private static void stampModified(final boolean update, final ContentValues values) {
        final long currentTime = System.currentTimeMillis();

        putTimestamps(update, values, AppUtils.shiftTimeZone(currentTime, false));
    }

    public final int updateRows(final String table, final String where, final ContentValues values, final String[] whereArgs) {
        return this.database.updateWithArgs(table, where, values, whereArgs);
    }

    /**
     * This is an upsert on ZPOIVISIT keyed by attraction and trip. It returns false on any
     * exception.
     */
    public final boolean saveVisit(boolean visited, int attractionId, int tripId) {
        boolean isVisited = true;

        clearValues();
        try {
            values.put("zattraction", attractionId);
            values.put("zvisited", visited ? "1" : "0");
            values.put("ztrip", tripId);

            // hasVisit is checked first, so the timestamps are stamped as an update or as a
            // creation to match the path taken.
            final boolean update = this.hasVisit(attractionId, tripId);
            stampModified(update, values);


            if (update) {
                isVisited = this.database.update("ZPOIVISIT",
                                                 "zattraction=" + attractionId + " and ztrip=" + tripId,
                                                 values) > 0;


                // If the row matched by hasVisit is gone by the time of the update, a new row is
                // inserted instead.
                if (!isVisited)
                    isVisited = this.database.insert("ZPOIVISIT", values) > 0;
            } else
                isVisited = this.database.insert("ZPOIVISIT", values) > 0;

        } catch (Throwable e) {
            return false;
        } finally {
            clearValues();
        }

        return isVisited;
    }

    private boolean hasVisit(int attractionId, int tripId) {
        boolean has = false;

        // This early return needs both ids to be below -1. If either id is -1 or higher, the query
        // still runs.
        if (attractionId < -1 && tripId < -1)
            return false;

        Cursor cursor = null;

        try {


            cursor = this.database.queryFirst("ZPOIVISIT",
                                              new String[]{"z_pk"},
                                              "zattraction=? and ztrip=?", new String[]{String.valueOf(attractionId), String.valueOf(tripId)}

            );


            has = cursor != null && cursor.moveToFirst();
        } catch (Throwable t) {
            has = false;
        } finally {
            if (cursor != null) {


                cursor.close();
            }
        }


        return has;


    }

    /**
     * True when a visited=1 record exists for this attraction in any active trip. The main trip is
     * sorted first, and only one row is read.
     */
    public final boolean isVisitedInActiveTrip(int idAttraction) {


        if (idAttraction < -1)
            return false;

        boolean visited;

        Cursor cursor = null;

        try {


            cursor = this.database.queryGuarded("ZPOIVISIT",
                                                "left join ztrip on ztrip.z_pk=ZPOIVISIT.ztrip",
                                                new String[]{"ZPOIVISIT.z_pk"},
                                                "ztrip.ZISACTIVE=1 and zattraction=" + idAttraction + " and ZPOIVISIT.zvisited=1",
                                                new String[]{},
                                                "  ztrip.zismain desc  limit 1 "
            );

            visited = cursor != null && cursor.moveToFirst();
        } catch (Throwable t) {
            visited = false;
        } finally {
            if (cursor != null) {


                cursor.close();
            }
        }


        return visited;


    }

    /**
     * Looks up by Z_PK when idLookup is set. Otherwise it matches ZIMAGEFILENAME with LIKE, so %
     * or _ in uri act as wildcards. The newest ZCREATEDAT wins. Returns null on no row or on
     * error.
     */
    public final PoiUpload getPicture(String uri, int id, boolean idLookup) {
        Cursor cursor = null;
        PoiUpload pic = null;
        try {
            cursor = this.database.queryWithArgs("ZPICTURE", new String[]{
                                                     "Z_PK",
                                                     "ZPOSITION",
                                                     "ZATTRACTION",
                                                     "ZUPDATEDAT",
                                                     "ZLONGITUDE",
                                                     "ZLATITUDE",
                                                     "ZIMAGEUPDATEDAT",
                                                     "ZCREATEDAT",
                                                     "ZURI",
                                                     "ZIMAGEFILENAME",
                                                     "ZBASENAME",
                                                     "ZCOPYRIGHTOWNER",
                                                     "ZCOPYRIGHT",
                                                     "ZCAPTION",
                                                     "ZDATE",
                                                     "ZTRIP",
                                                     "ZALREADYSUGGESTED",
                                                     "ZSHOULDSHARE",
                                                     "ZISSUGGEST",
                                                     "ZIDSHARE",
                                                     "ZSHOULDSHAREONFACEBOOK",
                                                     "ZIDMTRIP"
                                                 }, idLookup ? "Z_PK =" + id : "ZIMAGEFILENAME like ?",
                                                 idLookup ? null : new String[]{String.valueOf(uri)},
                                                 "ZCREATEDAT desc "
            );
            if (cursor == null) {

                return null;
            }
            if (!cursor.moveToFirst())
                return null;


            pic = new PoiUpload();
            pic.id = cursor.getInt(cursor.getColumnIndex("Z_PK"));
            pic.idMTrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            pic.orderInAttraction = cursor.getInt(cursor.getColumnIndex("ZPOSITION"));
            pic.fileName = cursor.getString(cursor.getColumnIndex("ZIMAGEFILENAME"));
            pic.longitude = cursor.getDouble(cursor.getColumnIndex("ZLONGITUDE"));
            pic.latitude = cursor.getDouble(cursor.getColumnIndex("ZLATITUDE"));
            // createdAt is read from ZIMAGEUPDATEDAT, not ZCREATEDAT. This mirrors savePicture,
            // which writes createdAt into zimageupdatedat.
            pic.createdAt = cursor.getDouble(cursor.getColumnIndex("ZIMAGEUPDATEDAT"));
            pic.setTimeMillis(cursor.getLong(cursor.getColumnIndex("ZDATE")));
            pic.idAttraction = cursor.getInt(cursor.getColumnIndex("ZATTRACTION"));
            pic.legend = cursor.getString(cursor.getColumnIndex("ZCAPTION"));
            pic.copyright = cursor.getString(cursor.getColumnIndex("ZCOPYRIGHT"));
            pic.idTrip = cursor.getInt(cursor.getColumnIndex("ZTRIP"));
            pic.alreadySuggested = cursor.getInt(cursor.getColumnIndex("ZALREADYSUGGESTED")) == 1;
            pic.shouldShare = cursor.getInt(cursor.getColumnIndex("ZSHOULDSHARE")) == 1;
            pic.isSuggest = cursor.getInt(cursor.getColumnIndex("ZISSUGGEST")) == 1;
            pic.idShare = cursor.getInt(cursor.getColumnIndex("ZIDSHARE"));
            pic.shouldShareOnFacebook = cursor.getInt(cursor.getColumnIndex("ZSHOULDSHAREONFACEBOOK")) == 1;

        } catch (Throwable t) {

            pic = null;
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }


        return pic;


    }

    /**
     * Sets each attraction's zpicture to the file name of its lowest-position picture. The outer
     * WHERE limits this to attractions that have at least one picture.
     */
    public final boolean refreshRepresentativePictures() {
        return existsForSql("UPDATE zattraction SET zpicture =(SELECT zpicture.zimagefilename FROM zpicture WHERE   zattraction.z_pk=zpicture.zattraction  order by zpicture.zposition asc limit 1) WHERE " +
                                    "zattraction.z_pk = (SELECT zpicture.zattraction FROM zpicture" +
                                    " WHERE zattraction.z_pk=zpicture.zattraction order by zpicture.zposition asc)");
    }


    /**
     * Returns {attraction picture file name, that picture's zidmtrip as text, another attraction's
     * picture}. The third value comes from the row at the TripSettings offset among the other
     * attractions that have a picture. A missing zidmtrip reads as "0".
     */
    public final String[] getPictureInfoAnyLanguage(int attractionId) {
        Cursor cursor = null;
        String[] info = null;
        try {
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).getLimitOffset() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   where zattraction.z_pk=" + attractionId);

            if (cursor == null)
                return null;
            if (!cursor.moveToFirst())
                return null;

            info = new String[]{cursor.getString(0), cursor.getInt(1) + "", cursor.getString(2)};


        } catch (Throwable t) {
            info = null;
        } finally {
            if (cursor != null) {


                cursor.close();
            }
        }


        return info;
    }

    /**
     * Picture of the attraction in the current language; falls back to the default language, then English, then any
     * language.
     */
    public final String[] getPictureInfoForLanguage(int attractionId) {
        String[] info = null;
        Cursor cursor = null;
        try {
            // this.language is concatenated into the SQL as a quoted literal. A quote inside it
            // would break the query, and the exception would then fall through to the
            // default-language lookup.
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).getLimitOffset() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   where zattraction.z_pk=" + attractionId + " and zpicture.zlanguage='" + this.language + "'");

            // A null cursor, an empty result and an exception all move on to the next fallback.
            // The chain ends at getPictureInfoAnyLanguage, which returns null when it has nothing.
            if (cursor == null) {


                return getPictureInfoDefaultLanguage(attractionId);
            }

            if (!cursor.moveToFirst())
                return getPictureInfoDefaultLanguage(attractionId);

            info = new String[]{cursor.getString(0), cursor.getInt(1) + "", cursor.getString(2)};


        } catch (Throwable t) {
            info = getPictureInfoDefaultLanguage(attractionId);
        } finally {
            if (cursor != null) {


                cursor.close();
            }
        }


        return info;
    }

    private String[] getPictureInfoDefaultLanguage(int attractionId) {
        Cursor cursor = null;
        String[] info = null;
        try {
            // The default language is the row in zlanguage flagged ZDEFAULTLANGUAGE=1, matched by
            // its zcode.
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).getLimitOffset() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   left join zlanguage on zlanguage.zcode=zpicture.zlanguage where  zlanguage.ZDEFAULTLANGUAGE=1 and zattraction.z_pk=" + attractionId);

            if (cursor == null) {


                return getPictureInfoEnglish(attractionId);
            }

            if (!cursor.moveToFirst())
                return getPictureInfoEnglish(attractionId);

            info = new String[]{cursor.getString(0), cursor.getInt(1) + "", cursor.getString(2)};


        } catch (Throwable t) {
            info = getPictureInfoEnglish(attractionId);
        } finally {
            if (cursor != null) {


                cursor.close();
            }
        }


        return info;
    }

    private String[] getPictureInfoEnglish(int attractionId) {
        Cursor cursor = null;
        String[] info = null;
        try {
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).getLimitOffset() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   where zattraction.z_pk=" + attractionId + " and zpicture.zlanguage='en'");

            if (cursor == null) {


                return getPictureInfoAnyLanguage(attractionId);
            }

            if (!cursor.moveToFirst())
                return getPictureInfoAnyLanguage(attractionId);

            info = new String[]{cursor.getString(0), cursor.getInt(1) + "", cursor.getString(2)};


        } catch (Throwable t) {

            info = getPictureInfoAnyLanguage(attractionId);

        } finally {
            if (cursor != null) {


                cursor.close();
            }
        }


        return info;
    }

    /**
     * forceInsert first removes every picture with the same file name and then always inserts,
     * whatever the update flag says. A suggested picture also sets the picture-suggested
     * preference, but only on the insert path.
     */
    public final boolean savePicture(PoiUpload pic, boolean update, boolean idLookup, boolean forceInsert) {

        boolean update_ = false;
        try {


            clearValues();

            if (forceInsert)
                removePicture(pic.fileName);
            // Every column is written on each save, so a field left null on pic overwrites the
            // stored value.
            this.values.put("zposition", pic.orderInAttraction);
            this.values.put("zidmtrip", pic.idMTrip);
            this.values.put("zattraction", pic.idAttraction);
            this.values.put("zupdatedat", Long.valueOf(pic.syncedAt));
            this.values.put("zlongitude", pic.longitude);
            this.values.put("zlatitude", pic.latitude);
            this.values.put("zimageupdatedat", pic.createdAt);
            this.values.put("zdate", Long.valueOf(pic.getTimeMillis()));
            this.values.put("zuri", pic.localPath);


            this.values.put("zimagefilename", pic.fileName);
            this.values.put("zbasename", pic.baseName);
            this.values.put("zcopyrightowner", pic.copyrightOwner);
            this.values.put("zcopyright", pic.copyright);
            this.values.put("ztrip", pic.idTrip);
            this.values.put("zalreadySuggested", pic.alreadySuggested);
            this.values.put("zshouldShare", pic.shouldShare);
            this.values.put("ZISSUGGEST", pic.isSuggest);
            this.values.put("ZSHOULDSHAREONFACEBOOK", pic.shouldShareOnFacebook);
            this.values.put("ZCAPTION", pic.legend);
            stampModified(update, this.values);

            if (update && !forceInsert) {
                if (idLookup)
                    update_ = database.updateWithArgs("ZPICTURE", "Z_PK=?", this.values, new String[]{pic.id + ""}) > 0;
                else
                    update_ = database.updateWithArgs("ZPICTURE", "ZPICTURE.ZIMAGEFILENAME LIKE ?", this.values, new String[]{String.valueOf(pic.fileName)}) > 0;

                // nothing updated: insert the picture instead
                if (!update_)
                    update_ = database.insert("ZPICTURE", this.values) > 0;
            } else {


                if (pic.isSuggest)
                    AppPreferences.setPictureSuggested(this.context, true);
                update_ = database.insert("ZPICTURE", this.values) > 0;
            }

            // Only pictures tied to a trip (idTrip > 0) mark the main trip as changed. Exceptions
            // are swallowed, and false is returned.
            if (update_ && pic.idTrip > 0)
                this.touchMainTrip();

        } catch (Throwable t) {

        } finally {
            clearValues();
        }


        return update_;
    }

    public final Cursor getNotesToShare(int tripId) {

        // Selects notes that are either never shared and flagged to share, or shared but modified
        // after zsharedAt. Notes with no trip are included.
        return this.database.queryDistinctGuarded("znote", "left join zattraction  on znote.zattraction=zattraction.z_pk", TripQueryColumns.NOTE_PROJECTION,
                                                  "(znote.ztrip is null or znote.ztrip=" + tripId + ") and " +
                                                      "(((znote.zidShare is null or znote.zidshare=0) AND znote.zshouldShare = 1) OR (znote.zidShare >0 AND znote.zupdatedAt>0 AND znote.zupdatedAt > znote.zsharedAt)) ",
                                                  null, "znote.z_pk");
    }

    public final Cursor getVisitsToShare(int tripId) {

        // Same rule as the notes, but for visits: a visit not yet shared qualifies when
        // zvisited=1.
        return this.database.queryGuarded("ZPOIVISIT", "left join zattraction on zattraction.z_pk=ZPOIVISIT.zattraction", TripQueryColumns.POI_VISIT_PROJECTION,

                                          "(ZPOIVISIT.ztrip is null or  ZPOIVISIT.ztrip=" + tripId + ") and " +
                                          "(((ZPOIVISIT.ZIDSHARE is null or ZPOIVISIT.zidshare=0) AND ZPOIVISIT.zvisited=1) OR (ZPOIVISIT.zidShare >0 AND ZPOIVISIT.zupdatedAt >0 AND ZPOIVISIT.zupdatedAt > ZPOIVISIT.zsharedAt))",
                                          null,
                                          "ZPOIVISIT.z_pk");
    }

    public final Cursor getMainTripVisits() {
        Cursor cursor = null;
        try {
            // Only active, non-hidden attractions of the main trip are returned. A null hidden
            // flag counts as visible. Returns null if the query throws.
            cursor = this.database.queryGuarded("ZVISIT", "left join ZTRIP on ztrip.z_pk=zvisit.ztrip" +
                                                " left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk" +
                                                " left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY",
                                                TripQueryColumns.VISIT_DISTANCE_PROJECTION,
                                                "ztrip.zismain=1 and ZATTRACTION.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)",
                                                null, "ZVISIT_ZPERIODTYPE"
            );

        } catch (Throwable t) {

        }
        return cursor;
    }

    public final Cursor getDeletedObjects() {
        return this.database.queryWithArgs("ZDELETEDOBJECTS", TripQueryColumns.DELETED_OBJECTS_PROJECTION,
                                    null, null,
                                    "z_pk"
        );
    }

    public final Cursor getFavoriteAttractions() {
        return this.database.queryWithArgs("ZATTRACTION", TripQueryColumns.ATTRACTION_SHARE_PROJECTION,
                                    "zfavorite=1", null, null
        );
    }


}
