package com.velbevik.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.Strings;
import com.velbevik.view.StreetSearchCallback;

public class TripDao {

    protected DatabaseAccess database;

    boolean busy = false;

    protected ContentValues values = new ContentValues();

    public Context context;
    protected String language;


    /**
     * Returns null if the query throws. The group-by and order-by are appended to the selection,
     * so no separate order-by is passed.
     */
    public final Cursor queryVisitsByDayAndPeriod(int dayNumber, int periodType) {
        Cursor cursor = null;
        try {
            // The translation join keeps only rows in the DAO's current language. Without a match
            // the attraction still appears, with null translation columns.
            String tables = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
                    + "left join zattraction on zattraction.z_pk=zvisit.zattraction "
                    + "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                    + categoryTranslationJoin() + " "
                    + buildCityJoin() + " "
                    + "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
                    + " and ZTRANSLATION.zlanguage like '" + language + "' "
                    + " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk "
                    + "left outer join ZDESCRIPTION on ZDESCRIPTION.ZATTRACTION=zattraction.z_pk "
                    + " left outer join ZCATEGORY on ZCATEGORY.Z_PK=ZATTRACTION.ZCATEGORY ";
            // Only attractions of the main trip that are active and not hidden are listed. A null
            // ZHIDDEN counts as visible.
            String selection = "ztrip.zismain=1"
                    + " and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and ZVISIT.ZDAYNUMBER=" + dayNumber + " and ZVISIT.zperiodType=" + periodType +
                    "  group by _id ORDER BY ZVISIT.ZORDERINPERIOD ";
            cursor = database.queryGuarded("ZVISIT", tables, Projections.ATTRACTION_FULL_PROJECTION, selection, new String[0], null);

        } catch (Throwable ignored) {
        }
        return cursor;

    }


    /**
     * Orders by period position first and then by order within the period, so a day reads in
     * period sequence. Returns null if the query throws.
     */
    public final Cursor queryVisitsByDay(int dayNumber) {
        Cursor cursor = null;
        try {
            String tables = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
            + "left join ZPERIODTYPE on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE "
                    + "left join zattraction on zattraction.z_pk=zvisit.zattraction "
                    + "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                    + categoryTranslationJoin() + " "
                    + buildCityJoin() + " "
                    + "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
                    + " and ZTRANSLATION.zlanguage like '" + language + "' "


                    + "left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk "
                    + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";
            // The leading " and " relies on this fragment being appended after the base selection.
            String dayNumberRestriction = " and ZVISIT.ZDAYNUMBER=" + dayNumber ;


            String selection = "ztrip.zismain=1"
                    + " and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " + dayNumberRestriction;
            String visitsOrderBy = " group by _id ORDER BY ZPERIODTYPE.ZPOSITION asc,  ZVISIT.ZORDERINPERIOD ";

            cursor = database.queryGuarded("ZVISIT", tables, Projections.ATTRACTION_VISIT_PROJECTION, selection + visitsOrderBy, new String[0], null);

        } catch (Throwable ignored) {
        }
        return cursor;

    }


    /**
     * restrictClause is a comma-separated list of attraction primary keys to leave out, inserted
     * as written. Null or empty means nothing is excluded. Only visits on the trip's current day
     * are returned.
     */
    public final Cursor queryVisitsExcluding(String restrictClause) {
        Cursor cursor = null;
        try {
            String tables = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
                    + "left join zattraction on zattraction.z_pk=zvisit.zattraction "
                    + "left join zsubject on zattraction.zsubject=zsubject.z_pk "
                    + categoryTranslationJoin() + " "
                    + "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
                    + " and ZTRANSLATION.zlanguage like '" + language + "' "
                    + "left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip "
                    + "left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk "
                    + " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

            // The exclusion has to come first because it ends with " and ", which joins it to the
            // main filter.
            String selection = (Strings.isEmpty(restrictClause) ? ""
                    : (" zattraction.z_pk not in (" + restrictClause + ") and ")) +
                    " ztrip.zismain=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and ZVISIT.ZDAYNUMBER=ztrip.ZCURRENTDAYNUMBER ";

            String visitsOrderBy = "zperiodtype.zposition,ZVISIT.ZORDERINPERIOD";

            // Here the ordering goes through the order-by argument and not the selection, unlike
            // the other visit queries.
            cursor = database.queryGuarded("ZVISIT", tables + buildCityJoin(), Projections.ATTRACTION_VISIT_PROJECTION, selection, new String[0], visitsOrderBy);

        } catch (Throwable ignored) {
        }
        return cursor;
    }


    /**
     * The result reflects only the ZATTRACTION update. The per-trip favorite row is written
     * afterwards, and its outcome does not change the return value.
     */
    public final boolean setFavorite(boolean isFavorite, int attractionId) {

        boolean success = false;
        clearValues();
        int favorite = 0;
        if (isFavorite) {
            favorite = 1;
        } else {
            favorite = 0;
        }

        try {
            values.put("zfavorite", favorite);
            String whereClause = "z_pk=" + attractionId;
            success = database.update("Zattraction", whereClause, values) > 0;
            // Links the favorite to the current trip. If any step throws, the false default is
            // kept.
            saveFavoriteLink(isFavorite, attractionId, getCurrentTrip().id);
        } catch (Throwable ignored) {

        } finally {
            clearValues();
        }


        return success;
    }


    /**
     * Keeps one ZPOIFAVORITE row per attraction and trip. An existing row is updated, and if that
     * touches nothing a new row is inserted. With no existing row, a row is inserted directly.
     */
    private boolean saveFavoriteLink(boolean isFavorite, int attractionId, int idTrip) {
        boolean success = true;
        clearValues();
        try {
            values.put("zattraction", attractionId);
            values.put("zfavorite", isFavorite);
            values.put("ztrip", idTrip);
            boolean isPoiFavorite = isFavorite(attractionId, idTrip);

            // Receives whether the row already exists, so it can stamp an update and an insert
            // differently.
            stampModified(isPoiFavorite, values);
            if (isPoiFavorite) {
                String whereClause = "zattraction=" + attractionId + " and ztrip=" + idTrip;
                success = database.update("ZPOIFAVORITE", whereClause, values) > 0;
                if (!success) {
                    if (database.insert("ZPOIFAVORITE", values) > 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                }
            } else {


                if (database.insert("ZPOIFAVORITE", values) > 0) {
                    success = true;
                } else {
                    success = false;
                }
            }
        } catch (Throwable ignored) {
            success = false;
        } finally {
            clearValues();
        }
        return success;
    }


    /**
     * True when any ZPOIFAVORITE row exists for the pair, whatever its zfavorite value. Query
     * errors give false.
     */
    private boolean isFavorite(int attractionId, int idTrip) {
        boolean response = false;
        Cursor cursor = null;

        // Skips the query only when both ids are below -1. A single negative id is still looked
        // up.
        if (attractionId < -1 && idTrip < -1) {
            return response;
        }

        try {
            cursor = database.queryFirst("ZPOIFAVORITE", new String[]{"z_pk"}, "zattraction=? and ztrip=?", new String[]{String.valueOf(attractionId), String.valueOf(idTrip)});

            if (cursor != null && cursor.moveToFirst()) {
                response = true;
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return response;
    }

    /**
     * ZUSEDINTRIP stays 1 while the attraction still has any visit, even when inTrip is false.
     */
    private boolean updateAttractionUsage(boolean inTrip, int attractionId, boolean manualFlag) {
        boolean success = false;
        clearValues();
        try {
            boolean usageFlag = inTrip || hasVisits(attractionId);
            values.put("ZUSEDINTRIP", usageFlag ? 1 : 0);
            if (manualFlag) {
                // Stored as the string "1", unlike the integer flag above.
                values.put("ZMANUALLYDELETEDFROMTRIP", "1");
            }
            String whereClause = "Z_PK=" + attractionId;
            success = database.update("ZATTRACTION", whereClause, values) > 0;
            // Once the attraction leaves the trip, all its remaining visits are deleted as well.
            if (!inTrip) {
                hasVisitsForAttraction(attractionId);
            }
        } catch (Throwable ignored) {
        } finally {
            clearValues();
        }
        return success;
    }

    // Deletes every visit of the attraction.
    private boolean hasVisitsForAttraction(int attractionId) {
        boolean success = false;
        try {
            success = database.delete("zvisit", "zattraction=" + attractionId);
            if (success) {
                touchMainTrip();
            }
        } catch (Throwable ignored) {
        }
        return success;
    }

    // Deletes every visit of the trip.
    public final boolean hasVisitsInTrip(int tripId) {
        boolean success = false;
        try {
            success = database.delete("zvisit", "ztrip=" + tripId);
            if (success) {
                touchMainTrip();
            }
        } catch (Throwable ignored) {
        }
        return success;
    }

    /**
     * True when the raw query returns at least one row. False on an empty result, a null cursor or
     * an exception.
     */
    private boolean queryVisitsFor(String sql) {
        Cursor cursor = null;
        boolean response = false;
        try {
            cursor = database.rawQueryGuarded(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    response = true;
                } else {
                    response = false;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return response;
    }

    // Deletes the visits of one period of a day.
    private boolean hasVisitOnDay(int dayNumber, int periodType, int idTrip) {
        boolean success = false;
        try {
            String whereClause = " zperiodType=" + periodType + " and zdaynumber=" + dayNumber + " and ztrip=" + idTrip;
            success = database.delete("zvisit", whereClause);
            touchMainTrip();
        } catch (Throwable ignored) {
        }
        return success;
    }


    /**
     * Deletes the matching visit, then checks for any other visit of the attraction in any trip.
     * With updUser set and none left, the attraction is marked as no longer used. Returns only
     * whether the delete succeeded.
     */
    public final boolean removeVisit(int attractionId, int dayNumber, int periodType, boolean updUser, boolean manual,
                                     int idTrip, boolean refreshTrip, StreetSearchCallback beatListener) {
        Cursor cursor = null;
        boolean removed = false;

        try {
            String ordinaryDelete = "zattraction=" + attractionId + " and zperiodType=" + periodType + " and zdaynumber=" + dayNumber + " and ztrip=" + idTrip;
            removed = database.delete("zvisit", ordinaryDelete);
            // The check uses the attraction alone, so visits in other trips or days keep it
            // counted as used.
            cursor = database.queryFirst("zvisit",
                    new String[]{"z_pk"},
                    "zattraction=?",
                    new String[]{String.valueOf(attractionId)});
            if (updUser && cursor.getCount() <= 0) {
                updateAttractionUsage(false, attractionId, manual);
            }

            if (refreshTrip) {
                touchMainTrip();
            }

            // The listener receives the category name, the "delete_from_itinerary" event and the
            // title. When no title is available, it gets the mtrip id or an empty string.
            if (beatListener != null) {
                PointOfInterest poi = loadAttractionDetails(attractionId);
                beatListener.isValidPlace(getCategoryName(poi.categoryDbId), "delete_from_itinerary", poi != null ?
                        poi.title : (attractionId >= 0 ? ("" + getIdMtripFromTable(attractionId, "zattraction")) : ""));
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return removed;
    }

    /**
     * Starts as true and becomes false only when no row matches or the query throws.
     */
    public final boolean isVisitPlanned(int attractionId, int day, int periodType, int idtrip) {
        boolean response = true;
        Cursor cursor = null;

        try {
            cursor = database.queryFirst("zvisit",
                    new String[]{"z_pk"},
                    "zattraction=? and zdayNumber=? and zperiodType=? and ztrip=?",
                    new String[]{String.valueOf(attractionId), String.valueOf(day), String.valueOf(periodType), String.valueOf(idtrip)});
            if (cursor == null || cursor.getCount() <= 0) {
                response = false;
            }

        } catch (Throwable ignored) {
            response = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return response;
    }


    /**
     * attractionIds is a comma-separated list of zidmtrip values, not primary keys, inserted as
     * written. The join likewise matches zvisit.ZATTRACTION against zidmtrip.
     */
    public final boolean hasVisitsForAttractions(String attractionIds) {
        Cursor cursor = null;
        boolean response;
        try {
            String tables = "left join ZATTRACTION on zvisit.ZATTRACTION=zattraction.zidmtrip";

            cursor = database.queryGuarded("zvisit", tables,
                    new String[]{"zvisit.z_pk"},
                    "zattraction.zidmtrip in (" + attractionIds + ")", new String[0], null);

            if (cursor != null && cursor.getCount() > 0) {
                response = true;
            } else {
                response = false;
            }
        } catch (Throwable ex) {
            response = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return response;
    }


    /**
     * Keeps one rating row per attraction. An existing row is updated, and if that touches nothing
     * a new row is inserted. A new row resets ZALREADYSUGGESTED to false.
     */
    public final boolean rateAttraction(int attractionId, float rating, Activity beatListener) {
        boolean success = true;
        boolean updated = false;

        try {
            clearValues();
            values.put("ZRATING", rating);
            values.put("zattraction", attractionId);
            // Stored in seconds, for example 1700000000123 ms becomes 1700000000.
            values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
            values.put("ZALREADYSUGGESTED", false);
            if (hasRating(attractionId)) {
                String whereClause = "zattraction=" + attractionId;
                int rowsUpdated = database.update("ZUSERRATING", whereClause, values);
                updated = rowsUpdated > 0;

                if (updated) {
                    success = true;
                } else {
                    long rowId = database.insert("ZUSERRATING", values);
                    if (rowId <= 0) {
                        success = false;
                    } else {
                        success = true;
                    }

                }

            } else {
                long rowId = database.insert("ZUSERRATING", values);
                if (rowId <= 0) {
                    success = false;
                } else {
                    success = true;
                }

                // Only a newly created rating triggers a sync.
                if (beatListener != null && success) {
                    try {
                        // A failure to start the sync does not change the result.
                        com.velbevik.dao.services.AutoSyncLauncher.startAutoSync(beatListener, 1);
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
            success = false;
        } finally {
            clearValues();
        }

        return success;


    }


    private boolean hasRating(int attractionId) {

        Cursor cursor = null;
        boolean response = false;

        try {
            cursor = database.queryFirst("zuserrating", new String[]{"z_pk"}, "zattraction=?", new String[]{String.valueOf(attractionId)});


            if (cursor != null && cursor.moveToFirst()) {
                response = true;
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return response;
    }

    // Falls back to the default language, then English, then any language.
    public final String findExternalLink(int attractionId, String language) {

        Cursor cursor = null;

        try {
            String tables = "left join zsource on zsource.z_pk=zdescription.zsource "
                    + "left join zsourcetype on zsourcetype.z_pk=zsource.zsourcetype "
                    + "left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk ";
            String selection = "ZDESCRIPTION.zattraction=? AND ZDESCRIPTION.ZLANGUAGE=?";


            cursor = database.queryGuarded("zdescription", tables,
                    new String[]{"ZDESCRIPTION.ZEXTERNALLINK", "zancillary.zaffiliate_id"},
                    selection, new String[]{String.valueOf(attractionId), language}, null);
            if (cursor != null) {


                // A null link or affiliate id throws here, and the catch moves on to the next
                // fallback.
                if (cursor.moveToNext()) {

                    String external = cursor.getString(0);

                    external = external.replace("---affiliate_id---", cursor.getString(1));

                    if (Strings.isNotEmpty(external)) {
                        return external;
                    }


                }
            }
        } catch (Throwable ignored) {
            return findExternalLinkDefaultLanguage(attractionId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return findExternalLinkDefaultLanguage(attractionId);
    }

    /**
     * The default language is whichever ZLANGUAGE row has ZDEFAULTLANGUAGE=1.
     */
    private String findExternalLinkDefaultLanguage(int attractionId) {
        Cursor cursor = null;

        try {
            String query = " select ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id "
                    + "from zdescription "
                    + "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE "
                    + " left join zsource on zsource.z_pk=zdescription.zsource "
                    + "left join zsourcetype on zsourcetype.z_pk=zsource.zsourcetype "
                    + "left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk "
                    + "where zlanguage.ZDEFAULTLANGUAGE=1 and ZDESCRIPTION.zattraction=" + attractionId;



            cursor = database.rawQueryGuarded(query);
            if (cursor != null) {

                if (cursor.moveToNext()) {
                    String external = cursor.getString(0).replace("---affiliate_id---", cursor.getString(1));
                    if (Strings.isNotEmpty(external)) {
                        return external;
                    }
                }
            }
        } catch (Throwable ignored) {
            return findExternalLinkEnglish(attractionId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return findExternalLinkEnglish(attractionId);
    }

    private String findExternalLinkEnglish(int attractionId) {
        Cursor cursor = null;

        try {
            String query = " select ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id from zdescription "

                    + " left join zsource on zsource.z_pk=zdescription.zsource "
                    + "left join zsourcetype on zsourcetype.z_pk=zsource.zsourcetype "
                    + "left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk "
                    + " where ZDESCRIPTION.zattraction=" + attractionId + " AND ZDESCRIPTION.ZLANGUAGE='en'";


            cursor = database.rawQueryGuarded(query);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String external = cursor.getString(0).replace("---affiliate_id---", cursor.getString(1));
                    if (Strings.isNotEmpty(external)) {
                        return external;
                    }
                }
            }
        } catch (Throwable ignored) {
            return findExternalLinkAnyLanguage(attractionId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return findExternalLinkAnyLanguage(attractionId);
    }

    /**
     * This is the last step of the chain. It takes the first description in whatever row order
     * SQLite returns.
     */
    private String findExternalLinkAnyLanguage(int attractionId) {
        Cursor cursor = null;

        try {
            String query = " select  ZDESCRIPTION.ZEXTERNALLINK,zancillary.zaffiliate_id "
                    + "from zdescription "
                    + " left join zsource on zsource.z_pk=zdescription.zsource "
                    + "left join zsourcetype on zsourcetype.z_pk=zsource.zsourcetype "
                    + "left join zancillary on zancillary.zsourcetype=zsourcetype.z_pk "
                    + "  where  ZDESCRIPTION.zattraction=" + attractionId;


            cursor = database.rawQueryGuarded(query);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String external = cursor.getString(0).replace("---affiliate_id---", cursor.getString(1));
                    if (Strings.isNotEmpty(external)) {
                        return external;
                    }
                }
            }
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // Booked attractions use the hotel description instead.
    public final String findDescriptionHtml(int attractionId, String language) {

        if (hasBooking(attractionId)) {
            return findHotelDescription(attractionId, language);
        } else {
            Cursor cursor = null;
            try {
                cursor = database.queryFirst("zdescription", new String[]{"ZDESCRIPTION.ZTEXTHTML"},
                        "zdescription.zattraction=? AND zdescription.ZLANGUAGE=?",
                        new String[]{String.valueOf(attractionId), language});
                if (cursor != null) {
                    // Returns the first row. The loop never runs more than once.
                    while (cursor.moveToNext()) {
                        return cursor.getString(0);

                    }
                }
            } catch (Throwable ignored) {
                return findDescriptionHtmlDefaultLanguage(attractionId);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return findDescriptionHtmlDefaultLanguage(attractionId);

        }


    }

    private String findDescriptionHtmlDefaultLanguage(int attractionId) {
        Cursor cursor = null;
        try {
            String query = " select  ZDESCRIPTION.ZTEXTHTML from zdescription left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE "
                    + " where  zlanguage.ZDEFAULTLANGUAGE=1 and  zdescription.zattraction=" + attractionId;
            cursor = database.rawQueryGuarded(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }
        } catch (Throwable ignored) {
            return findDescriptionHtmlEnglish(attractionId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return findDescriptionHtmlEnglish(attractionId);
    }

    private String findDescriptionHtmlEnglish(int attractionId) {
        Cursor cursor = null;
        try {
            String query = " select  ZDESCRIPTION.ZTEXTHTML from zdescription where zdescription.zattraction=" + attractionId
                    + " AND zdescription.ZLANGUAGE='en'";

            cursor = database.rawQueryGuarded(query);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }
        } catch (Throwable ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Attractions with ids below -1 are never looked up and count as not booked.
     */
    private boolean hasBooking(int attractionId) {
        boolean response = false;
        Cursor cursor = null;
        if (attractionId >= -1) {
            try {
                cursor = database.queryFirst("ZATTRACTION", new String[]{"ZBOOKINGID"}, "Z_PK=?", new String[]{String.valueOf(attractionId)});


                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    response = true;
                }
            } catch (Throwable ignored) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return response;
    }

    /**
     * Hotel text has its own fallback order: the requested language, then the default language,
     * then the English description.
     */
    private String findHotelDescription(int attractionId, String language) {
        Cursor cursor = null;
        try {
            String tables = "zhoteldescription";
            String whereClause = "zattraction=? AND ZLANGUAGE=?";


            cursor = database.queryFirst(tables, new String[]{"zhoteldescription.ZBODY"}, whereClause, new String[]{String.valueOf(attractionId), language});
            if (cursor == null || cursor.getCount() <= 0) return findHotelDescriptionDefaultLanguage(attractionId);
            cursor.moveToFirst();
            return cursor.getString(0);

        } catch (Throwable ignored) {
            return findHotelDescriptionDefaultLanguage(attractionId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String findHotelDescriptionDefaultLanguage(int attractionId) {
        Cursor cursor = null;
        try {
            String query = "select zhoteldescription.ZBODY from zhoteldescription "
                    + " left join ZLANGUAGE on ZLANGUAGE.zcode=zhoteldescription.ZLANGUAGE "
                    + " where zattraction=" + attractionId + " AND ZLANGUAGE.ZDEFAULTLANGUAGE=1";


            // Returns the first row. Any error or empty result goes to the English lookup.
            cursor = database.rawQueryGuarded(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
            }
        } catch (Throwable ignored) {
            return getEnglishDescription(attractionId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return getEnglishDescription(attractionId);

    }


}
