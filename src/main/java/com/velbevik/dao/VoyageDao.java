/*
 * Reads and writes the voyage tables (ZVOYAGE, ZDESTINATIONS, ZGROUPINFO, ZDESTINATIONTRANSLATION,
 * ZAIRLINECOMPANY) through the database, context, language and shared values buffer inherited from
 * TripDao. One voyage is picked as main by its zismain flag: setCurrentVoyage clears the flag on
 * every row and then sets it on rows with the chosen id, and most readers filter on zismain=1.
 * Writers fill the shared values map, update or insert after an existence check, and clear the map
 * before and after each write so no leftover entries reach the next one. Readers turn errors into
 * null, false, -1 or partial results instead of throwing. They close the cursors they open, except
 * the cursors they return, which the caller must close.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.data.DataInstaller;
import com.velbevik.model.Agency;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.MapDescriptor;
import com.velbevik.model.Trip;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.comparator.NameComparator;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class VoyageDao extends TripDao {
    /**
     * Opens the database named "main".
     */
    public VoyageDao(Context context) {
        super(context, "main");
    }

    /**
     * Opens a database chosen by name, for callers that need a store other than "main".
     */
    public VoyageDao(Context context, String databaseName) {
        super(context, databaseName);
    }

    /**
     * User name of the signed-in profile, used to fetch the voyage's guide list.
     */
    public final String getUsername() {
        return AppPreferences.getInstance(this.context).getProfile(this.context).getName(this.context);
    }

    /**
     * Password of the signed-in profile, used to fetch the voyage's guide list.
     */
    public final String getPassword() {
        return AppPreferences.getInstance(this.context).getProfile(this.context).getPassword(this.context);
    }

    /**
     * Looks up the agency record in four steps and stops at the first hit: main voyage in the
     * current language, main voyage in English, then the profile's mode used as a trip id in the
     * current language, then in English. Returns null when all four miss. Example: with no
     * ZGROUPINFO row joined to a main voyage and mode 7, the result is the first ZGROUPINFO row
     * whose zuidmtrip is 7.
     */
    public final Agency categoryTranslationJoin() {
        Agency tmp = this.getParamValue(this.language);
        if(tmp == null) {
            tmp = this.getParamValue("en");
        }

        // The profile is fetched even when one of the main-voyage lookups already succeeded, so
        // every call reads the preferences.
        com.velbevik.model.EncryptedPrefs profile = com.velbevik.util.AppPreferences.getInstance(this.context).getProfile(this.context);
        if(tmp == null) {
            // The profile's mode value is passed as the zuidmtrip key of the fallback query.
            int mode = profile.mode;
            tmp = this.findHotelDescription(mode, this.language);
            if(tmp == null) {
                tmp = this.findHotelDescription(mode, "en");
            }
        }

        return tmp;
    }

    /**
     * Returns the first ZGROUPINFO row for the given trip id whose language code matches, or whose
     * code is NULL or the literal text 'null'. No order is given, so when a language-specific row
     * and an untagged row both match, the database decides which comes first. Returns null when
     * nothing matches or the query throws.
     */
    private Agency findHotelDescription(int idMtrip, String languageCode) {
        Cursor cursor = null;
        Agency agency;
        try {
            cursor = this.database.query("ZGROUPINFO", new String[]{"z_pk", "ZNAME", "zphone", "zemail", "zwebsite", "zdescription", "zfb_page", "zpicture_big", "zpicture_big_x2", "zidshare"}, "zuidmtrip ='" + idMtrip + "' and (zlanguage_code like \'" + languageCode + "\' or zlanguage_code like \'null\' or zlanguage_code is Null)", null, null);
            if(cursor == null || !cursor.moveToFirst()) {
                agency = null;
            } else {
                // The indexes follow the projection order above, so a column added or moved in the
                // projection must be matched here.
                agency = new Agency(cursor.getInt(0));
                // Every text field defaults to "" instead of null, so callers can use the fields
                // without null checks.
                agency.name = AppUtils.orDefault(cursor.getString(1), "");
                agency.phone = AppUtils.orDefault(cursor.getString(2), "");
                agency.email = AppUtils.orDefault(cursor.getString(3), "");
                agency.website = AppUtils.orDefault(cursor.getString(4), "");
                // A blank website or email is replaced by a fixed default, so these two fields are
                // never empty on a returned Agency.
                if(StringUtils.isBlank(agency.website)) {
                    agency.website = "http://www.guide-office.example";
                }

                if(StringUtils.isBlank(agency.email)) {
                    agency.email = "info@guide-office.example";
                }

                agency.description = AppUtils.orDefault(cursor.getString(5), "");
                agency.facebookPage = AppUtils.orDefault(cursor.getString(6), "");
                agency.logoUrl = AppUtils.orDefault(cursor.getString(7), "");
                agency.logoUrlHiRes = AppUtils.orDefault(cursor.getString(8), "");
                agency.idShare = cursor.getInt(9);
            }
        }
        catch(Throwable e) {
            // On failure the cursor is closed here and null is returned, so the close after the
            // try only runs on success.
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        if(cursor != null) {
            cursor.close();
        }

        return agency;
    }

    /**
     * Makes the voyage with this zidmtrip the main one and returns true when at least one row was
     * flagged. A negative id returns false before anything changes. An id that matches no row
     * still clears the flag everywhere and returns false, which leaves no main voyage.
     */
    public final boolean setCurrentVoyage(int idMtrip) {
        boolean updated = false;
        if(idMtrip < 0) {
            return updated;
        }

        this.clearValues();
        try {
            // This must run before the put below, because it clears the shared values in its
            // finally block and would wipe a flag set earlier. Its result is ignored.
            this.getGuideCategoryCursor();
            // Only rows whose zidmtrip equals the id get the flag, so after this call at most
            // those rows are main.
            this.values.put("zismain", "1");
            if(this.database.update("ZVOYAGE", "zidmtrip=" + idMtrip, this.values) > 0) {
                updated = true;
            }
        }
        catch(Throwable e) {
            return updated;
        }
        finally {
            // The finally block empties the shared map on both the success and the failure path.
            this.clearValues();
        }

        return updated;
    }

    /**
     * Updates or inserts the ZDESTINATIONTRANSLATION row keyed by (idMtrip, language) and returns
     * true when a row was changed or added. Example: the first call for (42, "fr") inserts a row;
     * a second call for (42, "fr") updates that row's name and guide id. Returns false when no row
     * is affected or an exception is thrown.
     */
    public final boolean saveGuideTranslation(String name, int guideId, String languageCode, int idMtrip) {
        boolean saved = true;
        this.clearValues();
        try {
            this.values.put("zname", name);
            this.values.put("zguideid", Integer.valueOf(guideId));
            this.values.put("zlanguage", languageCode);
            this.values.put("zidmtrip", Integer.valueOf(idMtrip));
            // hasTripInfo also returns false when its query fails, so a failed check leads to an
            // insert instead of an update.
            if(this.hasTripInfo(idMtrip, languageCode)) {
                if(this.updateRows("ZDESTINATIONTRANSLATION", "zidmtrip=" + idMtrip + " and ZDESTINATIONTRANSLATION.zlanguage like \'" + languageCode + "\'", this.values) <= 0) {
                    saved = false;
                }
            } else if(this.insertRow("ZDESTINATIONTRANSLATION", this.values) <= 0L) {
                saved = false;
            }
        }
        catch(Throwable e) {
            this.clearValues();
            return false;
        }

        this.clearValues();
        return saved;
    }

    /**
     * Same upsert pattern as saveGuideTranslation, keyed by (destination, language) in
     * ZAIRLINECOMPANY.
     */
    public final boolean saveCheckInLink(String url, int destinationId, String languageCode) {
        boolean saved = true;
        this.clearValues();
        try {
            this.values.put("ZDESTINATIONS", Integer.valueOf(destinationId));
            this.values.put("zlanguage", languageCode);
            this.values.put("ZURL", url);
            // As with hasTripInfo, a failed existence check gives false and leads to an insert.
            if(this.hasTranslation(destinationId, languageCode)) {
                if(this.updateRows("ZAIRLINECOMPANY", "ZDESTINATIONS=" + destinationId + " and ZAIRLINECOMPANY.zlanguage like \'" + languageCode + "\'", this.values) <= 0) {
                    saved = false;
                }
            } else if(this.insertRow("ZAIRLINECOMPANY", this.values) <= 0L) {
                saved = false;
            }
        }
        catch(Throwable e) {
            this.clearValues();
            return false;
        }

        this.clearValues();
        return saved;
    }

    // Clears the main flag on every voyage.
    private boolean getGuideCategoryCursor() {
        // Returns true when at least one row changed. It returns false for an empty table or a
        // failed update.
        boolean updated = false;
        this.clearValues();
        try {
            this.values.put("zismain", "0");
            // A null where clause applies the update to every ZVOYAGE row.
            if(this.database.update("ZVOYAGE", null, this.values) > 0) {
                updated = true;
            }
        }
        catch(Throwable e) {
            return updated;
        }
        finally {
            this.clearValues();
        }
        return updated;
    }

    /**
     * Reports whether at least one ZAIRLINECOMPANY row exists for this destination and language.
     * found starts as true and drops to false for a null or empty cursor; any exception also gives
     * false.
     */
    private boolean hasTranslation(int destinationId, String languageCode) {
        Cursor cursor = null;
        boolean found = true;
        try {
            cursor = this.database.queryColumns("ZAIRLINECOMPANY", new String[]{"z_pk"}, "ZAIRLINECOMPANY.zlanguage like \'" + languageCode + "\' and ZAIRLINECOMPANY.ZDESTINATIONS=" + destinationId, null);
            if(cursor == null || !cursor.moveToFirst()) {
                found = false;
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return false;
        }

        if(cursor != null) {
            cursor.close();
        }

        return found;
    }

    /**
     * Same existence check as hasTranslation, but against ZDESTINATIONTRANSLATION and keyed by
     * trip id.
     */
    private boolean hasTripInfo(int idMtrip, String languageCode) {
        Cursor cursor = null;
        boolean found = true;
        try {
            cursor = this.database.queryColumns("ZDESTINATIONTRANSLATION", new String[]{"z_pk"}, "ZDESTINATIONTRANSLATION.zlanguage like \'" + languageCode + "\' and ZDESTINATIONTRANSLATION.zidmtrip=" + idMtrip, null);
            if(cursor == null || !cursor.moveToFirst()) {
                found = false;
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return false;
        }

        if(cursor != null) {
            cursor.close();
        }

        return found;
    }

    /**
     * Guides of voyages with zidmtrip above 0, one per SKU, kept only when DataInstaller reports their
     * data as available, then re-sorted by name so the SQL SKU ordering is lost. On an exception
     * the entries gathered so far are returned.
     */
    public final ArrayList<MapDescriptor> isPatternAddressError() {
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Because the where clause requires zvoyage.zidmtrip>0, destinations without a
            // matching voyage are dropped even though the join is a left join. The group by keeps
            // one row per SKU.
            cursor = this.database.rawQuery("select ZDESTINATIONS.z_pk as _id,ZDESTINATIONS.ZGUIDENAME,ZDESTINATIONS.zguidesku,ZDESTINATIONTRANSLATION.ZNAME from ZDESTINATIONS left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zguideid=ZDESTINATIONS.zguideid and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = \'" + this.language + "\' where zvoyage.zidmtrip>0 and ZDESTINATIONS.ZGUIDENAME not null and ZDESTINATIONS.zguidesku not null  group by ZDESTINATIONS.zguidesku ORDER BY ZDESTINATIONS.zguidesku asc ");
            while(cursor != null && cursor.moveToNext()) {
                MapDescriptor descriptor = new MapDescriptor();
                // The file name comes from the SKU column (index 2) and the display name from
                // ZGUIDENAME (index 1). The availability check below is made on that file name.
                descriptor.fileName = cursor.getString(2);
                descriptor.localizedName = cursor.getString(1);
                // Each row costs one DataInstaller check, so a long list means as many installer
                // lookups.
                if(DataInstaller.isDataAvailable(this.context, descriptor.fileName)) {
                    list.add(descriptor);
                }
            }

            Collections.sort(list, new NameComparator());
        }
        catch(Exception e) {
            return list;
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns true as soon as any destination with a name and SKU has installed data, and stops
     * scanning at the first hit. This is not limited to the main voyage. No rows or an exception
     * give false.
     */
    public final boolean isTripsLoaded() {
        Cursor cursor = null;
        boolean found = false;
        try {
            cursor = this.database.rawQuery("select ZDESTINATIONS.zguidesku from ZDESTINATIONS where ZDESTINATIONS.ZGUIDENAME not null and ZDESTINATIONS.zguidesku not null ORDER BY ZDESTINATIONS.zguidesku asc");
            while(cursor != null && cursor.moveToNext()) {
                if(DataInstaller.isDataAvailable(this.context, cursor.getString(0))) {
                    found = true;
                    break;
                }
            }
        }
        catch(Exception e) {
            return false;
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return found;
    }

    /**
     * Returns an open cursor over the main voyage's destinations in z_pk order, or null if the
     * query throws; the caller must close it. Each row carries the current-language guide name and
     * check-in URL when they exist. The subquery repeats the main voyage's description on every
     * row.
     */
    public final Cursor getNextTripId() {
        Cursor cursor = null;
        try {
            // Several columns are aliased (_id, ZDS_ZIDM, ZGUIDE_SKU, VOYAGE_DESCRIPTION) so
            // readers can fetch them by name even though zidmtrip and ZNAME appear more than once
            // in the joined tables.
            cursor = this.database.queryJoin("ZDESTINATIONS", "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zguideid=ZDESTINATIONS.zguideid and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = \'" + this.language + "\' left join ZAIRLINECOMPANY on ZAIRLINECOMPANY.ZDESTINATIONS=ZDESTINATIONS.z_PK and ZAIRLINECOMPANY.ZLANGUAGE = \'" + this.language + "\'", new String[]{"ZDESTINATIONS.z_pk as _id", "ZDESTINATIONS.ZGUIDENAME", "ZDESTINATIONS.zstartdate", "ZDESTINATIONS.zenddate", "ZDESTINATIONS.zidmtrip as ZDS_ZIDM", "ZDESTINATIONS.zguidesku as ZGUIDE_SKU", "zvoyage.zidmtrip", "ZDESTINATIONS.ZARRIVAL_CITY", "ZDESTINATIONS.ZDEPARTURE_CITY", "ZDESTINATIONS.ZTRANSPORT_TYPE", "ZDESTINATIONTRANSLATION.ZNAME", "ZDESTINATIONS.ZARRIVAL_IATA", "ZDESTINATIONS.ZDEPARTURE_IATA", "ZDESTINATIONS.ZNAME", "ZDESTINATIONS.ZDEPARTURE_HAS_TIME", "ZAIRLINECOMPANY.ZURL", "ZDESTINATIONS.ZAIRLINE_COMPANY", "ZDESTINATIONS.zstartdate_tzr", "(select ZDESCRIPTION from ZVOYAGE where zvoyage.zismain=1 limit 1) as VOYAGE_DESCRIPTION"}, "zvoyage.zidmtrip>0 and zvoyage.zismain=1", null, "ZDESTINATIONS.z_pk asc");
        }
        catch(Throwable e) {
            // a failed query yields null
        }

        return cursor;
    }

    /**
     * Like getNextTripId, but keeps only destinations whose transport type is set and is not
     * exactly one space; an empty string still passes. Returns city, airline, date and id columns,
     * or null on failure, and the caller closes the cursor.
     */
    public final Cursor buildCityJoin() {
        Cursor cursor = null;
        try {
            cursor = this.database.queryJoin("ZDESTINATIONS", "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zguideid=ZDESTINATIONS.zguideid and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = \'" + this.language + "\'", new String[]{"ZDESTINATIONS.ZARRIVAL_CITY", "ZDESTINATIONS.ZDEPARTURE_CITY", "ZDESTINATIONS.ZAIRLINE_COMPANY", "ZDESTINATIONS.zidmtrip", "ZDESTINATIONS.zstartdate", "ZDESTINATIONS.zenddate", "ZDESTINATIONS.z_pk", "ZDESTINATIONS.zstartdate_tzr"}, "zvoyage.zidmtrip>0 and zvoyage.zismain=1 and ZDESTINATIONS.ZTRANSPORT_TYPE is not null and ZDESTINATIONS.ZTRANSPORT_TYPE not like \' \'", null, "ZDESTINATIONS.z_pk asc");
        }
        catch(Throwable e) {
            // a failed query yields null
        }

        return cursor;
    }

    /**
     * Tries the current language and then English. Blank results become null, so callers need only
     * a null check.
     */
    public final String getPeriodPosition(int destinationId) {
        String url = this.getShareId(destinationId, this.language);
        if(StringUtils.isBlank(url)) {
            url = this.getShareId(destinationId, "en");
            if(StringUtils.isBlank(url)) {
                url = this.getShareId(destinationId, "en");
                if(StringUtils.isBlank(url)) {
                    url = null;
                }
            }
        }

        return url;
    }

    /**
     * Returns the first non-null URL for this destination and language, leaving out values that
     * are exactly one space. The early return inside the try still runs the finally, so the cursor
     * is closed after its string has been read.
     */
    private String getShareId(int destinationId, String languageCode) {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(" select zurl from ZAIRLINECOMPANY where zdestinations=" + destinationId + " and zlanguage like \'" + languageCode + "\'  and zurl is not null and zurl not like \' \' ");
            if(cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        catch(Throwable e) {
            // a failed query yields null
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Same mapping as findHotelDescription, but the row is found through the join to the main
     * voyage instead of by an explicit trip id.
     */
    private Agency getParamValue(String languageCode) {
        Cursor cursor = null;
        Agency agency;
        try {
            cursor = this.database.queryJoin("ZGROUPINFO", "left join ZVOYAGE on ZVOYAGE.zidmtrip=zgroupinfo.zuidmtrip", new String[]{"ZGROUPINFO.z_pk", "ZGROUPINFO.ZNAME", "ZGROUPINFO.zphone", "ZGROUPINFO.zemail", "ZGROUPINFO.zwebsite", "ZGROUPINFO.zdescription", "ZGROUPINFO.zfb_page", "ZGROUPINFO.zpicture_big", "ZGROUPINFO.zpicture_big_x2", "ZGROUPINFO.zidshare"}, "zvoyage.zismain=1 and (ZGROUPINFO.zlanguage_code like \'" + languageCode + "\' or ZGROUPINFO.zlanguage_code like \'null\' or ZGROUPINFO.zlanguage_code is Null)", null, null);
            if(cursor == null || !cursor.moveToFirst()) {
                agency = null;
            } else {
                agency = new Agency(cursor.getInt(0));
                agency.name = AppUtils.orDefault(cursor.getString(1), "");
                agency.phone = AppUtils.orDefault(cursor.getString(2), "");
                agency.email = AppUtils.orDefault(cursor.getString(3), "");
                agency.website = AppUtils.orDefault(cursor.getString(4), "");
                if(StringUtils.isBlank(agency.website)) {
                    agency.website = "http://www.guide-office.example";
                }

                if(StringUtils.isBlank(agency.email)) {
                    agency.email = "info@guide-office.example";
                }

                agency.description = AppUtils.orDefault(cursor.getString(5), "");
                agency.facebookPage = AppUtils.orDefault(cursor.getString(6), "");
                agency.logoUrl = AppUtils.orDefault(cursor.getString(7), "");
                agency.logoUrlHiRes = AppUtils.orDefault(cursor.getString(8), "");
                agency.idShare = cursor.getInt(9);
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        if(cursor != null) {
            cursor.close();
        }

        return agency;
    }

    /**
     * Collects the SKU (column 5) of each main-voyage destination in z_pk order. Duplicates and
     * null SKUs are kept. The other projected columns are not read here.
     */
    public final ArrayList<String> loadUsdCurrency() {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.database.queryJoin("ZDESTINATIONS", "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zguideid=ZDESTINATIONS.zguideid and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = \'" + this.language + "\'", new String[]{"ZDESTINATIONS.z_pk as _id", "ZDESTINATIONS.ZGUIDENAME", "ZDESTINATIONS.zstartdate", "ZDESTINATIONS.zenddate", "ZDESTINATIONS.zidmtrip", "ZDESTINATIONS.zguidesku", "zvoyage.zidmtrip", "ZDESTINATIONS.ZARRIVAL_CITY", "ZDESTINATIONS.ZDEPARTURE_CITY", "ZDESTINATIONS.ZTRANSPORT_TYPE", "ZDESTINATIONTRANSLATION.ZNAME"}, "zvoyage.zidmtrip>0 and zvoyage.zismain=1", null, "ZDESTINATIONS.z_pk asc");
            while(cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(5));
            }

            // A null cursor returns the empty list at once. The close after the try is only
            // reached with a non-null cursor.
            if(cursor == null) {
                return list;
            }
        }
        catch(Throwable e) {
            // On an exception the entries read so far are returned, after the cursor is closed.
            if(cursor != null) {
                cursor.close();
            }

            return list;
        }

        cursor.close();
        return list;
    }

    /**
     * Builds a Trip from the first destination with this zidmtrip, ordered by ZGUIDENAME. When no
     * row matches, an empty Trip is returned instead of null. On an exception the Trip is returned
     * with whatever was set before the failure.
     */
    public final Trip getDestinationTrip(int idMtrip) {
        Cursor cursor = null;
        Trip trip = new Trip();
        try {
            // Columns are read through getColumnIndex on these aliases, so an alias that is
            // renamed here must also be renamed below.
            cursor = this.database.query("ZDESTINATIONS", new String[]{"ZDESTINATIONS.z_pk as Z_PK", "ZDESTINATIONS.ZGUIDENAME as ZNAME", "ZDESTINATIONS.zstartdate as ZSTARTDATE", "ZDESTINATIONS.zenddate as ZENDDATE", "ZDESTINATIONS.zidmtrip as ZIDSHARE", "ZDESTINATIONS.ZIDLOCAL as ZIDLOCAL", "ZNBDAYS", "ZNBHOURS", "ZNBMINUTES"}, "ZIDMTRIP=" + idMtrip, null, "ZGUIDENAME");
            if(cursor != null && cursor.moveToFirst()) {
                trip.setEndMillis(cursor.getLong(cursor.getColumnIndex("ZENDDATE")));
                trip.setStartMillis(cursor.getLong(cursor.getColumnIndex("ZSTARTDATE")));
                trip.title = cursor.getString(cursor.getColumnIndex("ZNAME"));
                if(trip.title == null || trip.title.length() <= 0) {
                    // A missing or empty name is replaced by the formatted itinerary resource
                    // string, which takes the guide title as its argument.
                    trip.title = this.context.getString(R.string.My_Itinerary___STRING, new Object[]{this.getGuideTitle(true)});
                }

                trip.isGuide = true;
                trip.isSynced = true;
                trip.uuid = cursor.getString(cursor.getColumnIndex("ZIDLOCAL"));
                // These fixed values mark the Trip as a synced guide entry, not one built from a
                // stored trip row.
                trip.tripId = -1;
                trip.type = 1;
                trip.status = 1;
                // updatedAt is filled from the day, hour and minute counts combined by
                // AppUtils.combineDuration.
                trip.updatedAt = AppUtils.combineDuration(cursor.getInt(cursor.getColumnIndex("ZNBDAYS")), cursor.getInt(cursor.getColumnIndex("ZNBHOURS")), cursor.getInt(cursor.getColumnIndex("ZNBMINUTES")));
                // position gets the destination's zidmtrip, read through its ZIDSHARE alias.
                trip.position = cursor.getInt(cursor.getColumnIndex("ZIDSHARE"));
            }
        }
        catch(Throwable e) {
            return trip;
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return trip;
    }

    /**
     * Returns true when at least one voyage has zismain=1, and false on a null cursor or an
     * exception.
     */
    public final boolean queryMainGuideName() {
        Cursor cursor = null;
        boolean hasMain;
        try {
            cursor = this.database.query("ZVOYAGE", new String[]{"Z_PK"}, "ZISMAIN=1", null, null);
            hasMain = cursor != null && cursor.getCount() > 0;
            if(cursor == null) {
                return hasMain;
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return false;
        }

        cursor.close();
        return hasMain;
    }

    /**
     * Returns the description of the first main voyage, or null when there is none or the query
     * fails.
     */
    public final String getVoyageDescription() {
        Cursor cursor = null;
        String description = null;
        try {
            cursor = this.database.query("ZVOYAGE", new String[]{"ZDESCRIPTION"}, "zvoyage.zismain=1", null, null);
            if(cursor != null && cursor.moveToFirst()) {
                description = cursor.getString(0);
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        if(cursor != null) {
            cursor.close();
        }

        return description;
    }

    /**
     * Returns the zidmtrip of the first main voyage. -1 means there is no main voyage or the query
     * failed.
     */
    public final int getMainGuideName() {
        Cursor cursor = null;
        int idMtrip = -1;
        try {
            cursor = this.database.query("ZVOYAGE", new String[]{"ZIDMTRIP"}, "zvoyage.zismain=1", null, null);
            if(cursor != null && cursor.moveToFirst()) {
                idMtrip = cursor.getInt(0);
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return -1;
        }

        if(cursor != null) {
            cursor.close();
        }

        return idMtrip;
    }

    /**
     * Returns the ZNAME of the first main voyage, or null.
     */
    public final String getAdvertisingItemByLanguage() {
        Cursor cursor = null;
        String name = null;
        try {
            cursor = this.database.query("ZVOYAGE", new String[]{"ZNAME"}, "zvoyage.zismain=1", null, null);
            if(cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        if(cursor != null) {
            cursor.close();
        }

        return name;
    }

    /**
     * Returns the main voyage's start and end as dates built from millisecond values, but only
     * when both are greater than 1. Example: start 0 and end 1700000000000 give null, as does
     * having no main voyage.
     */
    public final Date[] getAdvertisingItemAny() {
        Cursor cursor = null;
        Date[] dates = null;
        try {
            cursor = this.database.query("ZVOYAGE", new String[]{"ZSTARTDATE", "ZENDDATE"}, "zvoyage.zismain=1", null, null);
            if(cursor != null && cursor.moveToFirst()) {
                long start = cursor.getLong(0);
                long end = cursor.getLong(1);
                if(start > 1L && end > 1L) {
                    dates = new Date[]{new Date(start), new Date(end)};
                }
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        if(cursor != null) {
            cursor.close();
        }

        return dates;
    }

    /**
     * Returns true when ZVOYAGE has any row at all, whatever its zismain flag.
     */
    public final boolean queryMainTrips() {
        Cursor cursor = null;
        boolean hasTrips = true;
        try {
            cursor = this.database.queryColumns("ZVOYAGE", new String[]{"ZVOYAGE.z_pk"}, null, null);
            if(cursor == null || cursor.getCount() <= 0) {
                hasTrips = false;
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return false;
        }

        if(cursor != null) {
            cursor.close();
        }

        return hasTrips;
    }

    /**
     * A negative id returns false without a query. Otherwise the result tells whether any
     * destination has this ZVOYAGEID.
     */
    public final boolean hasVoyageData(int voyageId) {
        boolean found = false;
        Cursor cursor = null;
        if(voyageId < 0) {
            return found;
        }

        try {
            cursor = this.database.query("ZDESTINATIONS", new String[]{"ZDESTINATIONS.Z_PK"}, "ZVOYAGEID=" + voyageId, null, null);
            found = cursor != null && cursor.getCount() > 0;
            if(cursor == null) {
                return found;
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return found;
        }

        cursor.close();
        return found;
    }

    /**
     * A negative id returns false without a query. Otherwise the result tells whether a voyage
     * with this zidmtrip exists.
     */
    public final boolean hasVoyage(int idMtrip) {
        boolean found = false;
        Cursor cursor = null;
        if(idMtrip < 0) {
            return found;
        }

        try {
            cursor = this.database.query("zvoyage", new String[]{"zvoyage.Z_PK"}, "zidmtrip=" + idMtrip, null, null);
            found = cursor != null && cursor.getCount() > 0;
            if(cursor == null) {
                return found;
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return found;
        }

        cursor.close();
        return found;
    }

    /**
     * Reads zvisits from the first destination with this zidmtrip and keeps it only when it is
     * longer than two characters. Example: a value of length 2 gives null, just as a missing row
     * or a failure does.
     */
    public final String findExternalLinkEnglish(int idMtrip) {
        Cursor cursor = null;
        String visits = null;
        try {
            cursor = this.database.query("ZDESTINATIONS", new String[]{"ZDESTINATIONS.zvisits"}, "ZDESTINATIONS.zidmtrip=" + idMtrip, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(0);
                if(value != null && value.length() > 2) {
                    visits = value;
                }
            }
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }

        if(cursor != null) {
            cursor.close();
        }

        return visits;
    }

    /**
     * Deletes every destination and then every voyage. The result only reflects the voyage delete,
     * so true can be returned even if the destination delete failed.
     */
    public final boolean readUpdateTimestamp() {
        this.clearValues();
        try {
            this.database.delete("zdestinations", null);
        }
        catch(Throwable e) {
            // the voyages are deleted even if the destinations could not be
        }
        finally {
            this.clearValues();
        }

        return this.deleteTripsOnly();
    }

    /**
     * Deletes only the destinations of the given voyage; the voyage row itself stays. Returns
     * false on an exception.
     */
    public final boolean clearVoyageData(int voyageId) {
        this.clearValues();
        try {
            return this.database.delete("zdestinations", "zvoyageid=" + voyageId);
        }
        catch(Throwable e) {
            return false;
        }
        finally {
            this.clearValues();
        }
    }

    /**
     * Deletes every ZVOYAGE row and returns the database's result, or false on an exception.
     */
    private boolean deleteTripsOnly() {
        this.clearValues();
        try {
            return this.database.delete("zvoyage", null);
        }
        catch(Throwable e) {
            return false;
        }
        finally {
            this.clearValues();
        }
    }

    /**
     * Returns an open cursor over all voyages ordered by zidmtrip, or null if the query throws.
     * The caller must close it.
     */
    public final Cursor getVoyagesCursor() {
        Cursor cursor = null;
        try {
            cursor = this.database.query("ZVOYAGE", new String[]{"ZVOYAGE.z_pk as _id", "ZVOYAGE.ZNAME", "ZVOYAGE.zstartdate", "ZVOYAGE.zenddate", "ZVOYAGE.zidmtrip"}, null, null, "ZVOYAGE.zidmtrip asc");
        }
        catch(Throwable e) {
            // a failed query yields null
        }

        return cursor;
    }
}
