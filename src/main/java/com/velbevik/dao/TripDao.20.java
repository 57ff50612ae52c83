package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.types.DateMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import java.util.ArrayList;
import java.util.Date;

/**
 * specific access to data models (like poi, trip, ecc)
 */
public class TripDao {

    protected String language;
    protected DatabaseAccess database;
    protected ContentValues values = new ContentValues();
    public Context context;
    boolean busy = false;

    /**
     * builds and runs a query searching for POIs inside the box around the current accommodation
     */
    public final Cursor queryPoisNearTrip(String nameQuery, int excludeMainTrip, DateMode sort, ArrayList<String> types, String filterClause) {

        Cursor nearCursor = null;
        try {
            // try to get the accommodation POI
            PointOfInterest accommodation = loadCurrentAccommodation();
            if (accommodation != null) {

                // calculate the geographic box around the accommodation
                TripSettings settings = TripSettings.getInstance(this);
                MapRegion box = GeoUtils.boundingBox(accommodation, settings.searchRadius);
                if (box != null) {

                    // set columns
                    String[] columns = TripQueryColumns.withLocationDistance(accommodation, TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION);

                    // set joins
                    String joins = "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  " + categoryTranslationJoin() +
                            " " + buildCityJoin() + "     " +
                            " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " +
                            "and ZTRANSLATION.zlanguage like '" + language + "' " +
                            "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

                    // set selection
                    StringBuilder selection = new StringBuilder();
                    selection.append(StringUtils.isEmpty(nameQuery) ? " " : buildNameFilter(nameQuery)).
                            append((accommodation.id > 0 ? " zattraction.z_pk!=" + accommodation.id + " and " : "")).
                            append(buildCategoryFilter(types)).
                            append("  and   zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").
                            append((excludeMainTrip > 0 ? " and zsubject.zidmtrip = " + excludeMainTrip : "")).
                            append(" ").
                            append(" and ( " + "   (ZATTRACTION.ZLATITUDE BETWEEN " + box.latMin + " AND " + box.latMax + " AND zattraction.zlongitude BETWEEN " + box.lonMin + " AND " + box.lonMax + ")" + " ) ").
                            append(filterClause == null ? "" : filterClause).
                            append(sort == DateMode.DISTANCE ? String.format(sort.orderClause, GeoUtils.hasLocation(accommodation) ? "ZA_ZDISTANCE desc , " : "") : sort.orderClause);

                    // run the query
                    nearCursor = database.queryGuarded("zattraction", joins, columns,
                            selection.toString(),
                            new String[0], null);
                }
            }

        } catch (Throwable ex) {
        }
        return nearCursor;
    }

    /**
     * loads the current accommodation POI
     * @return the point of interest
     */
    public final PointOfInterest loadCurrentAccommodation() {

        PointOfInterest res = null;
        Cursor cursor = null;
        try {
            // run the query
            String orderByCluase = "zvisit.zdaynumber limit 1";
            cursor = this.database.queryGuarded("ztrip",
                    " left join zvisit on ztrip.z_pk=zvisit.ztrip " +
                            "left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype " +
                            "left join zattraction on zvisit.zattraction=zattraction.z_pk " +
                            " left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            " left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction",
                    TripQueryColumns.ATTRACTION_RATING_PROJECTION,
                    "ztrip.ZISTEMPLATE!=1 and ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1 and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER"
                    , new String[0], orderByCluase);

            // load the POI from the cursor
            if (cursor != null && cursor.moveToNext()) {

                res = new PointOfInterest(cursor.getInt(cursor.getColumnIndex("_id")));
                res.latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
                res.longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
                res.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                res.idMtrip = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                res.rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                res.category = resolveIdMtrip(cursor, cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY")));
                res.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                res.mainColor = StringUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                res.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                res.showRating = cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING")) == 1;

            }
        } catch (Throwable ex) {
            res = null;
        } finally {
            // close the cursor
            if (cursor != null) {
                cursor.close();
            }
        }
        // return
        return res;
    }

    /**
     * Queries POIs filtered by subject (favorites, accommodation, or trip), date mode,
     * category, and an optional name substring.
     *
     * @param subjectId sentinel (900001=favorites, 900000=accommodation) or trip id
     * @param sort the date mode for sorting
     * @param types category label filters
     * @param locationSource fallback position for distance projection
     * @param nameFilter optional name substring (empty string to skip)
     * @return cursor of filtered POIs
     */
    public final Cursor queryPoisForSubject(int subjectId, DateMode sort, ArrayList<String> types,
                                             org.a.a.a.a.b locationSource, String nameFilter) {
        Cursor fnCursor = null;
        try {

            // set the columns
            String[] columns = TripQueryColumns.withLocationDistance(locationSource, TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION);

            // set the joins
            String joins = "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                    "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  " + categoryTranslationJoin() +
                    " " + buildCityJoin() + "     " +
                    " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  " +
                    "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " +
                    "and ZTRANSLATION.zlanguage like '" + language + "' " +
                    "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

            // set the selection
            StringBuilder selection = new StringBuilder();
            selection.append(subjectId == 900001 ? " (zattraction.zfavorite=1 ) " : (subjectId == 900000 ? " zsubject.ztype='accommodation'" : ("zsubject.zidmtrip=" + subjectId))).
                    append(cityFilterClause(subjectId == 900001, false)).
                    append("  and zsubject.ztype not like 'free_text' and ").
                    append(StringUtils.isEmpty(nameFilter) ? " " : buildNameFilter(nameFilter)).
                    append(buildCategoryFilter(types)).
                    append(" and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").
                    append(sort == DateMode.DISTANCE ? String.format(sort.orderClause, GeoUtils.isValidPoint(locationSource) ? "ZA_ZDISTANCE desc , " : "") : sort.orderClause);

            // run the query
            fnCursor = this.database.queryGuarded("zattraction", joins, columns,
                    selection.toString(),
                    new String[0], null);

        } catch (Throwable t) {
        }
        return fnCursor;
    }

    /**
     * Queries POIs, adding a section count column when sorting by area or municipality without a name filter
     * @param nameFilter filter by name of destination
     * @param subjectId the trip id (or 900001 for favorites)
     * @param sortMode the date mode for sorting
     * @param categoryFilter array of category label filters
     * @param filterClause Null, or an extra clause appended to the selection
     * @return Return cursor with selected points of interest
     */
    public final Cursor queryPoiSections(String nameFilter, int subjectId, DateMode sortMode, ArrayList<String> categoryFilter, String filterClause) {
        Cursor poiCursor = null;

        try {
            // whether we are in favorites mode
            boolean favoritesMode = false;
            if (subjectId == 900001) {
                favoritesMode = true;
            }

            // favorites condition
            String favoritesCondition = " (zattraction.zfavorite=1 ) ";

            // set the joins
            StringBuilder ck = new StringBuilder();
            ck.append("left join zsubject on zattraction.zsubject=zsubject.z_pk ")
                    .append("   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ").
                    append(categoryTranslationJoin()).append(" ").append(buildCityJoin()).
                    append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ").
                    append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " +
                            " and ZTRANSLATION.zlanguage like '" + language + "' ").
                    append(favoritesMode ? " left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk " : "").
                    append(" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");

            // set the selection
            boolean hasNameFilter = !StringUtils.isEmpty(nameFilter);
            StringBuilder sb = new StringBuilder();
            sb.append(favoritesMode ? favoritesCondition : (subjectId == 900000 ? " zsubject.ztype='accommodation'" : ("zsubject.zidmtrip=" + subjectId))).
                    append(cityFilterClause(favoritesMode, false)).
                    append("  and zsubject.ztype not like 'free_text' and ").
                    append(hasNameFilter ? buildNameFilter(nameFilter) : " ").
                    append(buildCategoryFilter(categoryFilter)).
                    append("  and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)");
            String where = sb.toString();

            // append the extra clause and the sort mode
            sb.append(filterClause == null ? "" : filterClause).
                    append(sortMode == DateMode.DISTANCE ? String.format(sortMode.orderClause, "") : sortMode.orderClause);

            // set the selection and section field
            String selection = sb.toString();
            String field = "";
            if (!hasNameFilter && sortMode == DateMode.AREA) {
                field = "(SELECT count(distinct(CASE WHEN ZCITYAREATRANSLATION.zname IS NOT NULL and ZCITYAREATRANSLATION.zname  not like '' THEN ZCITYAREATRANSLATION.zname ELSE ZCITYAREA.ZNAME END))  FROM zattraction  " + ck.toString() + " where " + where + " ) as SECTION_COUNT";
            } else if (!hasNameFilter && sortMode == DateMode.MUNICIPALITY) {
                field = "(SELECT count(distinct(ZATTRACTION.ZMUNICIPALITY))  FROM zattraction " + ck.toString() + " where  " + where + " ) as SECTION_COUNT";
            }

            // set the columns
            String[] columns;
            if (favoritesMode) {
                if (!StringUtils.isEmpty(field)) {
                    columns = TripQueryColumns.appendColumns(TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION, " zpoipricecategory.zprice as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID", field);
                } else {
                    columns = TripQueryColumns.appendColumns(TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION, " zpoipricecategory.zprice as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID");
                }
            } else {
                if (!StringUtils.isEmpty(field)) {
                    columns = TripQueryColumns.appendColumns(TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION, field);
                } else {
                    columns = TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION;
                }
            }

            // run the query
            poiCursor = this.database.queryGuarded("zattraction", ck.toString(), columns, selection, new String[0], null);
        } catch (Throwable e) {
        }
        return poiCursor;
    }

    /**
     * Queries the active tour POIs tagged with tag 69 whose related POI belongs to the given subject.
     * @param nameFilter optional name substring (empty string to skip)
     * @param subjectId zidmtrip of the subject the related POIs belong to
     */
    public final Cursor queryTourPois(String nameFilter, int subjectId) {
        Cursor cursor = null;

        try {
            String[] columns = TripQueryColumns.DISTINCT_ATTRACTION_PRICE_PROJECTION;

            // joins: modeltag -> tag -> ZPOIRELATION -> subject, city, visits, translations, prices, pictures
            String joins = "left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk " +
                    "left join ztag on zmodeltag.ztag=ztag.z_pk " +
                    "left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk " +
                    "left join zsubject on zsubject.z_pk=zattraction.zsubject " +
                    buildCityJoin() + " " +
                    " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                    " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "' " +
                    "left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk " +
                    " left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

            // filter: active POIs tagged with tag 69 and related to an active POI of the given subject
            String filter = "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    " and zsubject.ztype='tour'" +
                    " and ztag.zidmtrip=69" +
                    " and ZPOIRELATION.ztopoi not null and ZPOIRELATION.ztopoi in (" +
                    "select zattraction.z_pk from zattraction " +
                    "left join zsubject on zsubject.z_pk=zattraction.zsubject where zattraction.ZISACTIVE=1 " +
                    " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    " and zsubject.zidmtrip=" + subjectId + ")  " +
                    cityFilterClause(false, false) +
                    "  and zsubject.ztype not like 'free_text' " +
                    (!StringUtils.isEmpty(nameFilter) ? " and " + buildNameFilter(nameFilter) : "     ") +
                    " order by zattraction.zpopularityrank desc , ZATTRACTION.ZNAME COLLATE NOCASE  asc ";

            cursor = this.database.queryGuarded("zattraction", joins, columns,
                    filter,
                    new String[0], null);
        } catch (Throwable ex) {
        }
        return cursor;
    }

    /**
     * Returns POIs tagged with a specific modeltag belonging to the selected trip.
     *
     * @param nameFilter optional name substring (empty string to skip)
     * @param subjectId the trip id
     * @param modeltagId the tag id from ztag to filter by
     * @return cursor with distinct grouped POI results
     */
    public final Cursor queryPoisByTag(String nameFilter, int subjectId, int modeltagId) {
        Cursor poiCursor = null;

        try {
            String[] columns = TripQueryColumns.DISTINCT_GROUPED_PROJECTION;

            // tag 69 is the default value
            int tripTag = modeltagId > 0 ? modeltagId : 69;

            StringBuilder ck = new StringBuilder();
            ck.append("left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk ")
                    .append("left join ztag on zmodeltag.ztag=ztag.z_pk ")
                    .append("left join zsubject on zattraction.zsubject=zsubject.z_pk ")
                    .append("   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ").
                    append(categoryTranslationJoin()).append(" ").append(buildCityJoin()).append("     ").
                    append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ").
                    append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " +
                            "and ZTRANSLATION.zlanguage='" + language + "'").
                    append(" left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk ").
                    append(" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");

            StringBuilder sb = new StringBuilder();
            sb.append("ztag.zidmtrip=").append(tripTag).
                    append(" and zsubject.zidmtrip=").append(subjectId).
                    append(cityFilterClause(subjectId == 900001, false)).
                    append("  and zsubject.ztype not like 'free_text' ").
                    append(StringUtils.isEmpty(nameFilter) ? " and " : (" and " + buildNameFilter(nameFilter))).
                    append(" zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").
                    append(DateMode.RATE.orderClause);

            poiCursor = this.database.queryGuarded("zattraction", ck.toString(), columns, sb.toString(), new String[0], null);
        } catch (Throwable t) {
        }
        return poiCursor;
    }

    /**
     * Returns POIs annotated with MIN(zprice) from zpoipricecategory
     *
     * @param nameFilter optional name substring (empty string to skip)
     * @param subjectId the trip id (or 900001 for favorites)
     * @param sortMode the date mode for sorting
     * @param categoryFilter array of category label filters
     * @return cursor with min-price POI results
     */
    public final Cursor queryPoisWithMinPrice(String nameFilter, int subjectId, DateMode sortMode, ArrayList<String> categoryFilter) {
        Cursor poiCursor = null;

        try {
            String[] columns = TripQueryColumns.appendColumns(TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION,
                    "min(zpoipricecategory.zprice) as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID");

            StringBuilder ck = new StringBuilder();
            ck.append("left join zsubject on zattraction.zsubject=zsubject.z_pk ")
                    .append("   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ").
                    append(categoryTranslationJoin()).append(" ").append(buildCityJoin()).
                    append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ").
                    append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk " +
                            " and ZTRANSLATION.zlanguage like '" + language + "'").
                    append(" left join zpoipricecategory on zpoipricecategory.zattraction=zattraction.z_pk ").
                    append(" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");

            boolean favoritesMode = subjectId == 900001;
            boolean hasNameFilter = !StringUtils.isEmpty(nameFilter);
            StringBuilder sb = new StringBuilder();
            sb.append(subjectId != 900001 ? (subjectId == 900000 ? " zsubject.ztype='accommodation'" : ("zsubject.zidmtrip=" + subjectId))
                            : " (zattraction.zfavorite=1 ) ").
                    append(cityFilterClause(favoritesMode, false)).
                    append("  and zsubject.ztype not like 'free_text' and ").
                    append(hasNameFilter ? buildNameFilter(nameFilter) : " ").
                    append(buildCategoryFilter(categoryFilter)).
                    append("  and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  ").
                    append(sortMode == DateMode.DISTANCE ? String.format(sortMode.orderClause, "") : sortMode.orderClause);

            poiCursor = this.database.queryGuarded("zattraction", ck.toString(), columns, sb.toString(), new String[0], null);
        } catch (Throwable t) {
        }
        return poiCursor;
    }

    /**
     * Queries a limited number of POIs of a trip, sorted by distance.
     *
     * @param subjectId the trip id
     * @param location fallback position for distance projection
     * @param filter optional name substring (empty string to skip)
     * @param types category label filters
     * @param maxCount maximum number of POIs to return
     * @return cursor with limited POI results
     */
    public final Cursor queryPoisWithLimit(int subjectId, org.a.a.a.a.b location, String filter, ArrayList<String> types, int maxCount) {
        new NullTarget();
        Cursor cursor = null;
        try {

            // set the columns
            String[] columns = TripQueryColumns.withLocationDistance(location, TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION);

            // set the join
            String leftJoin = "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                    "  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  " + categoryTranslationJoin() + " " + buildCityJoin() + "     " +
                    " left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " +
                    " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "'  " +
                    "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

            // set the selection, the distance sort and the limit
            String inTripOnlyFilter = " zsubject.zidmtrip= " + subjectId;
            String selection = " zattraction.ZISACTIVE=1 " +
                    "and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and (" + inTripOnlyFilter + ") " + cityFilterClause(false, false) + " and " + (StringUtils.isEmpty(filter) ? " " : buildNameFilter(filter)) + " " +
                    buildCategoryFilter(types) + String.format(DateMode.DISTANCE.orderClause, GeoUtils.isValidPoint(location) ? "ZA_ZDISTANCE desc , " : "") + " limit " + maxCount;

            // run
            cursor = this.database.queryGuarded("zattraction", leftJoin, columns, selection, new String[0], null);
        } catch (Throwable throwable) {
        }
        return cursor;
    }

    /**
     * Returns the converted timestamp of the data update
     * @return a long that expresses the time
     */
    public final long getUpdateTimestamp() {
        return AppUtils.parseTimestamp(readUpdateTimestamp(), true);
    }

    /**
     * Private method that reads the update timestamp from the guide table
     * @return the timestamp, as a number, or -1
     */
    private long readUpdateTimestamp() {
        long updateTimestamp = -1;
        Cursor cursor = null;
        try {
            // read the timestamp
            cursor = this.database.queryWithArgs("zguide", new String[]{"ZUPDATETIMESTAMP"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    updateTimestamp = cursor.getLong(0);
                }
            }
        } catch (Throwable ex) {
            updateTimestamp = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateTimestamp;
    }

    /**
     * stores the update timestamp in the guide table
     * @param timestamp the timestamp to set, in seconds
     * @return always false
     */
    public final boolean setUpdateTimestamp(long timestamp) {
        this.clearValues();
        ContentValues values = this.values;
        try {
            // add update timestamp
            values.put("ZUPDATETIMESTAMP", "" + AppUtils.elapsedSeconds(new Date(timestamp * 1000).getTime()));

            // only in main guide
            this.updateRows("zguide", "zismain=1 or zismain is null ", values, null);
        } catch (Throwable ex) {
            return false;
        } finally {
            this.clearValues();
        }
        return false;
    }

    /**
     * migrates the city ids from latitude and longitude
     * @return true if the migration had already been done, false otherwise
     */
    public final boolean migrateCityIds() {

        Cursor c = null;
        try {
            if (AppPreferences.getInstance(context).getBoolean("mig_user_poi_2")) {
                return true;
            }
            // clear values
            values.clear();

            // get all attractions without city
            c = this.database.rawQueryGuarded("SELECT ZATTRACTION.z_pk,ZATTRACTION.zlatitude,ZATTRACTION.zlongitude  FROM ZATTRACTION where (zattraction.zcity<1 or zattraction.zcity is null ) and ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) ");
            while (c != null && c.moveToNext()) {
                org.a.a.a.a.b point = new org.a.a.a.a.b(c.getDouble(1), c.getDouble(2));
                MapRegion box = findBoxByPoint(point);
                int idCity = 1;
                if (box != null) {
                    idCity = box.subregionId;
                }
                if (idCity <= 0 && box != null && box.isUpdated) {
                    if (box.isSelected) {
                        idCity = getCityIdByAreaId(box.subregionId);
                    } else {
                        idCity = getCityIdByAreaId(box.sourceIndex);
                    }
                }
                values.put("zcity", idCity);
                updateRows("zattraction", "z_pk=" + c.getInt(0), values, null);
            }
            // set the preference
            AppPreferences.getInstance(context).putBoolean("mig_user_poi_2", true);
        } catch (Throwable t) {
            return false;
        } finally {
            // close the cursor
            if (c != null) {
                c.close();
            }
            clearValues();
        }
        return false;
    }

    /**
     * gets the id_mtrip of the main subject found in the database
     * @return the id
     */
    public final int getMainSubjectId() {
        int res = -1;
        Cursor c = null;
        try {

            // get the subjects ids
            c = this.database.rawQueryGuarded("select zsubject.zidmtrip from ztrip left join ZPERIODTYPESUBJECT on ZPERIODTYPESUBJECT.zperiodtype=ztrip.ZCURRENTPERIOD  " +
                    " left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject where ztrip.zismain=1");
            if (c != null) {
                if (c.moveToFirst()) {
                    res = c.getInt(0);
                }
            }
        } catch (Throwable t) {
            res = -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * counts the visits for the current main trip
     * @return the number of visits
     */
    public final int countMainTripVisits() {
        Cursor c = null;
        int res = 0;
        try {
            // count the visits
            c = this.database.rawQueryGuarded(" SELECT COUNT(*) FROM ZPOIVISIT left join ZTRIP on ZPOIVISIT.ZTRIP=ZTRIP.Z_PK where ZTRIP.ZISMAIN=1");
            if (c != null) {
                if (c.moveToFirst()) {
                    res = c.getInt(0);
                }
            }
        } catch (Throwable t) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Count the number of local POIs added by the user. These POIs do not belong to any trip or subject
     * and also are not public in the share list
     * @return the number of pois
     */
    public final int countLocalPois() {
        int res = 0;
        Cursor c = null;
        try {
            c = this.database.rawQueryGuarded(" SELECT COUNT(*) FROM ZATTRACTION where (zidmtrip is null or zidmtrip<1) and zidlocal not null and (zidshare<1 or zidshare is null)");
            if (c != null) {
                if (c.moveToFirst()) {
                    res = c.getInt(0);
                }
            }
        } catch (Throwable t) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Count the number of "own" reviews not yet suggested.
     * Review of user (id_user profile), related to a poi with an id_mtrip
     * @return the number
     */
    public final int countOwnReviews() {
        int res = 0;
        Cursor c = null;
        try {
            // find the reviews of my profile
            String sql = "SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction"
                    + " where (ZREVIEW.ZUSERID is null or ZREVIEW.ZUSERID=" + AppPreferences.getInstance(this.context).getProfile(this.context).userId + ")"
                    + " and ZREVIEW.zname like 'me' and (zreview.zidmtrip is null or zreview.zidmtrip=0) and " +
                    "zreview.ZALREADYSUGGESTED=0 and zattraction.zidmtrip>0";
            c = this.database.rawQueryGuarded(sql);
            if (c != null) {
                if (c.moveToFirst()) {
                    res = c.getInt(0);
                }
            }
        } catch (Throwable t) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }


}
