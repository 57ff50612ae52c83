package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.util.XmlValueParser;
import com.quito.guide.R;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import org.xml.sax.InputSource;

public class TripDao {

    public Context context;

    public boolean cityAreaMode = false;
    protected DatabaseAccess database;
    protected String language;

    protected ContentValues values = new ContentValues();

    boolean cityFiltered;
    boolean busy = false;

    private HashMap<String, String> metroLineCache;

    private String getMainGuideName() {
        Cursor cursor = null;
        try {
            String query = " ZGUIDE.ZISMAIN=1 ";
            cursor = database.queryGuarded(
                    "zguide",
                    "left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK and ZGUIDETRANSLATION.zlanguage = '"
                            + language + "'",
                    new String[]{
                            "CASE WHEN ZGUIDETRANSLATION.zname IS NOT NULL and " +
                                    "ZGUIDETRANSLATION.zname  not like '' THEN ZGUIDETRANSLATION.zname ELSE ZGUIDE.zname END"},
                    query, new String[]{}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }

        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return "";
    }

    public final MapRegion findBoxByCityName(String cityName) {
        MapRegion box = null;
        try {
            String inner;
            String condition;
            if (cityAreaMode) {
                inner = "left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA= ZCITYAREA.z_pk";
                // Single quotes are doubled so the name stays inside the SQL string literal;
                // "like" keeps % and _ as wildcards.
                String sq = cityName.replaceAll("'", "''");
                condition = "ZCITYAREA.zname like '" + sq + "'";
            } else {
                inner = "left join ZCITY on ZBOUNDINGBOX.ZCity= ZCITY.z_pk";
                String sq = cityName.replaceAll("'", "''");
                condition = "ZCITY.zname like '" + sq + "'";
            }

            box = queryBoundingBox("ZBOUNDINGBOX", inner, condition, null,
                    false);

        } catch (Throwable ignored) {
        }


        return box;
    }


    public final void refreshCurrentBox() {
        if (cityFiltered) {
            if (AppPreferences.getInstance(context).hasKey(
                    "IS_FREE_GUIDE_V4") == false
                    || AppPreferences.isFreeGuide(context)) {
                try {
                    MapRegion box = findBox(false, false, false, false);
                    // A selected box points at a sub-region city, an updated one at its source
                    // area, and otherwise the region id is applied with the selected flag as the
                    // city switch.
                    if (box.isSelected) {
                        setMainCityOrArea(true, box.subregionId);
                    } else if (box.isUpdated) {
                        setMainCityOrArea(false, box.sourceIndex);
                    } else {
                        setMainCityOrArea(box.isSelected, box.regionId);
                    }
                } catch (Exception ignored) {
                }
            }
        }


    }

    public final MapRegion findBox(boolean result, boolean result2,
                                     boolean result3, boolean defaultCity) {

        MapRegion box = null;

        boolean cityMode = false;
        boolean areaMode = cityAreaMode;



        // Free guides with result set skip the city and area lookups and go straight to the
        // fallback box.
        if (AppPreferences.isFreeGuide(context) && result) {
            box = getFallbackBoundingBox(result3);
        } else {
            // City lookup is used only while busy is set and area mode is off; the two modes never
            // run together.
            if (!cityAreaMode && busy) {
                cityMode = true;
            }
            boolean findInCity = false;
            if (cityMode) {
                findInCity = true;
            }
            if (findInCity) {
                box = getMainCityBoundingBox(result3);
            }
            // A box flagged isVisible is treated as unusable here and triggers the next lookup, as
            // does null.
            if (box == null || box.isVisible) {
                boolean findInCityArea = false;
                if (areaMode) {
                    findInCityArea = true;
                }

                if (findInCityArea) {
                    box = getFirstCityAreaBoundingBox(result3);
                }

                // Still nothing usable: try the guide or city area boxes, else the fallback box
                if (box == null || box.isVisible) {
                    // The fallback is forced when defaultCity or result is set, or when neither
                    // city nor area mode applies.
                    if (defaultCity ||result || (!cityMode && !areaMode)) {
                        box = getFallbackBoundingBox(result3);
                    } else {
                        if (findInCity) {
                            box = getGuideBoundingBox(result3);
                        }
                        if (box == null && findInCityArea) {
                            box = getCityAreaBoundingBox(result3);
                        }
                    }
                }
            }
        }


        return box;

    }

    public final MapRegion findBoxByPoint(org.a.a.a.a.b geoPoint) {

        MapRegion box;
        // Without a point, or with the guide not city-filtered, the default bounding box is used
        // directly.
        if (geoPoint == null || !cityFiltered) {
            box = getBoundingBox(true, true);

        } else {
            try {
                double lng = geoPoint.at;
                double lat = geoPoint.as;
                String condition = "";
                if (cityAreaMode) {
                    condition = "ZBOUNDINGBOX.ZCITYAREA>0 and  ";
                } else {
                    condition = "ZBOUNDINGBOX.ZCITY>0 and ";
                }
                // Min bounds are exclusive and max bounds inclusive, so a point on a shared edge
                // falls only in the box whose max edge it lies on.
                condition += lat + " > ZBOUNDINGBOX.ZMINLATITUDE and "
                        + lat + " <= ZBOUNDINGBOX.ZMAXLATITUDE and " + lng
                        + " > ZBOUNDINGBOX.ZMINLONGITUDE and " + lng
                        + " <= ZBOUNDINGBOX.ZMAXLONGITUDE";


                box = queryBoundingBox("ZBOUNDINGBOX", "",
                        condition, null, true);

                if (box != null) {
                    // The rectangle match is only coarse; when the box carries a polygon the point
                    // must also lie inside it, else the default box is used.
                    if (box.hasPolygon()) {
                        if (geoPoint == null) {
                            box = getBoundingBox(true, true);
                        } else if (!GeoUtils.isValidCoordinate(
                                geoPoint.as, geoPoint.at)) {
                            box = getBoundingBox(true, true);
                        } else if (box.hasPolygon()) {
                            if (!com.velbevik.util.GeoUtils
                                    .isPointInPolygon(
                                            box.polygonX,
                                            box.polygonY,
                                            (float) geoPoint.as,
                                            (float) geoPoint.at)) {
                                box = getBoundingBox(true, true);
                            }
                        }
                    }
                } else {
                    box = getBoundingBox(true, true);
                }

            } catch (Exception ex) {
                box = getBoundingBox(true, true);
            }
        }
        return box;
    }

    public final MapRegion findBoxByMapPoint(org.mapsforge.a.a.c geoPoint) {

        MapRegion box ;
        // Unlike findBoxByPoint, this lookup runs even when cityFiltered is false.
        if(geoPoint==null){
            box = getBoundingBox(true, true);
        }else {
            try {
                double lng = geoPoint.at;
                double lat = geoPoint.as;
                String condition = "";
                if (cityAreaMode) {
                    condition = "ZBOUNDINGBOX.ZCITYAREA>0 and  ";
                } else {
                    condition = "ZBOUNDINGBOX.ZCITY>0 and ";
                }
                condition += lat + " > ZBOUNDINGBOX.ZMINLATITUDE and "
                        + lat + " <= ZBOUNDINGBOX.ZMAXLATITUDE and " + lng
                        + " > ZBOUNDINGBOX.ZMINLONGITUDE and " + lng
                        + " <= ZBOUNDINGBOX.ZMAXLONGITUDE";


                box = queryBoundingBox("ZBOUNDINGBOX", "",
                        condition, null, true);

                if (box != null) {
                    if (box.hasPolygon()) {
                        if (geoPoint == null) {
                            box = getBoundingBox(true, true);
                        } else if (!GeoUtils.isValidCoordinate(
                                geoPoint.as, geoPoint.at)) {
                            box = getBoundingBox(true, true);
                        } else if (box.hasPolygon()) {
                            if (!com.velbevik.util.GeoUtils
                                    .isPointInPolygon(
                                            box.polygonX,
                                            box.polygonY,
                                            (float) geoPoint.as,
                                            (float) geoPoint.at)) {
                                box = getBoundingBox(true, true);
                            }
                        }
                    }
                } else {
                    box = getBoundingBox(true, true);
                }

            } catch (Exception ex) {
                box = getBoundingBox(true, true);
            }
        }

        return box;
    }

    public final MapRegion findBoxByPk(int pk) {

        MapRegion box = null;

        try {

            // Primary keys of 0 or below return null without querying.
            if (pk > 0) {


                box = queryBoundingBox("ZBOUNDINGBOX", "",
                        "ZBOUNDINGBOX.Z_PK=" + pk, null, true);

            }
        } catch (Exception ex) {
            box = getBoundingBox(true, true);
        }
        return box;
    }


    public final MapRegion findDefaultBox(boolean result, boolean result2) {
        return queryDefaultBox(result, result2, true);
    }

    public final MapRegion findBoxOrDefault(boolean result, boolean result2) {
        return queryDefaultBox(result, result2, true);
    }

    /**
     * The third parameter is unused; defaultCity is passed both to the query and to the fallback.
     */
    private MapRegion queryDefaultBox(boolean result, boolean defaultCity,
                                      boolean result2) {
        MapRegion box = null;
        try {
            boolean cityMode = false;
            boolean areaMode = cityAreaMode;
            if (!cityAreaMode && busy) {
                cityMode = true;
            }
            String inner = "";
            String condition;
            if (cityMode) {
                inner = "left join ZCITY on ZBOUNDINGBOX.ZCITY=ZCITY.Z_PK";
                // City mode picks the main city box that belongs to no guide; ZGUIDE null is
                // treated like 0.
                condition = " (ZBOUNDINGBOX.ZGUIDE=0 or ZBOUNDINGBOX.ZGUIDE is null ) and ZCITY.zismain=1";
            } else if (areaMode) {
                inner = "left join ZCITYAREA on ZBOUNDINGBOX.ZCITYAREA=ZCITYAREA.z_pk";
                condition = "ZCITYAREA.zismain=1";
            } else {
                // Without city or area mode the guide box with ZGUIDE=1 is taken.
                condition = "ZBOUNDINGBOX.ZGUIDE=1";
            }

            box = queryBoundingBox("ZBOUNDINGBOX", inner, condition,
                    "ZBOUNDINGBOX.ZGUIDE asc", defaultCity);
            if (box != null) {
                return box;
            }


        } catch (Exception ignored) {
        }
        // Reached when the query returns null or throws, so a default box is still attempted.
        box = getBoundingBox(result, defaultCity);
        return box;
    }

    public final boolean isDatabaseReady() {
        return database.hasMultipleTables();

    }



    public final boolean hasAccessErrorCode() {
        return isKeyValid(context.getString(R.string.ERROR_CODE_ACC_F));
    }

    public final boolean hasFacebookCaError() {
        return isKeyValid(context
                .getString(R.string.ERROR_CODE_F_BY_CA_F));
    }

    public final int getFbAppCode() {
        int nofbf = readIntSetting(context
                .getString(R.string.ERROR_CODE_NO_FB_APP));

        // Zero, negative or unreadable settings give 1000; readIntSetting returns -1 on any
        // failure.
        if (nofbf <= 0) {
            nofbf = 1000;
        }
        return nofbf;
    }

    private int readIntSetting(String key) {
        int result = -1;
        try {
            String enc = getParamValue(key);
            if (enc != null) {
                // The stored value is encrypted with a key built from the bundled resources
                String nofbf = AppUtils.decryptDesEcb(
                        AppUtils.decryptDesCbcQuiet(
                                context.getString(R.string.db_en_key_sk),
                                context.getString(R.string.db_en_key_em),
                                context.getString(R.string.db_en_key_ss)),
                        enc);

                // The decrypted text is parsed as a double so values like "12.0" still yield 12.
                return Double.valueOf(nofbf).intValue();
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public final boolean isGuideEnabled() {
        return cityFiltered;
    }

    public final boolean isMtripPackage() {
        String packageName = context.getPackageName().toLowerCase(
                Locale.getDefault());
        return packageName.contains("mtrip");
    }

    public final String getStationName(int busStopNo) {
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("ZSTATIONNAME",
                    " left join zcity on zcity.z_pk=ZSTATIONNAME.zcity ",
                    new String[]{"ZVALUE"}, "zcity.zismain =1 and ZKEY= "
                            + busStopNo, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return "";
    }

    public final String getStreetName(int key) {
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("ZSTREETNAME",
                    " left join zcity on zcity.z_pk=ZSTREETNAME.zcity ",
                    new String[]{"ZVALUE"}, "zcity.zismain =1 and  ZKEY= "
                            + key, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return "";
    }

    public final Cursor searchStreets(String result) {
        Cursor cursor = null;
        try {
            cursor = database
                    .queryGuarded(

                            "ZSTREETNAME",
                            " left join zcity on zcity.z_pk=ZSTREETNAME.zcity ",
                            new String[]{"ZVALUE as ZA_ZNAME",
                                    "ZKEY as _id"},
                            (cityFiltered ? "zcity.zismain =1 and " : " ")
                                    + AppUtils.wrapWithAffixes("ZVALUE",
                                    this) + " like ?",
                            new String[]{"%" + AppUtils.stripAccents(result) + "%"},
                            "ZA_ZNAME asc ");

        } catch (Throwable ignored) {

        }

        return cursor;
    }


    public final HashMap<String, String> getMetroLineMap(Context context) {

        // The plist is read once and cached; on failure the cache stays null and the file is
        // retried on the next call.
        if (metroLineCache == null) {
            try {

                StoragePaths storagePaths = StoragePaths.getInstance(context);
                String path = storagePaths
                        .getVoyageDataDir(this)
                        + "/metro_num_to_line.plist";
                InputStream is = new FileInputStream(path);
                InputSource inputSource = new InputSource(is);
                XmlValueParser parser = new XmlValueParser(
                        inputSource, "key", "string");
                metroLineCache = parser.getValues();
            } catch (Exception ignored) {}

        }
        return metroLineCache;
    }

    public final boolean hasAdvertising() {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database
                    .queryGuarded(
                            "zsubject",
                            "left join zattraction on zattraction.zsubject=zsubject.z_pk left join zpicture on zpicture.zattraction=zattraction.z_pk",
                            new String[]{"zpicture.zimagefilename"},
                            "zsubject.ztype like 'advertising' and zpicture.zimagefilename not null",
                            null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Throwable ignored) {
            result = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public final String[] getAdvertisingItem() {
        Cursor cursor = null;
        String[] result = null;
        try {
            int item = AppPreferences.getInstance(this.context).getInt3(
                    "KEY_PUB_ITEM", -1);
            cursor = database
                    .queryGuarded(
                            "zpicture",
                            "left join zattraction on zattraction.z_pk=zpicture.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk",
                            new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
                            "zsubject.ztype= 'advertising' and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zpicture.ZLANGUAGE like '"
                                    + language + "'",
                            null, "zattraction.zpopularityrank asc, zpicture.zidmtrip asc");

            // Rotate to the next advertising item on every call
            if (item == -1 || (item + 1) >= cursor.getCount()) {
                item = 0;

            } else {
                item++;
            }

            AppPreferences.getInstance(this.context).putInt2(
                    "KEY_PUB_ITEM", item);
            String path = null;
            String url = null;
            int i = 0;
            // The loop keeps the last row read, so if the cursor has fewer rows than item the
            // final row is returned instead.
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
                url = cursor.getString(1);
                if (i == item) {
                    break;
                }
                i++;
            }

            // An item with neither image nor homepage counts as a miss, so the exception sends the
            // call to getAdvertisingItemByLanguage.
            if (StringUtils.isEmpty(path) && StringUtils.isEmpty(url)) {
                throw new Exception("empty");
            }
            result = new String[]{path, url};

        } catch (Throwable ignored) {
            // The fallback chain runs current language, then the first language by position, then
            // any advertising row; only the last returns null.
            return getAdvertisingItemByLanguage();
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return result;

    }


    private String[] getAdvertisingItemByLanguage() {
        Cursor cursor = null;
        String[] result = null;
        try {
            int item = AppPreferences.getInstance(this.context).getInt3(
                    "KEY_PUB_ITEM", -1);
            cursor = database
                    .queryGuarded(
                            "zpicture",
                            "left join zattraction on zattraction.z_pk=zpicture.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk",
                            new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
                            "zsubject.ztype= 'advertising'  and zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and zpicture.zlanguage like '"
                                    + getLanguageCode() + "'",
                            null, "zpicture.zidmtrip asc");

            // Same wrap rule as getAdvertisingItem, applied to the row count of this query, which
            // may differ from the first one.
            if (item == -1 || (item + 1) >= cursor.getCount()) {
                item = 0;

            } else {
                item++;
            }

            AppPreferences.getInstance(this.context).putInt2(
                    "KEY_PUB_ITEM", item);
            String path = null;
            String url = null;
            int i = 0;
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
                url = cursor.getString(1);
                if (i == item) {
                    break;
                }
                i++;
            }

            // A miss here falls through to getAdvertisingItemAny, which drops the active, hidden
            // and language filters.
            if (StringUtils.isEmpty(path) && StringUtils.isEmpty(url)) {
                throw new Exception("empty");
            }
            result = new String[]{path, url};

        } catch (Throwable ignored) {
            return getAdvertisingItemAny();
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return result;

    }


    public final String getLanguageCode() {
        Cursor cursor = null;
        try {
            // Languages are read in zposition order and only the first code is used; "en" is
            // returned when the table is empty or the query fails.
            cursor = database.queryWithArgs("ZLANGUAGE", new String[]{"zcode"}, null, null, "zposition asc");
            if (cursor != null && cursor.getCount() > 0) {
                // getCount is checked but the cursor is not moved first; reading at position -1
                // throws and ends in the "en" default.
                String s = cursor.getString(0);
                return s;
            }
        } catch (Exception ignored) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "en";
    }

    private String[] getAdvertisingItemAny() {
        Cursor cursor = null;
        String[] result = null;
        try {
            int item = AppPreferences.getInstance(this.context).getInt3(
                    "KEY_PUB_ITEM", -1);
            cursor = database
                    .queryGuarded(
                            "zpicture",
                            "left join zattraction on zattraction.z_pk=zpicture.zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk",
                            new String[]{"zpicture.zimagefilename,zattraction.ZHOMEPAGE"},
                            "zsubject.ztype= 'advertising'",
                            null, "zpicture.zidmtrip asc");
            // No emptiness check follows the walk, so this can return an array holding two nulls
            // when no row exists.
            if (item == -1 || (item + 1) >= cursor.getCount()) {
                item = 0;
            } else {
                item++;
            }
            AppPreferences.getInstance(this.context).putInt2(
                    "KEY_PUB_ITEM", item);
            String path = null;
            String url = null;
            int i = 0;
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
                url = cursor.getString(1);
                if (i == item) {
                    break;
                }
                i++;
            }
            result = new String[]{path, url};

        } catch (Throwable ignored) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return result;

    }


    public final boolean setMainCityOrArea(boolean city, int cityID) {
        boolean result = false;
        if (cityID > 0) {
            clearValues();
            try {
                if (!city) {
                    // Every row is cleared before one is set, so at most one city area is main
                    // afterwards; a missing id leaves none.
                    values.put("zismain", "0");
                    database.update("zcityArea", null, values);
                    values.put("zismain", "1");
                    result = database.update("zcityarea", "z_pk="
                            + cityID, values) > 0;
                } else {
                    values.put("zismain", "0");
                    database.update("zcity", null, values);
                    values.put("zismain", "1");
                    result = database.update("zcity", "z_pk=" + cityID,
                            values) > 0;
                }
                // cityID is always positive here, so the free-guide flag is always cleared.
                AppPreferences.setFreeGuide(this.context,
                        cityID <= 0 ? true : false);

                // Clearing the cached place makes later readers reload it from the new main row.
                TripSettings.getInstance(this).setCurrentPlace((NamedPlace) null);
            } catch (Throwable ignored) {
            } finally {
                clearValues();
            }
        }
        return result;
    }

    public final boolean setDefaultFlag() {
        try {
            AppPreferences.setFreeGuide(this.context, true);
        } catch (Throwable ignored) {
            return true;
        } finally {
            clearValues();
        }

        return true;
    }

    public final boolean setMainTrip(int tripID, boolean isTemplate) {
        boolean result = false;
        if (tripID >= 0) {
            clearValues();
            try {
                // All trips are unset first so that only tripID ends up main; the preferences are
                // written even if no row matched.
                clearMainTrips();
                values.put("zismain", "1");
                if (database.update("ZTRIP", "z_pk=" + tripID, values) > 0) {
                    result = true;
                }
                AppPreferences.getInstance(context).putInt2("TRIP_PK",
                        tripID);
                AppPreferences.getInstance(context).putBoolean(
                        "TRIP_IS_TEMPLATE", isTemplate);
                TripSettings.getInstance(this).setCurrentTrip((Trip) null);
            } catch (Throwable ignored) {
            } finally {
                clearValues();
            }
        }
        return result;
    }

    public final boolean clearMainTrips() {
        boolean result = false;
        clearValues();
        try {
            values.put("zismain", "0");
            if (database.update("ZTRIP", null, values) > 0) {
                result = true;
            }
        } catch (Throwable ignored) {
        } finally {
            // The cached trip is reset in finally so it is dropped even when the update fails.
            TripSettings.getInstance(this).setCurrentTrip((Trip) null);
            clearValues();
        }
        return result;
    }

    public final boolean setShowOnMap(int tripID, boolean showOnMap) {
        boolean result = false;
        if (tripID >= 0) {
            clearValues();
            try {
                values.put(
                        "ZSHOW_ON_MAP",
                        showOnMap ? "1"
                                : "0");
                // The flag is matched on zidmtrip, not z_pk, so tripID must be the external id.
                if (database.update("ZSUBJECT", "zidmtrip=" + tripID,
                        values) > 0) {
                    result = true;
                }
            } catch (Throwable ignored) {
            } finally {
                clearValues();
            }
        }

        return result;
    }

    public final org.a.a.a.a.b getDefaultPoint() {
        org.a.a.a.a.b result = null;
        try {
            MapRegion defaultBox = queryDefaultBox(
                    false, false, true);
            result = defaultBox.getCenter();

        } catch (Exception ignored) {
        }
        return result;
    }

    public final String getProductSku() {

        Cursor cursor = null;
        String result = null;
        try {
            cursor = database.queryWithArgs(
                    "zcity", new String[]{"ZPRODUCTSKU"}, "zguide=1", null, "zismain desc");
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }

        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final String getGuideTitle(boolean showStored) {
        Cursor cursor = null;
        String result = "";
        try {
            // A non-empty stored title takes priority over the database name when showStored is
            // set.
            if (showStored) {

                String stored = getStoredGuideTitle();
                if (!StringUtils.isEmpty(stored)) {
                    return stored;
                }
            }
            cursor = database.queryFirst("zguide", new String[]{"zname"},
                    (String) null,
                    (String[]) null);

            // The cursor from queryFirst is read without moving it, so any exception yields the
            // empty title.
            if (cursor != null && cursor.getCount() > 0) {

                result = cursor.getString(0);
            }

        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
