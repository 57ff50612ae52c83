package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.QueryTimer;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import org.a.a.a.a.b;
import org.json.JSONArray;
import org.json.JSONObject;

public class TripDao {

    /** The context. */
    public Context context;
    /**
     * The app mode: takes a city area as focus. Default = false.
     */
    public boolean cityAreaMode = false;
    protected ContentValues values = new ContentValues();
    /**
     * The current selected language.
     */
    protected String language;
    protected DatabaseAccess database;
    boolean busy = false;

    /**
     * Returns the region cached in TripSettings when one exists; otherwise it reads the first
     * bounding box of guide 1. The result is cached only when both createFallback and
     * includeExtent are set, and whatever the query returned is stored, even null. Calls without
     * extents therefore never fill the cache with a region that has no extents.
     */
    public final MapRegion getBoundingBox(boolean createFallback, boolean includeExtent) {
        MapRegion selectedRegion;
        selectedRegion = TripSettings.getInstance(this).getBoundingBox();
        if (selectedRegion == null) {
            selectedRegion = queryBoundingBox("ZBOUNDINGBOX", "",
                    "ZBOUNDINGBOX.ZGUIDE=1 limit 1", null, includeExtent);
            // In city-area mode the region gets the Global_View key and its resolved text,
            // replacing the name readBoundingBox set.
            if (cityAreaMode && (selectedRegion != null)) {
                selectedRegion.resourceKey = context
                        .getString(R.string.Global_View);
                selectedRegion.setDisplayName(MtripUtils.resolveStringResource(context
                        .getString(R.string.Global_View), context));
            }
            if (createFallback && includeExtent) {

                TripSettings.getInstance(this).setBoundingBox(selectedRegion);


            }
        }
        return selectedRegion;
    }

    /**
     * Returns only the first row as a region. It returns null when there is no row or when the
     * query or read throws, and the cursor is closed in every case.
     */
    private MapRegion queryBoundingBox(String table, String select, String where,
                                       String order, boolean loadExtents) {
        Cursor boundingBoxCursor = null;
        new QueryTimer();
        try {
            new QueryTimer();
            boundingBoxCursor = this.database.queryGuarded(table, select, BoundingBoxQueries.Columns.PROJECTION, where, null, order);
            if (boundingBoxCursor != null) {
                // Rewinds before the first row so the following moveToNext lands on row 0 whatever
                // position the cursor starts at.
                boundingBoxCursor.moveToPosition(-1);
            }
            if (boundingBoxCursor != null && boundingBoxCursor.moveToNext()) {
                MapRegion region = readBoundingBox(loadExtents, boundingBoxCursor);
                return region;
            }
        } catch (Exception localException) {
        } finally {
            if (boundingBoxCursor != null) {
                boundingBoxCursor.close();
            }
        }
        return null;
    }

    private MapRegion readBoundingBox(boolean loadExtents,
                                      Cursor boundingBoxCursor) {
        MapRegion region = new MapRegion();
        // ZBOUNDINGBOX_ZCITY and ZBOUNDINGBOX_ZCITYAREA are each read twice: once as a flag (value
        // above 0) and once as the id used for the name lookup below.
        region.isSelected = boundingBoxCursor.getInt(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZCITY")) > 0;
        region.isUpdated = boundingBoxCursor.getInt(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA")) > 0;
        // A region is visible only when it belongs to neither a city nor a city area.
        region.isVisible = (!region.isSelected) && (!region.isUpdated);
        region.subregionId = boundingBoxCursor.getInt(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZCITY"));
        region.sourceIndex = boundingBoxCursor.getInt(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));
        region.regionId = boundingBoxCursor.getInt(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_Z_PK"));
        // ROUND_CEILING at scale 0 rounds a fractional zoom up, so 12.2 gives 13 and 12.0 stays
        // 12.
        region.gridX = new BigDecimal(boundingBoxCursor.getDouble(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZMINZOOM"))).setScale(0, BigDecimal.ROUND_CEILING).intValue();
        // At scale 1 the ceiling keeps one decimal and intValue then drops it, so 12.21 becomes
        // 12.3 and then 12.
        region.gridY = new BigDecimal(boundingBoxCursor.getDouble(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZMAXZOOM"))).setScale(1, BigDecimal.ROUND_CEILING).intValue();

        Double latitude = Double.valueOf(boundingBoxCursor.getDouble(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE")));
        if (latitude == null) {
            latitude = -500.0D;
        }
        Double longitude = Double.valueOf(boundingBoxCursor.getDouble(boundingBoxCursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE")));
        if (longitude == null) {
            longitude = -500.0D;
        }
        // -500 marks a missing center coordinate
        if ((latitude != -500.0D) && (longitude != -500.0D)) {
            region
                    .setCenter(new b(latitude, longitude));
        }
        if (loadExtents) {
            // Extents are read by position, so the first four columns of
            // BoundingBoxQueries.Columns.PROJECTION must stay in the order lat max, lon max, lat
            // min, lon min.
            region.latMax = boundingBoxCursor.getDouble(0);
            region.lonMax = boundingBoxCursor.getDouble(1);
            region.latMin = boundingBoxCursor.getDouble(2);
            region.lonMin = boundingBoxCursor.getDouble(3);
        }
        // The main guide name is used only for a region with no city and no area while busy is
        // set. In every other case the key comes from column 8 of the projection.
        if ((region.isVisible && busy)
                ) {
            region.resourceKey = queryMainGuideName();
        } else {
            // Column 8 is read by position, so reordering the projection changes which text
            // becomes the resource key.
            region.resourceKey = boundingBoxCursor.getString(8);
        }

        // A city region takes its name from ZCITYTRANSLATION and any other region from
        // ZCITYAREATRANSLATION, both in the current language. The name is null when no translation
        // row exists.
        region.setDisplayName(region.isSelected ? queryCityName(region.subregionId) : queryCityAreaName(region.sourceIndex));
        return region;
    }

    /**
     * Name of the guide flagged ZISMAIN in the current language. It returns an empty string when
     * no row matches or the query fails, never null.
     */
    private String queryMainGuideName() {
        Cursor defaultNameCursor = null;
        try {
            defaultNameCursor = this.database.queryGuarded("zguide", "left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK", new String[]{"ZGUIDETRANSLATION.zname"},
                    " ZGUIDE.ZISMAIN=1 " + " and ZGUIDETRANSLATION.zlanguage = '" + this.language + "'", new String[0], null);
            if ((defaultNameCursor != null) && (defaultNameCursor.moveToFirst())) {
                String str = defaultNameCursor.getString(0);
                return str;
            }
        } catch (Throwable localObject) {
        } finally {
            if (defaultNameCursor != null) {
                defaultNameCursor.close();
            }
        }
        return "";
    }

    /**
     * Translated city name in the current language. It returns null when the city has no
     * translation or the query fails.
     */
    private String queryCityName(int cityId) {
        Cursor cursor = null;
        String cityName;
        try {
            cursor = database.queryFirst("ZCITYTRANSLATION", new String[]{"zname"},
                    "zcity=" + cityId + " and ZLANGUAGE='" + this.language + "'", (String[]) null);
            if (cursor != null && (cursor.moveToFirst())) {
                cityName = cursor.getString(0);
                return cityName;
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same rule as queryCityName, for city areas: the value is null when nothing is found.
     */
    private String queryCityAreaName(int areaId) {
        Cursor defaultNameCursor = null;
        String areaName = null;
        try {
            defaultNameCursor = this.database.queryFirst("ZCITYAREATRANSLATION", new String[]{"zname"},
                    "ZCITYAREA=" + areaId + " and ZLANGUAGE='" + this.language + "'", (String[]) null);
            if ((defaultNameCursor != null) && (defaultNameCursor.moveToFirst())) {
                areaName = defaultNameCursor.getString(0);
                return areaName;
            }
        } catch (Throwable e) {
        } finally {
            if (defaultNameCursor != null) {
                defaultNameCursor.close();
            }
        }
        return areaName;
    }

    /**
     * Gets the attraction location name.
     */
    public final String getAttractionLocationName(int attractionId) {
        // Stays an empty string when the attraction id matches no row or the query fails. A found
        // row whose city or area is missing can still yield null.
        Cursor cursor = null;
        String name = "";
        try {
            // Outside city-area mode the name comes from the attraction's city; in city-area mode
            // it comes from its city area.
            if (!this.cityAreaMode) {
                // The translated name wins unless it is null or empty, in which case the
                // untranslated base name is used. The left joins keep the row even when no
                // translation exists.
                String q = " select case when  zcitytranslation.zname is not null and "
                        + " zcitytranslation.zname not like '' "
                        + "THEN  zcitytranslation.zname "
                        + "ELSE  zcity.zname " + "END "
                        + "from zattraction " + "left join zcity on "
                        + "zattraction.zcity=zcity.z_pk " + "left join "
                        + "zcitytranslation on "
                        + "zcitytranslation.zcity=zcity.z_pk and "
                        + "zcitytranslation.zlanguage='" + this.language + "'"
                        + " where zattraction.z_pk=" + attractionId;
                cursor = this.database.rawQueryGuarded(q);

            } else {
                String q = "select   case when  ZCITYAREATRANSLATION.zname is not "
                        + "null and  ZCITYAREATRANSLATION.zname not like '' "
                        + "THEN  ZCITYAREATRANSLATION.zname "
                        + "ELSE  ZCITYAREA.zname "
                        + "END "
                        + "from zattraction "
                        + "left join ZCITYAREA on "
                        + "zattraction.ZCITYAREA=ZCITYAREA.z_pk "
                        + "left join "
                        + "ZCITYAREATRANSLATION on "
                        + "ZCITYAREATRANSLATION.ZCITYAREA=ZCITYAREA.z_pk and "
                        + "ZCITYAREATRANSLATION.zlanguage='"
                        + this.language
                        + "' "
                        + "where zattraction.z_pk="
                        + attractionId;
                cursor = this.database.rawQueryGuarded(q);
            }
            if ((cursor != null) && (cursor.moveToFirst())) {
                name = cursor.getString(0);

            }
        } catch (Throwable e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    private MapRegion getMainCityBoundingBox(boolean includeExtension) {
        Cursor mainCityCursor = null;
        try {
            // Among cities flagged zismain, the lowest zposition wins. The ordering then returns
            // the first such city with its joined bounding box.
            mainCityCursor = this.database.queryGuarded("zcity",
                    "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ",
                    BoundingBoxQueries.Columns.PROJECTION, "zcity.zismain=1", null, " zcity.zismain desc, zcity.zposition asc limit 1");

            if (mainCityCursor != null) {
                mainCityCursor.moveToPosition(-1);
            }
            if (mainCityCursor != null && mainCityCursor.moveToNext()) {
                return readBoundingBox(includeExtension, mainCityCursor);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (mainCityCursor != null) {
                mainCityCursor.close();
            }
        }
    }

    private MapRegion getGuideBoundingBox(boolean includeExtension) {
        Cursor guideBounceBoxCursor = null;
        try {
            // Cities of guide 1 that have no bounding box (ZBOUNDINGBOX of 0 or less) are skipped.
            // Main cities are preferred, then the lowest zposition.
            guideBounceBoxCursor = this.database.queryGuarded("zcity",
                    "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ",
                    BoundingBoxQueries.Columns.PROJECTION, "zcity.zguide=1 and zcity.ZBOUNDINGBOX>0", null, " zcity.zismain desc, zcity.zposition asc limit 1");

            if (guideBounceBoxCursor != null) {
                guideBounceBoxCursor.moveToPosition(-1);
            }
            if (guideBounceBoxCursor != null && guideBounceBoxCursor.moveToNext()) {
                return readBoundingBox(includeExtension, guideBounceBoxCursor);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (guideBounceBoxCursor != null) {
                guideBounceBoxCursor.close();
            }
        }
    }

    private MapRegion getCityAreaBoundingBox(boolean includeExtension) {
        Cursor cityAreaBoundingBoxCursor = null;
        try {
            // There is no filter: the main city area comes first, then the lowest zposition.
            cityAreaBoundingBoxCursor = this.database.queryGuarded("zcityarea",
                    "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ",
                    BoundingBoxQueries.Columns.PROJECTION, null, null, " zcityarea.zismain desc, zcityarea.zposition asc limit 1");

            if (cityAreaBoundingBoxCursor != null) {
                cityAreaBoundingBoxCursor.moveToPosition(-1);
            }
            if (cityAreaBoundingBoxCursor != null && cityAreaBoundingBoxCursor.moveToNext())
                return readBoundingBox(includeExtension, cityAreaBoundingBoxCursor);
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cityAreaBoundingBoxCursor != null) {
                cityAreaBoundingBoxCursor.close();
            }
        }
    }

    private MapRegion getFirstCityAreaBoundingBox(boolean includeExtension) {
        Cursor cityAreaBoundingBoxCursor = null;
        try {
            cityAreaBoundingBoxCursor = this.database.queryGuarded("zcityarea",
                    "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ",
                    BoundingBoxQueries.Columns.PROJECTION, null, null, " zcityarea.zismain desc, zcityarea.zposition asc limit 1");
            if (cityAreaBoundingBoxCursor != null) {
                cityAreaBoundingBoxCursor.moveToPosition(-1);
            }
            if (cityAreaBoundingBoxCursor != null && cityAreaBoundingBoxCursor.moveToNext()) {
                return readBoundingBox(includeExtension, cityAreaBoundingBoxCursor);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cityAreaBoundingBoxCursor != null) {
                cityAreaBoundingBoxCursor.close();
            }
        }
    }

    private MapRegion getFallbackBoundingBox(boolean includeExtension) {
        Cursor boundingBoxCursor = null;
        try {
            // Boxes tied to neither a city nor a city area. The first one is taken and its
            // resource key is replaced by the main guide name.
            boundingBoxCursor = this.database.queryGuarded("ZBOUNDINGBOX", null,
                    BoundingBoxQueries.Columns.PROJECTION, "ZBOUNDINGBOX.zcityarea is null and ZBOUNDINGBOX.zcity is null", null, null);
            if (boundingBoxCursor != null) {
                boundingBoxCursor.moveToPosition(-1);
            }
            if (boundingBoxCursor != null && boundingBoxCursor.moveToNext()) {
                MapRegion bbr = readBoundingBox(includeExtension, boundingBoxCursor);
                // This overrides the key readBoundingBox chose, so a fallback box is always
                // labelled with the main guide name, or "" when none is found.
                bbr.resourceKey = queryMainGuideName();
                return bbr;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (boundingBoxCursor != null) {
                boundingBoxCursor.close();
            }
        }
    }

    /**
     * Fill pictures.
     *
     * @param json the json
     */
    public final void fillPictures(JSONArray json) {
        // Appends one object per pending picture to the caller's array. If a read throws, the loop
        // stops quietly and the entries already added stay in the array.
        Cursor cursor = null;
        try {
            cursor = this.queryUnsyncedPictures();

            while (cursor != null && cursor.moveToNext()) {
                PoiUpload pupload = new PoiUpload();
                pupload.id = cursor.getInt(cursor.getColumnIndex("ZPICTURE_Z_PK"));
                pupload.position = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZPOSITION"));
                pupload.imageFileName = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));
                pupload.longitude = cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZLONGITUDE"));
                pupload.latitude = cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZLATITUDE"));
                pupload.imageUpdatedAt = cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZIMAGEUPDATEDAT"));

                pupload.setDate(cursor.getLong(cursor.getColumnIndex("ZPICTURE_ZDATE")));
                pupload.attractionId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZATTRACTION"));
                pupload.caption = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZCAPTION"));
                pupload.copyright = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZCOPYRIGHT"));
                pupload.tripId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZTRIP"));
                pupload.alreadySuggested = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZALREADYSUGGESTED")) == 1;
                pupload.shouldShare = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZSHOULDSHARE")) == 1;
                pupload.isSuggest = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZISSUGGEST")) == 1;
                pupload.shareId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZIDSHARE"));
                pupload.shouldShareOnFacebook = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZSHOULDSHAREONFACEBOOK")) == 1;

                // Columns 0 to 2 are read by position and are, in order, zattraction.zidmtrip,
                // zattraction.zidshare and zattraction.ZIDLOCAL from queryUnsyncedPictures.
                JSONObject picture = pupload.toJson(cursor.getInt(0), cursor.getInt(1), cursor.getString(2));
                json.put(picture);
            }
        } catch (Throwable e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The caller owns the returned cursor and must close it. A picture qualifies when it belongs
     * to an attraction with no zidmtrip and no zidshare (both 0 or less), and when it has no share
     * id, was never shared, or was updated after zsharedAt.
     */
    public final Cursor queryUnsyncedPictures() {
        return this.database.queryGuarded("zpicture", "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction",
                new String[]{"zattraction.zidmtrip", "zattraction.zidshare", "zattraction.ZIDLOCAL", "zpicture.Z_PK as ZPICTURE_Z_PK", "zpicture.ZPOSITION as ZPICTURE_ZPOSITION", "zpicture.ZATTRACTION as ZPICTURE_ZATTRACTION", "zpicture.ZUPDATEDAT as ZPICTURE_ZUPDATEDAT", "zpicture.ZLONGITUDE as ZPICTURE_ZLONGITUDE", "zpicture.ZLATITUDE as ZPICTURE_ZLATITUDE", "zpicture.ZIMAGEUPDATEDAT as ZPICTURE_ZIMAGEUPDATEDAT", "zpicture.ZCREATEDAT as ZPICTURE_ZCREATEDAT", "zpicture.ZURI as ZPICTURE_ZURI", "zpicture.ZIMAGEFILENAME as ZPICTURE_ZIMAGEFILENAME", "zpicture.ZBASENAME as ZPICTURE_ZBASENAME", "zpicture.ZCOPYRIGHTOWNER as ZPICTURE_ZCOPYRIGHTOWNER", "zpicture.ZCOPYRIGHT as ZPICTURE_ZCOPYRIGHT", "zpicture.ZCAPTION as ZPICTURE_ZCAPTION", "zpicture.ZDATE as ZPICTURE_ZDATE", "zpicture.ZTRIP as ZPICTURE_ZTRIP", "zpicture.ZISSUGGEST as ZPICTURE_ZISSUGGEST", "zpicture.ZSHOULDSHARE as ZPICTURE_ZSHOULDSHARE", "zpicture.ZALREADYSUGGESTED as ZPICTURE_ZALREADYSUGGESTED", "ZPICTURE.ZSHOULDSHAREONFACEBOOK as ZPICTURE_ZSHOULDSHAREONFACEBOOK", "ZPICTURE.ZIDSHARE as ZPICTURE_ZIDSHARE"},
                "  zpicture.zattraction>0  and (zattraction.zidmtrip<=0 and zattraction.zidshare<=0) AND "
                + " (zpicture.zidshare =0 or " + "zpicture.zsharedAt is null or "
                + "zpicture.zupdatedAt > zpicture.zsharedAt)", null, null);
    }

    public final PointOfInterest loadAttraction(int pId) {
        Cursor poiCursor;
        poiCursor = null;
        try {
            // Only the id, zidmtrip and ZIDSHARE columns are read, so the joins on zsubject and
            // ZTRANSLATION do not affect the values returned.
            poiCursor = this.database
                    .queryGuarded(
                            "zattraction",
                            "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '"
                                    + this.language + "'",
                            new String[]{"zattraction.z_pk",
                                    "zattraction.zidmtrip",
                                    "zattraction.ZIDSHARE"},
                            " zattraction.z_pk=" + pId, new String[0], null);
            if ((poiCursor != null) && (poiCursor.moveToNext())) {
                PointOfInterest poi = new PointOfInterest(poiCursor.getInt(0));
                poi.mtripId = poiCursor.getInt(1);
                poi.shareId = poiCursor.getInt(2);
                return poi;

            }
        } catch (Throwable e) {
            // ignore
        } finally {
            if (poiCursor != null) {
                poiCursor.close();
            }
        }
        // Null when no attraction has this id or the query fails.
        return null;
    }

    /**
     * Query all visits for upload.
     */
    public final Cursor queryVisits() {
        // The caller must close the returned cursor, which is null when the query throws.
        Cursor visits;
        visits = null;
        try {
            // Only visits on the main, active trip to active, non-hidden attractions are returned.
            // Rows whose period type has ZISACCOMMODATION equal to 1 are excluded, and in SQL so
            // are rows where that value is null. Results are ordered by period type.
            visits = this.database.queryGuarded(
                    "ZVISIT",
                    "left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk left join ztrip on zvisit.ztrip=ztrip.z_pk left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY left join zperiodType on ZVISIT.zperiodType=zperiodType.z_pk",
                    TripQueryColumns.VISIT_PROJECTION,
                    "ztrip.zismain=1 and ztrip.zisactive=1 and ZATTRACTION.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and  zperiodType.ZISACCOMMODATION!=1",
                    null, "ZVISIT_ZPERIODTYPE");
        } catch (Throwable e) {
            // ignore
        }
        return visits;
    }

    /**
     * List facilities by Attraction id
     */
    public final HashMap<String, ArrayList<String>> getAttractionFacilities(int poiId) {
        Cursor c = null;
        // Keys are facility type names and values are facility names, in the query's order. An
        // empty map is returned when the attraction has no facilities or the query fails.
        HashMap<String, ArrayList<String>> results = new HashMap<String, ArrayList<String>>();
        try {
            // The language tests in the where clause drop rows that lack a translation in the
            // current language, even though the joins are left joins.
            c = this.database
                    .queryDistinct(
                            "zattraction",
                            "left join ZPOIHOTELFACILITY on ZPOIHOTELFACILITY.zattraction=zattraction.z_pk left join ZHOTELFACILITYTRANSLATION on ZPOIHOTELFACILITY.zhotelfacility=ZHOTELFACILITYTRANSLATION.zhotelfacility left join ZHOTELFACILITY on ZPOIHOTELFACILITY.zhotelfacility=zhotelfacility.z_pk left join ZFACILITYTYPE on ZHOTELFACILITY.zfacilitytype=ZFACILITYTYPE.z_pk left join ZFACILITYTYPETRANSLATION on  ZFACILITYTYPE.z_pk=ZFACILITYTYPETRANSLATION.ZFACILITYTYPE",
                            new String[]{
                                    "ZHOTELFACILITYTRANSLATION.zname",
                                    "ZFACILITYTYPETRANSLATION.zname"},
                            "zattraction.z_pk=" + poiId + " and ZFACILITYTYPETRANSLATION.zlanguage like '" + this.language
                                    + "' and " + "ZHOTELFACILITYTRANSLATION.zlanguage like '" + this.language + "' ",
                            null, "ZFACILITYTYPETRANSLATION.zidmtrip,ZFACILITYTYPETRANSLATION.zname");

            // group facility names by facility type
            while (c != null && c.moveToNext()) {
                String facility = c.getString(0);
                String facilityType = c.getString(1);

                // The first facility of a type creates its list; later ones are appended, so the
                // order inside each list follows the query's sort on zidmtrip and then name.
                if (results.containsKey(facilityType)) {
                    results.get(facilityType).add(facility);
                } else {
                    ArrayList<String> newFacilityTypeList = new ArrayList<>();
                    newFacilityTypeList.add(facility);
                    results.put(facilityType, newFacilityTypeList);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    /**
     * List all strings (name) present in a multilingual table
     *
     * @param ztable - table name
     */
    public final ArrayList<String> loadStrings(String ztable) {
        return this.database.listColumns(ztable);
    }

}
