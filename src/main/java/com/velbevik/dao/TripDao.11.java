package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.Place;
import com.velbevik.model.Trip;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;
import java.util.ArrayList;
import java.util.HashMap;

public class TripDao {
    protected ContentValues       values             = new ContentValues();

    protected DatabaseAccess      database;
    protected String              language;


    boolean busy= false;




    private HashMap<String, String> metroLineCache;
    public Context context;



    public final boolean setCurrentDay(int day,int selectTripId, int updateShare) {
        clearValues();
        boolean result = true;
        try {
            values.put("ZCURRENTDAYNUMBER", day);
            // The trip is looked up by Z_PK first, then by ZIDSHARE. If neither matches, a new
            // ZTRIP row is inserted that holds only this column.
            if (tripExistsById(selectTripId)) {
                // update returns the number of rows changed, so zero counts as a failure just like
                // an exception.
                if (database.update("ZTRIP", "Z_PK=" +selectTripId  , values) <= 0) {
                    result = false;
                }
            } else if (tripExistsByShareId(updateShare)) {
                if (database.update("ZTRIP", "ZIDSHARE=" + updateShare, values) <= 0) {
                    result = false;
                }
            } else {
                if (database.insert("ZTRIP", values) <= 0) {
                    result = false;
                }
            }
            // a failure while updating the cached trip does not change the result
            try {
                // The in-memory trip is changed only after the database write. Errors here are
                // swallowed so they cannot turn a successful write into false.
                Trip trip = TripSettings.forDao(this).getTrip();
                if (trip != null) {
                    trip.dayNumber = day;
                }
            } catch (Throwable ignored) {
            }
        } catch (Throwable e) {
            result = false;
        } finally {
            clearValues();
        }
        return result;
    }
 public final boolean setCurrentDayAndPeriod(int day, int period, int selectTripId, int updateShare) {
    clearValues();
    boolean result = true;
    try {
        values.put("ZCURRENTDAYNUMBER", day);
        values.put("ZCURRENTPERIOD", period);
        if (tripExistsById(selectTripId)) {
            if (database.update("ZTRIP", "Z_PK=" +selectTripId, values) <= 0) {
                result = false;
            }
        } else if (tripExistsByShareId(updateShare)) {
            if (database.update("ZTRIP", "ZIDSHARE=" + updateShare, values) <= 0) {
                result = false;
            }
        } else {
            if (database.insert("ZTRIP", values) <= 0) {
                result = false;
            }
        }
        try {
            // Two separate lookups of the cached trip. If the first throws, dayNumber is left
            // unchanged too.
            TripSettings.forDao(this).getTrip().firstDay = period;
            TripSettings.forDao(this).getTrip().dayNumber = day;
        } catch (Throwable ignored) {
        }
    } catch (Throwable e) {
        result = false;
    } finally {
        clearValues();
    }
    return result;
}



    public final boolean setShouldShare(boolean shouldShare, int selectTripId, int updateShare) {
    clearValues();
    boolean result = true;
    try {
        values.put("ZSHOULDSHARE", shouldShare ? 1 : 0);
        if (tripExistsById(selectTripId)) {
            if (database.update("ZTRIP", "Z_PK=" +selectTripId, values) <= 0) {
                result = false;
            }
        } else if (tripExistsByShareId(updateShare)) {
            if (database.update("ZTRIP", "ZIDSHARE=" + updateShare, values) <= 0) {
                result = false;
            }
        } else {
            if (database.insert("ZTRIP", values) <= 0) {
                result = false;
            }
        }
        try {
            TripSettings.forDao(this).getTrip().notifyOnStart = shouldShare;
        } catch (Throwable ignored) {
        }
    } catch (Throwable e) {
        result = false;
    } finally {
        clearValues();
    }
    return result;
}

    public final boolean setCurrentPeriod(int period,int selectTripId, int updateShare) {
        boolean result = false;
        // A period of zero or less returns false without touching the database or the cached trip.
        if (period > 0) {
            clearValues();
            result = true;
            try {
                values.put("ZCURRENTPERIOD", period);
                if (tripExistsById(selectTripId)) {
                    if (database.update("ZTRIP", "Z_PK=" +selectTripId , values) <= 0) {
                        result = false;
                    }
                } else if (tripExistsByShareId(updateShare)) {
                    if (database.update("ZTRIP", "ZIDSHARE=" + updateShare, values) <= 0) {
                        result = false;
                    }
                } else {
                    if (database.insert("ZTRIP", values) <= 0) {
                        result = false;
                    }
                }
                try {
                    TripSettings.forDao(this).getTrip().firstDay = period;
                } catch (Throwable ignored) {
                }
            } catch (Throwable e) {
                result = false;
            } finally {
                clearValues();
            }
        }
        return result;
    }

    public final boolean saveTripInfo(Place place) {
           boolean created=false;
         clearValues();
        // Place fields map to ZTRIPINFO columns under different names. For example, place.name
        // goes to ZLANGUAGE and place.street goes to ZNAME.
        try {
            values.put("ZDESC", place.city);
            values.put("ZLANGUAGE", place.name);
            values.put("ZNAME", place.street);
            values.put("ZIDSHARE", place .id);
            values.put("ZTHEME", place.phone);
            values.put("ZTRIP", place.type);
          
           // A row counts as existing only when both ZIDSHARE and ZLANGUAGE match. A row with the
           // same share id but another language leads to an insert rather than an update.
           if (hasTripInfo(place.id, place.name)) {
                if (database.update("ZTRIPINFO", "ZIDSHARE=" + place.id,  values) > 0) {
                    created = true;
                }
            } else {
                if (database.insert("ZTRIPINFO",  values) > 0) {
                    created = true;
                }
            }

        } catch (Throwable et) {
            // Any failure returns false. The finally block still clears the shared values.
            return false;
        } finally {
            clearValues();
        }
        return created;
    }


    /**
     * True only when a ZTRIPINFO row matches both the share id and the language. A failed query
     * also gives false.
     */
    private boolean hasTripInfo(int idShare, String description) {
        boolean result = false;
        // A share id of zero or less, or a null or empty language, returns false without a query.
        if (idShare > 0 && description != null && description.length() > 0) {
            result = true;
            Cursor cursor = null;
            try {
                cursor = database.queryFirst("ZTRIPINFO", new String[] { "Z_PK" }, "ZIDSHARE=" + idShare + " and zlanguage = ? ", new String[] { description });
                if (cursor == null || cursor.getCount() <= 0) result = false;
            } catch (Throwable e) {
                result = false;
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }



    /**
     * Returns false when no ZVISIT row has this Z_PK, because an update of zero rows counts as
     * failure.
     */
    public final boolean setVisitPeriodType(int visitId, int type) {
         clearValues();
        boolean result = true;
         try {
             values.put("ZPERIODTYPE", type);
             if (database.update("ZVISIT", "Z_PK=" + visitId, values) <= 0) result = false;
         } catch (Throwable e) {
            result = false;
        } finally {
             clearValues();
        }
        return result;
    }



    public final boolean setVisitDayNumber(int idVisit, int dayNumberFinal) {
         clearValues();
        boolean result = true;
         try {
             values.put("ZDAYNUMBER", dayNumberFinal);
             if (database.update("ZVISIT", "Z_PK=" + idVisit, values) <= 0) result = false;
         } catch (Throwable t) {
             result = false;
        } finally {
             clearValues();
        }
        return result;
    }





    public final Cursor loadReviews(int idArticle, String currentLang, Context context) {
        Cursor result = null;
        try {
            // ZLANGUAGE equal to currentLang yields 0 and every other language yields NULL.
            // Sorting that descending lists current-language reviews first, then the rest, each
            // group newest first by zupdatedat. Reviews whose name equals the localized "me"
            // string are left out.
            result = database.queryWithArgs("ZREVIEW", new String[] { "ZREVIEW.Z_PK as _id ", "ZREVIEW.ZNAME as ZREVIEW_ZNAME", "ZREVIEW.ZIDMTRIP as ZREVIEW_ZIDMTRIP", "ZREVIEW.ZTEXT as ZREVIEW_ZTEXT", "ZREVIEW.ZIDSHARE as ZIDSHARE", "ZREVIEW.ZCREATEDAT as ZCREATEDAT" },
                    "ZREVIEW.zattraction=" + idArticle + " and ZREVIEW.zname!='" + context.getString(R.string.me) + "' order by   ( CASE ZREVIEW.ZLANGUAGE WHEN '" + currentLang + "'  THEN 0 END ) desc ,ZREVIEW.zupdatedat desc", new String[] {}, null);
        } catch (Throwable t) {
        }
        // Null when the query throws, so callers must handle a missing cursor.
        return result;
    }

    /**
     * Reads the current profile, changes one field and writes the whole profile back.
     */
    public final boolean saveFromName(String text) {
        EncryptedPrefs profile =getAppSettings();
        profile.host=text;
        return save(profile);
    }


    /**
     * Always reports true, whatever saveProfile does.
     */
    public final boolean save(EncryptedPrefs profile) {
        AppPreferences.getInstance(context).saveProfile(profile,context);
        return true;
    }


    public final boolean saveFromText(String text) {
        EncryptedPrefs profile =getAppSettings();
        profile.setAvatarUrl(text,context);
        return save(profile);
    }

    /**
     * Closes the database and nulls the context, values and cache. This object must not be used
     * afterwards, since every method would hit a null field.
     */
    public final void release() {
        if (metroLineCache != null) {
            metroLineCache.clear();
            metroLineCache = null;
        }

       context=null;
        if (database != null) database.close();
        database = null;
        language = null;
        if (values != null) values.clear();
        values = null;
    }

    public final boolean hasVisit(int idArticle, int dayNumber, int periodType, int selectTripId) {
        boolean result = false;
        // Any negative argument returns false with no query. Otherwise a visit must match the
        // article, day, period and trip together.
        if (selectTripId >= 0 && idArticle >= 0 && dayNumber >= 0 && periodType >= 0) {
            Cursor cursor = null;
            result = true;
             try {
                  cursor = database.queryFirst("zvisit", new String[]{"Z_PK"}, "zattraction=" + idArticle + " and zdaynumber="+dayNumber+ " and zperiodType="+periodType
                            + " and ztrip="+selectTripId, (String[]) null);
                  if (cursor == null || cursor.getCount() <= 0) result = false;
            } catch (Throwable t) {
                result = false;
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }



    public final boolean hasActiveVisit(int idArticle) {
        boolean result = false;
        if (idArticle >= 0) {
             Cursor cursor = null;
            try {
                // The join ties each visit to its trip only when the visit sits on that trip's
                // current day and period. Filtering on ZTRIP.zisactive in the where clause drops
                // visits with no matching trip, so the left join acts as an inner join. Template
                // trips count only when showTemplates is set.
                cursor = database.queryGuarded("zvisit", "left join ztrip on (ztrip.z_pk=zvisit.ztrip and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD)", new String[] { "zvisit.Z_PK" }, " ZTRIP.zisactive=1"+(!TripSettings.forDao(this).showTemplates?" and ZTRIP.ZISTEMPLATE!=1 ":"") +" and zvisit.zattraction=" + idArticle ,new String[]{},null);
                if (cursor != null && cursor.getCount() > 0) result = true;
            } catch (Throwable e) {
                result = false;
            } finally {
                if (cursor != null) cursor.close();
             }
        }
        return result;
    }



    /**
     * Query errors are swallowed and read as "no visit".
     */
    private boolean hasAnyVisit(int attraction) {
        boolean result = false;
        if (attraction >= 0) {
            Cursor cursor = null;
            try {
                cursor = database.queryFirst("zvisit", new String[] { "Z_PK" }, "zattraction=" + attraction, (String[]) null);
                if (cursor != null && cursor.getCount() > 0) result = true;
            } catch (Throwable e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;



    }

    public final String getPictureCredits(String fileName) {
        StringBuffer result = new StringBuffer ();
        Cursor cursor = null;
        try {
            // LIKE with the file name as the argument, so any % or _ in the name acts as a
            // wildcard.
            cursor = database.queryFirst("zpicture", new String[] { "zcopyrightowner", "zcopyright", "zuri" }, "zimagefilename like ?", new String[] { fileName });
            // No matching picture gives an empty string rather than null.
            if (cursor == null || !cursor.moveToFirst()) return result.toString();
            String copyright = cursor.getString(1);
            if (copyright == null || (copyright != null && copyright.length() <= 0)) return "";
            result.append(copyright.replace("_", " ")).append("\n");
            result.append(cursor.getString(0)).append(" ");
            String url = cursor.getString(2);
            // Only the first matching host is named, checked in this order. Any other URL adds no
            // host.
            if (url.toLowerCase().contains("wikipedia")) result.append("wikipedia.org ");
            else if (url.toLowerCase().contains("wikimedia")) result.append("wikimedia.org ");
            else if (url.toLowerCase().contains("flickr")) result.append("flickr.com ");
            
            
            result.append(AppUtils.joinList(getSourceTypeNames(fileName)));
            return result.toString();
        } catch (Throwable e) {
        } finally {
            if (cursor != null) cursor.close();
         }
        return result.toString();
    }



    private ArrayList<String> getSourceTypeNames(String fileName) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = null;
        // A blank file name returns null rather than an empty list.
        if (StringUtils.isBlank(fileName)) return null;
        try {
           cursor = database.rawQueryGuarded("select distinct(ZSOURCETYPE.ZNAME) from zsource left join ZSOURCETYPE on " +
                   "zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk left join zpicture on zpicture.zsource=zsource.z_pk where zpicture.zimagefilename='" + fileName + "'");
           while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
             
            
        } catch (Throwable exp) {
        } finally {
            if (cursor != null) cursor.close();
         }
        return result;
    }

    public final int getPictureId(String fileName) {
        // -1 means the name was blank, no picture matched, or the query failed.
        int result = -1;
        Cursor cursor = null;
        try {
            if (StringUtils.isBlank(fileName)) return result;
            cursor = database.queryFirst("ZPICTURE", new String[] { "Z_PK" }, "ZIMAGEFILENAME LIKE ? ", new String[] { fileName });
            // queryFirst's cursor is read at its current position without moveToFirst.
            if (cursor != null && cursor.getCount() > 0) result = cursor.getInt(0);
        } catch (Throwable e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public final boolean reorderVisits(int dayNumber, int periodType, int selectTripId) {
        boolean result = false;
         Cursor visits = null;
        try {
            clearValues();
            // Reads the visits of one trip, day and period in their current order.
            visits = database.queryWithArgs("ZVISIT", new String[] { "z_pk", "zorderinperiod" }, "zperiodType="+periodType+" and zdayNumber="+dayNumber + " and ztrip=" + selectTripId  , (String[]) null, "zorderinperiod");
            if (visits != null) {
                int order = 0;
                visits.moveToPosition(-1);
                long currentDate = AppUtils.shiftTimeZone(System.currentTimeMillis(), false);
                while (visits.moveToNext()) {
                    // Every visit moves one slot later: orders 0,1,2 become 1,2,3. The relative
                    // order is kept and one slot opens before the first visit.
                    order = visits.getInt(1) + 1;
                    values.put("zorderinperiod", order);
                    // Only ZUPDATEDAT is stamped, using the time from AppUtils.shiftTimeZone,
                    // which is read once so all rows get the same value.
                    putTimestamps(true, values, currentDate);
                    database.update("zvisit", "z_pk=" + visits.getInt(0), values);
                    // Cleared on each pass so no column from one row is carried into the next
                    // update.
                    values.clear();
                }
            }
        } catch (Throwable e) {
        } finally {
            clearValues();
            if (visits != null) visits.close();
        }
        return result;
    }

    private static void putTimestamps(boolean isUpdate, ContentValues values2, long currentTime) {
        if (isUpdate) values2.put("ZUPDATEDAT", currentTime);
        else {
            values2.put("ZCREATEDAT", currentTime);
            values2.put("ZUPDATEDAT", currentTime);
        }
    }

    public final boolean hasCategoryArticles() {
        boolean result = false;
        // Category ZIDMTRIP value used here and in hasDefaultLanguageArticles, which hard-codes
        // the same 22 in its query.
        int idArticleCategory = 22;
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("ZARTICLECATEGORY", "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle =zarticle.z_pk", new String[] { "ZDESCRIPTION.Z_PK " },
                    " ZARTICLECATEGORY.ZIDMTRIP="+idArticleCategory+" and ZDESCRIPTION.ZTEXTHTML is not null  AND  ZDESCRIPTION.ZLANGUAGE like '" + language + "'", null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
            if (cursor != null && cursor.getCount() > 0) result = true;
        } catch (Throwable t) {
            result = false;
        } finally {
            if (cursor != null) cursor.close();
         }
        // fall back to the default language
        if (!result) result = hasDefaultLanguageArticles(idArticleCategory);
        return result;
    }

    /**
     * Same check as hasCategoryArticles, but the language comes from ZLANGUAGE rows flagged
     * ZDEFAULTLANGUAGE=1 instead of the current language.
     */
    private boolean hasDefaultLanguageArticles(int idArticleCategory) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("ZARTICLECATEGORY", "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory left join ZDESCRIPTION on ZDESCRIPTION.zarticle =zarticle.z_pk left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ",
                    new String[] { "ZDESCRIPTION.Z_PK " },
                    "zlanguage.ZDEFAULTLANGUAGE=1 and ZARTICLECATEGORY.ZIDMTRIP=22" + " and ZDESCRIPTION.ZTEXTHTML is not null ",
                            null, "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
             if (cursor != null && cursor.getCount() > 0) result = true;
        } catch (Throwable t) {
            result = false;
        } finally {
            if (cursor != null) cursor.close();
         }
        return result;
    }

    public final boolean hasArticleDescription(int idArticle) {
        Cursor wikiCursor = null;
        boolean result = false;
         try {
            wikiCursor = database.rawQueryGuarded("SELECT count(ZDESCRIPTION.z_pk) from ZDESCRIPTION   where zarticle=" + idArticle
                    + " AND (ZLANGUAGE like '" + language + "') and (ZTEXTHTML is not null and ZTEXTHTML  not like '' and ZTEXTHTML  not like 'null')    limit 1 ");
            if (wikiCursor != null && wikiCursor.moveToFirst()) {
                if (wikiCursor.getInt(0) > 0) result = true;
            }
        } catch (Throwable et) {
        } finally {
            if (wikiCursor != null) wikiCursor.close();
         }
        // fall back to the default language
        if (!result) result = hasDefaultDescription(idArticle);
        return result;
    }

    /**
     * idsList is placed directly inside IN ( ), so it must be a comma-separated list of ids such
     * as "3,7".
     */
    public final boolean hasSubArticles(String idsList) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("ZSUBARTICLE", "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"
                    + "    left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK", new String[] { "count(ZARTICLE.Z_PK)" }, "  ZSUBARTICLE.ZPARENT"
                    + " in ( " + idsList + ")  and ZARTICLECATEGORYTRANSLATION.zlanguage like '" + language + "' and ZDESCRIPTION.ZLANGUAGE like '" + language + "' and (ZDESCRIPTION.ZTEXTHTML"
                    + " is not null or ZDESCRIPTION.ZSUBJECT is not null) ", null, "ZARTICLE.ZPOSITION asc ");
             if (cursor != null && cursor.moveToFirst()) {                 
                int count = cursor.getInt(0);
                if (count > 0) result = true;
            }
        } catch (Throwable t) {
        } finally {
             if (cursor != null) cursor.close();
         }
        // When no localized sub-article is found, hasArticlesUnder decides the result.
        if (!result) result = hasArticlesUnder(idsList);

        return result;
    }

    /**
     * Same check as hasArticleDescription, limited to languages flagged ZDEFAULTLANGUAGE=1.
     */
    private boolean hasDefaultDescription(int idArticle) {
        boolean result = false;
        Cursor wikiCursor = null;
         try {
            wikiCursor = database.rawQueryGuarded("SELECT count(ZDESCRIPTION.z_pk) from ZDESCRIPTION left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE"
                    + "   where zlanguage.ZDEFAULTLANGUAGE=1 and  ZDESCRIPTION.zarticle=" + idArticle
                    + "  and (ZDESCRIPTION.ZTEXTHTML is not null and ZDESCRIPTION.ZTEXTHTML  not like '' and ZDESCRIPTION.ZTEXTHTML  not like 'null')    limit 1 ");
            if (wikiCursor != null && wikiCursor.moveToFirst()) {
                if (wikiCursor.getInt(0) > 0) result = true;
            }
        } catch (Throwable et) {
        } finally {
            if (wikiCursor != null) wikiCursor.close();
         }
        return result;
    }

}
