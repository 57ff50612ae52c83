package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.TextUtil;
import com.velbevik.util.TripHelper;
import com.velbevik.model.PoiDetails;
import com.velbevik.model.Tally;
import com.velbevik.model.Trip;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.RatingPayload;
import com.velbevik.model.PoiJsonBuilder;
import java.util.ArrayList;

/**
 * Data access object for trips and their related POIs.
 */
public class TripDao {

    /**
     * Context passed to AppPreferences when reading the user profile; it must be set before
     * getAppSettings or getReviews is called.
     */
    public Context ctx;
    /** Database access layer used for all reads and writes. */
    protected DatabaseAccess db;
    /** Reused content-values holder for insert/update operations. */
    protected ContentValues values = new ContentValues();
    boolean isUpdatingDb = false;

    public final boolean hasUnsuggestedAttractions(String productSku) {
        boolean hasUnsuggestedAttractions;
        Cursor cursor = null;
        try {
            // Finds attractions in this product's cities that are not the "City Center" entry,
            // have not been suggested, have no zidmtrip id, and are not private. A null flag
            // counts the same as 0.
            cursor = db.queryJoin("ZATTRACTION", "left join zsubject on zattraction.zsubject=zsubject.z_pk LEFT JOIN ZCATEGORY ON ZCATEGORY.z_pk=zattraction.ZCATEGORY left join zcity on zcity.z_pk=zattraction.zcity", new String[]{"distinct(ZATTRACTION.Z_PK) as _id"}, "zcity.zproductsku = " + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)", null, null);
            // True only when at least one row exists. A null cursor or any failure reports false.
            hasUnsuggestedAttractions = cursor == null || cursor.getCount() <= 0 ? false : true;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            hasUnsuggestedAttractions = false;
        }
        return hasUnsuggestedAttractions;
    }

    public final boolean markAttractionAndPictureSuggested(int attractionId, String imageFileName) {
        boolean z = false;
        clearValues();
        try {
            // The flag is written as the string "1", while other marks in this class use Integer
            // 1.
            values.put("zalreadysuggested", "1");
            // The picture rows are updated by filename before the attraction. The result reflects
            // only the attraction update, so a picture match alone still returns false.
            db.updateWithArgs("zpicture", "zimagefilename like ?", values, new String[]{String.valueOf(imageFileName)});
            if (db.update("zattraction", "z_pk=" + attractionId, values) > 0) {
                z = true;
            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return z;
    }

    public final boolean clearPoiCorrections() {
        // A null where clause deletes every pending correction.
        return db.delete("ZSUGGESTPOICORRECTION", null);
    }

    public final ArrayList<PoiDetails> getPoiCorrections() {
        Cursor cursor = null;
        ArrayList<PoiDetails> arrayList = new ArrayList<>();
        try {
            cursor = db.queryWithArgs("ZSUGGESTPOICORRECTION", new String[]{"zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip"}, null, null, null);
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                PoiDetails poiDetails = new PoiDetails();
                poiDetails.pricingInfos = AppUtils.orDefault(cursor.getString(0), "");
                poiDetails.contactInfos = AppUtils.orDefault(cursor.getString(1), "");
                poiDetails.transportInfos = AppUtils.orDefault(cursor.getString(2), "");
                poiDetails.poiIphoneId = AppUtils.orDefault(cursor.getString(3), "");
                poiDetails.openingHours = AppUtils.orDefault(cursor.getString(4), "");
                // getInt on a NULL zidmtrip yields 0.
                poiDetails.mtripId = cursor.getInt(5);
                arrayList.add(poiDetails);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public final boolean hasPoiCorrections() {
        boolean moveToFirst;
        Cursor query = null;
        try {
            query = db.queryWithArgs("ZSUGGESTPOICORRECTION", new String[]{"zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip"}, null, null, null);
            // Reports whether any pending correction row exists, without reading its contents.
            moveToFirst = query != null && query.getCount() > 0;
            if (query != null) {
                query.close();
            }
        } catch (Throwable th) {
            if (query != null) {
                query.close();
            }
            moveToFirst = false;
        }
        return moveToFirst;
    }

    public final ArrayList<Tally> getSuggestablePictures() {
        Cursor cursor = null;
        ArrayList<Tally> arrayList = new ArrayList<>();
        try {
            // The inner join condition zattraction.zidmtrip>0 drops pictures whose attraction row
            // is missing, which makes the left join act as an inner join.
            cursor = db.queryJoin("zpicture", "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction ", new String[]{"zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME", "zpicture.z_pk"}, " (zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                Tally tally = new Tally();
                tally.mtripId = cursor.getInt(0);
                tally.imageFileName = cursor.getString(1);
                tally.pictureId = cursor.getInt(2);
                arrayList.add(tally);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public final boolean hasSuggestablePictures() {
        Cursor cursor = null;
        boolean z = false;
        try {
            cursor = db.queryJoin("zpicture", "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction", new String[]{"zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME", "zpicture.z_pk"}, "(zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
            z = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return z;
    }

    public final boolean markPictureSuggested(int pictureId) {
        try {
            clearValues();
            values.put("ZALREADYSUGGESTED", (Integer) 1);
            return db.updateWithArgs("zpicture", "z_pk=?", values, new String[]{String.valueOf(pictureId)}) > 0;
        } catch (Throwable th) {
            return false;
        } finally {
            clearValues();
        }
    }

    public final ArrayList<RatingPayload> getUserRatings(String productSku) {
        Cursor cursor = null;
        ArrayList<RatingPayload> arrayList = new ArrayList<>();
        try {
            cursor = db.queryJoin("ZUSERRATING", "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZUSERRATING.zrating", "ZATTRACTION.zidmtrip"}, "zcity.zproductsku =" + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0", null, null);
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                RatingPayload uploadPayload = new RatingPayload();
                uploadPayload.rating = cursor.getFloat(0);
                uploadPayload.mtripId = cursor.getInt(1);
                arrayList.add(uploadPayload);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public final boolean hasUserRatings(String productSku) {
        Cursor cursor = null;
        boolean z = false;
        try {
            // "limit 1" is appended to the where text. It works only because the helper places it
            // last in the statement. It keeps getCount cheap for this existence check.
            cursor = db.queryJoin("ZUSERRATING", "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZUSERRATING.zrating", "ZATTRACTION.zidmtrip"}, "zcity.zproductsku =" + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0 limit 1", null, null);
            z = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return z;
    }

    public final boolean markUserRatingsSuggested(String productSku) {
        try {
            clearValues();
            values.put("ZALREADYSUGGESTED", (Integer) 1);
            // Marks every unsent rating for attractions in this product's cities. The subquery
            // selects with the same joins and sku filter that getUserRatings uses.
            return db.updateWithArgs("ZUSERRATING", "(ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZUSERRATING.ZATTRACTION in (select zattraction.z_pk from ZUSERRATING left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk where zcity.zproductsku =?)", values, new String[]{String.valueOf(productSku)}) > 0;
        } catch (Throwable th) {
            return false;
        } finally {
            clearValues();
        }
    }

    public final ArrayList<PoiJsonBuilder> getReviews(String productSku) {
        Cursor cursor = null;
        ArrayList<PoiJsonBuilder> arrayList = new ArrayList<>();
        try {
            cursor = db.queryJoin("ZREVIEW", "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZREVIEW.ztext", "ZREVIEW.zname", "ZATTRACTION.zidmtrip"}, " zcity.zproductsku = " + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0", null, null);
            // The profile is read once before the loop. If it is null, the first row throws and
            // the catch returns an empty list.
            EncryptedPrefs profile = getAppSettings();
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                PoiJsonBuilder poiJsonBuilder = new PoiJsonBuilder();
                poiJsonBuilder.text = cursor.getString(0);
                // The author comes from the local profile, not from ZREVIEW.zname, so every review
                // in the list carries the current user's name.
                poiJsonBuilder.authorName = profile.userName;
                poiJsonBuilder.mtripId = cursor.getInt(2);
                arrayList.add(poiJsonBuilder);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public final EncryptedPrefs getAppSettings() {
        return AppPreferences.getInstance(ctx).getProfile(ctx);
    }

    public final boolean hasReviews(String productSku) {
        Cursor cursor = null;
        boolean z = false;
        try {
            // Same filter as getReviews, with "limit 1" appended to the where text, so that only
            // existence is tested.
            cursor = db.queryJoin("ZREVIEW", "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZREVIEW.ztext", "ZREVIEW.zname", "ZATTRACTION.zidmtrip"}, " zcity.zproductsku = " + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0 limit 1", null, null);
            z = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return z;
    }

    public final boolean markReviewsSuggested(String productSku) {
        boolean z = false;
        try {
            clearValues();
            values.put("zalreadysuggested", "1");
            // The filter matches getReviews and hasReviews, so the rows marked here are exactly
            // the rows those methods returned.
            if (db.updateWithArgs("ZREVIEW", "(zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and  zreview.ZATTRACTION in (SELECT zattraction.Z_PK FROM ZREVIEW left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk WHERE zattraction.ZIDMTRIP>0 and zcity.zproductsku =?)", values, new String[]{String.valueOf(productSku)}) > 0) {
                z = true;
            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return z;
    }

    public final String getSubjectName(int attractionId) {
        Cursor cursor = null;
        String str = "";
        try {
            cursor = db.queryJoin("zattraction", "left join zsubject on zsubject.z_pk=zattraction.zsubject", new String[]{"zsubject.ZNAME"}, " zattraction.z_pk=" + attractionId, null, null);
            // Returns "" when the attraction has no row. It may return null when the row exists
            // but has no subject.
            if (!(cursor == null || !cursor.moveToFirst() || cursor == null)) {
                str = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    public final String getAttractionName(int attractionId) {
        Cursor cursor = null;
        String str = "";
        try {
            cursor = db.queryFirst("zattraction", new String[]{"zattraction.ZNAME"}, " zattraction.z_pk=" + attractionId, (String[]) null);
            if (!(cursor == null || !cursor.moveToFirst() || cursor == null)) {
                str = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    public final boolean saveTranslation(int attractionId, String name, String language) {
        boolean z = false;
        clearValues();
        try {
            values.put("zattraction", Integer.valueOf(attractionId));
            values.put("zlanguage", language);
            values.put("ZNAME", name);
            // This is an upsert keyed on attraction plus language. The language is matched with
            // LIKE, so '%' or '_' in it act as wildcards.
            if (hasTranslation(attractionId, language)) {
                if (db.updateWithArgs("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attractionId + " and ZTRANSLATION.zlanguage like ?", values, new String[]{String.valueOf(language)}) > 0) {
                    z = true;
                }
            } else if (db.insert("ZTRANSLATION", values) > 0) {
                z = true;
            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return z;
    }

    private boolean hasTranslation(int attractionId, String language) {
        Cursor cursor = null;
        boolean z = false;
        try {
            cursor = db.queryFirst("ZTRANSLATION", new String[]{"z_pk"}, "ZTRANSLATION.zlanguage like ? and zattraction=" + attractionId, new String[]{String.valueOf(language)});
            z = cursor != null && cursor.moveToFirst();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return z;
    }

    /**
     * Returns the next ZPOSITION for pictures sharing this filename. For example, if the highest
     * existing position is 4, it returns 5.
     */
    public final int getNextPicturePosition(String imageFileName) {
        int position = 0;
        Cursor cursor = null;
        int lastPosition;
        // An empty filename always starts at position 0 without querying.
        if (TextUtil.isEmpty(imageFileName)) {
            position = 0;
        } else {
            try {
                // The filename is escaped as a literal but matched with LIKE, so '%' and '_' still
                // act as wildcards.
                cursor = db.queryWithArgs("zpicture", new String[]{"ZPOSITION"}, "zimagefilename like " + DatabaseUtils.sqlEscapeString(imageFileName), null, "ZPOSITION desc");
                if (cursor != null && cursor.moveToFirst()) {
                    lastPosition = cursor.getInt(0);
                    // A negative stored maximum leaves the position at 0 instead of continuing
                    // below zero.
                    if (lastPosition >= 0) {
                        position = lastPosition + 1;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return position;
    }

    public final Trip loadActiveTrip(boolean excludeTemplates) {
        new TripHelper();
        Trip trip = new Trip();
        Cursor cursor = null;
        try {
            // Among active trips the main one sorts first, and the limit keeps only one row. The
            // limit is placed in the order-by argument so it ends up at the tail of the generated
            // statement.
            cursor = db.queryWithArgs("ZTRIP", TripQueryColumns.TRIP_PROJECTION, " ZTRIP.zisactive=1" + (excludeTemplates ? " and ZTRIP.ZISTEMPLATE!=1 " : ""), null, "  ztrip.zismain desc  limit 1 ");
            if (cursor != null && cursor.moveToFirst()) {
                trip.tripId = cursor.getInt(cursor.getColumnIndex("Z_PK"));
                trip.dayNumber = cursor.getInt(cursor.getColumnIndex("ZCURRENTDAYNUMBER"));
                trip.currentPeriod = cursor.getInt(cursor.getColumnIndex("ZCURRENTPERIOD"));
                trip.setEndMillis(cursor.getLong(cursor.getColumnIndex("ZENDDATE")));
                trip.setStartMillis(cursor.getLong(cursor.getColumnIndex("ZSTARTDATE")));
                trip.isTemplate = cursor.getInt(cursor.getColumnIndex("ZISTEMPLATE")) == 1;
                // This path returns early, so the cursor must be closed here rather than after the
                // block.
                if (cursor != null) {
                    cursor.close();
                }
                return trip;
            }
            // When no active trip matches, a new main, active trip is created and saved, so
            // callers always receive a Trip. If anything throws along the way, the returned Trip
            // has only its defaults.
            trip.tripId = getNextTripId();
            trip.isMain = true;
            trip.isActive = true;
            saveTrip(trip, true);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trip;
    }

    public final Trip loadTripByShareId(int shareId) {
        Trip trip = new Trip();
        Cursor cursor = null;
        try {
            cursor = db.queryWithArgs("ZTRIP", TripQueryColumns.TRIP_PROJECTION, "ztrip.zidshare=" + shareId, null, null);
            // If no trip has this share id, an empty Trip is returned rather than null.
            if (!(cursor == null || !cursor.moveToFirst() || cursor == null)) {
                readTrip(trip, cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trip;
    }

    /**
     * Загружает основные характеристики поездки из Cursor.
     */
    private static void readTrip(Trip t, Cursor c) {
        t.tripId = c.getInt(c.getColumnIndex("Z_PK"));
        t.dayNumber = c.getInt(c.getColumnIndex("ZCURRENTDAYNUMBER"));
        t.currentPeriod = c.getInt(c.getColumnIndex("ZCURRENTPERIOD"));
        t.duration = c.getLong(c.getColumnIndex("ZDURATION"));
        t.isPublic = c.getInt(c.getColumnIndex("ZSHOULDPUBLISH")) == 1;
        t.shouldShare = c.getInt(c.getColumnIndex("ZSHOULDSHARE")) == 1;
        t.shareIncludeNotes = c.getInt(c.getColumnIndex("ZSHAREINCLUDENOTES")) == 1;
        t.shareIncludePictures = c.getInt(c.getColumnIndex("ZSHAREINCLUDEPICTURES")) == 1;
        t.isMain = c.getInt(c.getColumnIndex("ZISMAIN")) == 1;
        t.isActive = c.getInt(c.getColumnIndex("ZISACTIVE")) == 1;
        t.isTemplate = c.getInt(c.getColumnIndex("ZISTEMPLATE")) == 1;
        t.webPage = c.getString(c.getColumnIndex("ZWEBPAGE"));
        // Both the shared time and the last-shared time start from the same stored ZSHAREDAT
        // value.
        t.sharedAt = t.lastSharedAt = c.getLong(c.getColumnIndex("ZSHAREDAT"));
        t.lastModified = c.getLong(c.getColumnIndex("ZUPDATEDAT"));
        t.uuid = c.getString(c.getColumnIndex("ZIDLOCAL"));
        t.shareId = c.getInt(c.getColumnIndex("ZIDSHARE"));
        t.setEndMillis(c.getLong(c.getColumnIndex("ZENDDATE")));
        t.setStartMillis(c.getLong(c.getColumnIndex("ZSTARTDATE")));
        // The creation time is stored shifted, and this call shifts it back when reading.
        t.creationTime = AppUtils.shiftTimeZone(c.getLong(c.getColumnIndex("ZCREATEDAT")), true);
        t.title = c.getString(c.getColumnIndex("ZNAME"));
    }

    public final boolean saveTripName(String name, int tripId, int shareId) {
        boolean z = false;
        clearValues();
        try {
            values.put("ZNAME", name);
            // Resolution order: match by Z_PK first, then by ZIDSHARE, and insert a new row only
            // when neither id matches. Ids of zero or less never match.
            if (tripExistsById(tripId)) {
                if (db.update("ZTRIP", "Z_PK=" + tripId, values) > 0) {
                    z = true;
                }
            } else if (tripExistsByShareId(shareId)) {
                if (db.update("ZTRIP", "ZIDSHARE=" + shareId, values) > 0) {
                    z = true;
                }
            } else if (db.insert("ZTRIP", values) > 0) {
                z = true;
            }
            // The cached current trip's title is updated even when no row was written. If that
            // call throws, the catch leaves z as it was, so the result still reflects the database
            // write.
            TripSettings.from(this).getCurrentTrip().title = name;
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return z;
    }

    private boolean tripExistsById(int tripId) {
        boolean z = false;
        // Ids of zero or less count as "not existing", so no query is made for them.
        if (tripId > 0) {
            Cursor cursor = null;
            try {
                cursor = db.queryFirst("ZTRIP", new String[]{"Z_PK"}, "Z_PK=?", new String[]{String.valueOf(tripId)});
                z = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return z;
    }

    private boolean tripExistsByShareId(int shareId) {
        boolean z = false;
        // A share id of zero or less means the trip was never shared, so no lookup is done.
        if (shareId > 0) {
            Cursor cursor = null;
            try {
                cursor = db.queryFirst("ZTRIP", new String[]{"Z_PK"}, "ZIDSHARE=?", new String[]{String.valueOf(shareId)});
                z = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return z;
    }

}
