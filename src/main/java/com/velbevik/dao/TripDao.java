package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import com.velbevik.enums.DateMode;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MapOverlays;
import com.velbevik.util.StringUtils;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.osm.geo.MapRegion;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import android.util.SparseArray;
import com.velbevik.model.Candidate;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Waypoint;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.model.OsmFeature;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.model.Stop;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.osm.views.markers.RouteOverlayItem;
import com.skobbler.ngx.map.SKBoundingBox;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.item.OsmEntry;
import android.os.Bundle;
import com.velbevik.model.Trip;
import com.velbevik.view.TripSummary;
import org.json.JSONObject;
import android.app.Activity;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.ScheduleItem;
import com.velbevik.model.ScoredLabel;
import com.velbevik.types.OpeningType;
import com.velbevik.view.comparator.ItemRankComparator;
import android.support.v4.app.FragmentActivity;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.PoiJsonBuilder;
import com.velbevik.model.PoiUpload;
import android.database.DatabaseUtils;
import com.velbevik.util.TripHelper;
import com.velbevik.model.PoiDetails;
import com.velbevik.model.Tally;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.RatingPayload;
import com.velbevik.model.Place;
import com.velbevik.model.MediaEntry;
import org.json.JSONArray;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.QueryTimer;
import org.pellatec.track.GeoPoint;
import android.database.MatrixCursor;
import android.graphics.Color;
import com.velbevik.util.AppConstants;
import com.velbevik.model.Entity;
import com.velbevik.model.RouteEntry;
import com.velbevik.dao.columns.BoundingBoxColumns;
import com.velbevik.view.fragment.FilterListItem;
import com.velbevik.util.XmlValueParser;
import org.xml.sax.InputSource;
import com.velbevik.data.cache.DataSyncer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import java.util.UUID;
import java.util.Collections;
import java.util.Locale;
import java.math.BigDecimal;
import java.io.InputStream;

/**
 * Reads trip planning data from the local database and turns rows into model objects. Every query
 * goes through queryGuarded, and a failure never escapes: each method catches Throwable and
 * returns whatever it had built.
 */
/**
 * Data access object for trips and their related POIs.
 */
/**
 * specific access to data models (like poi, trip, ecc)
 */
public class TripDao {
    /**
     * The app mode: takes a city area as focus. Default = false.
     */
    public boolean cityAreaMode = false;
    /**
     * The context; also passed to AppPreferences when reading the user profile
     * (getAppSettings, getReviews). The constructors set it.
     */
    public Context context;
    /** Database access layer used for all reads and writes. */
    protected DatabaseAccess database;
    boolean busy = false;
    boolean cityFiltered;
    /**
     * The current selected language.
     */
    protected String language;
    private HashMap<String, String> metroLineCache;
    /**
     * Reused content-values holder for insert/update operations. This is scratch storage shared
     * by the DAO's update calls, which makes them unsafe to run at the same time on one instance.
     */
    protected ContentValues values = new ContentValues();

    public TripDao(Context context) {
        this(context, AppConfig.getInstance(context).getAppName());
    }

    public TripDao(Context context, String guideName) {
        this(context, guideName, true);
    }

    public TripDao(Context context, String guideName, boolean storeCityName) {
        this.context = context;
        database = new DatabaseAccess(context, StoragePaths.getPoiDbName(guideName, context));
        cityAreaMode = hasFacebookCaError();
        busy = isKeyValid(TripDao.this.context.getString(R.string.ERROR_CODE_F_BY_CF));
        cityFiltered = cityAreaMode || busy;
        language = resolveLanguage(AppPreferences.normalizeLanguage(AppPreferences.getLocale(context).getLanguage()));
        if (storeCityName) {
            String cityName = queryMainGuideName();
            AppPreferences.getInstance(this.context).putString("HACK_ZCITY_ZNAME_VALUE", StringUtils.isEmpty(cityName) ? defaultGuideName(this.context) : cityName);
        }
    }

    public final boolean drawNodeRoute(int nodeIndex, Context context, SKMapSurfaceViewIMap mapView) {
        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context).getVoyageDataDir(this) + "/name_to_nodes_dat.PNG"));
            try {
                float[] weights = new float[]{0.5F, 0.0F, 0.5F, 0.5F};
                // The file is a table of 4-byte big-endian ints: entry nodeIndex+1 holds the
                // position where this route's node run starts, so index 0 maps to the fourth int.
                stream.skipBytes((nodeIndex + 1) * 4);
                int nodeId = stream.readInt();
                List<SKCoordinate> coords = new ArrayList<SKCoordinate>();

                // -1 ends the node list, -2 closes the current polyline
                while (true) {
                    // Each step reopens the file and skips nodeId*4 bytes, so a route of n nodes
                    // costs n opens of each file; the outer stream is only used for the first
                    // lookup.
                    int nodeValue = readNodeEntry(nodeId, context);
                    // Stopping when the map view is destroyed drops any pending coordinates; the
                    // check after the loop then skips the final polyline too.
                    if (nodeValue == -1 || mapView.isDestroyed()) {
                        break;
                    }
                    if (nodeValue == -2) {
                        mapView.addRoutePolyline(MapOverlays.createRedPolyline(coords));
                        coords = new ArrayList<SKCoordinate>();
                    } else {
                        double[] coord = readNodeCoordinate(nodeValue, context);
                        // The coordinate file stores longitude first, then latitude, so the pair
                        // is swapped for SKCoordinate.
                        coords.add(new SKCoordinate(coord[1], coord[0]));
                    }
                    ++nodeId;
                }

                // A route that ends with -2 leaves coords empty here, so no empty polyline is
                // drawn.
                if (!coords.isEmpty() && !mapView.isDestroyed()) {
                    mapView.addRoutePolyline(MapOverlays.createRedPolyline(coords));
                }
            } finally {
                stream.close();
            }

            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Reads one int at byte offset nodeId*4; for nodeId 10 that is offset 40.
     */
    private int readNodeEntry(int nodeId, Context context) {
        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context).getVoyageDataDir(this) + "/name_to_nodes_dat.PNG"));
            try {
                int offset = nodeId * 4;
                stream.skipBytes(offset);
                return stream.readInt();
            } finally {
                stream.close();
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Each node takes 16 bytes, two doubles; node 3 starts at byte 48. The pair is returned in
     * file order.
     */
    private double[] readNodeCoordinate(int nodeValue, Context context) {
        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context).getVoyageDataDir(this) + "/coord_streets_node_dat.PNG"));
            try {
                // nodeValue*16 is int arithmetic, so values above about 134 million overflow the
                // offset.
                int offset = nodeValue * 16;
                stream.skipBytes(offset);
                return new double[]{stream.readDouble(), stream.readDouble()};
            } finally {
                stream.close();
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Same run format as drawNodeRoute, but it keeps the raw file order of the pair and has no
     * cancel check, so it reads until -1 or a failure.
     */
    public final ArrayList<ArrayList<org.pellatec.track.GeoPoint>> getStreetById(int nodeIndex, Context context) {
        ArrayList<ArrayList<org.pellatec.track.GeoPoint>> routes = new ArrayList<ArrayList<org.pellatec.track.GeoPoint>>();

        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context).getVoyageDataDir(this) + "/name_to_nodes_dat.PNG"));
            try {
                int firstIndex = nodeIndex + 1;
                stream.skipBytes(firstIndex * 4);
                int nodeId = stream.readInt();
                ArrayList<org.pellatec.track.GeoPoint> current = new ArrayList<org.pellatec.track.GeoPoint>();

                while (true) {
                    int nodeValue = readNodeEntry(nodeId, context);
                    if (nodeValue == -1) {
                        break;
                    }
                    if (nodeValue == -2) {
                        routes.add(current);
                        current = new ArrayList<org.pellatec.track.GeoPoint>();
                    } else {
                        double[] coord = readNodeCoordinate(nodeValue, context);
                        current.add(new org.pellatec.track.GeoPoint(coord[0], coord[1]));
                    }
                    ++nodeId;
                }

                // The last group is always added, so a run ending in -2 yields a trailing empty
                // list, and a run that is only -1 yields one empty list.
                routes.add(current);
            } finally {
                stream.close();
            }
        } catch (Throwable ex) {
        }

        return routes;
    }

    /**
     * Hands a checked failure on unchecked, so that a caller can write "throw rethrow(ex)".
     */
    private static RuntimeException rethrow(Throwable ex) {
        if (ex instanceof Error) {
            throw (Error) ex;
        }
        if (ex instanceof RuntimeException) {
            return (RuntimeException) ex;
        }
        return new RuntimeException(ex);
    }

    /**
     * The code of the ZLANGUAGE row flagged ZDEFAULTLANGUAGE=1 (first by position); "en" when no
     * row is flagged or the query fails.
     */
    public final String getDefaultLanguage() {
        Cursor cursor = null;
        try {
            cursor = database.queryWithArgs("ZLANGUAGE", new String[]{"zcode"}, "ZDEFAULTLANGUAGE=?", new String[]{"1"}, "zposition asc");
            if (cursor != null && cursor.moveToFirst() && !StringUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (Throwable ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "en";
    }

    /**
     * Returns code only when ZLANGUAGE has a matching zcode; null, empty, unmatched codes and
     * query errors all fall back to the default language.
     */
    public final String resolveLanguage(String code) {
        Cursor cursor = null;
        if (code != null && code.length() > 0) {
            try {
                String[] columns = new String[]{"zcode"};
                // LIKE matches case-insensitively for ASCII in SQLite, and % or _ in code act as
                // wildcards.
                String filter = " zcode like '" + code + "'";
                cursor = database.queryFirst("ZLANGUAGE", columns, filter, (String[]) null);
                if (cursor != null && cursor.getCount() > 0) {
                    return code;
                }
            } catch (Exception ex) {
                // unknown or unreadable language: fall back to the default one
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return getDefaultLanguage();
        } else {
            return getDefaultLanguage();
        }
    }

    /**
     * Looks up the guide name translated into the language flagged ZDEFAULTLANGUAGE=1; an empty
     * name or an error falls back to the untranslated guide title.
     */
    private String defaultGuideName(Context context) {
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("zguide", "left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK " + "left join zlanguage on zlanguage.zcode=ZGUIDETRANSLATION.zlanguage ", new String[]{"ZGUIDETRANSLATION.zname"}, " zlanguage.ZDEFAULTLANGUAGE=1", new String[0], null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (!StringUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (Throwable ex) {
            return this.getGuideTitle(false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return this.getGuideTitle(false);
    }

    /**
     * Returns zidmtrip from the first zguide row, or -1 when the table is empty or the query
     * fails.
     */
    public final int getGuideId() {
        Cursor cursor = null;
        try {
            String[] fields = new String[]{"zidmtrip"};
            cursor = database.queryWithArgs("zguide", fields, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable ex) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Returns null on a query error but an empty list when no city matches, so callers must tell
     * the two apart.
     */
    public final ArrayList<String> getCitySkusOrNull() {
        Cursor cursor = null;
        ArrayList<String> out = new ArrayList<String>();
        try {
            cursor = database.queryWithArgs("ZCITY", new String[]{"ZPRODUCTSKU"}, "zguide=1", null, null);

            while (cursor != null && cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        } catch (Throwable ex) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return out;
    }

    /**
     * True when at least one active, non-hidden accommodation passes the current city filter;
     * limit 1 keeps the check cheap.
     */
    public final boolean hasAccommodation() {
        Cursor cursor = null;
        try {
            cursor = database.queryGuarded("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk " + " left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY " + buildCityJoin() + "      left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " + " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and " + "ZTRANSLATION.zlanguage like '" + language + "'", new String[]{"zattraction.z_pk"}, " zsubject.ztype='accommodation' " + cityFilterClause(false, false) + "  and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)   limit 1", new String[0], null);
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes null categories; any failure, including a null cursor from the query, counts as no
     * attractions.
     */
    public final boolean hasItems(String keyword, int subjectId, DateMode dateMode, String section) {
        Cursor cursor = null;
        try {
            cursor = this.queryPoiSections(keyword, subjectId, dateMode, null, section);
            return cursor.getCount() > 0;
        } catch (Throwable ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * cityAreaMode wins over busy. With includeNulls, rows with no linked city or area, or a key
     * below 1, also pass; without it the left join behaves like an inner join on the main city or
     * area.
     */
    private String cityFilterClause(boolean ignoreFilter, boolean includeNulls) {
        return ignoreFilter ? " " : (cityAreaMode ? (includeNulls ? " and (zcityarea.zismain=1 or zcityarea.z_pk is null or zcityarea.z_pk <1)" : " and zcityarea.zismain=1 ") : (busy ? (includeNulls ? " and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1)" : " and zcity.zismain=1") : " "));
    }

    public final Cursor queryAttractionsBetween(String keyword, int subjectId, DateMode dateMode, ArrayList<String> categories, Date from, Date to, Location location) {
        Cursor cursor = null;
        try {
            StringBuilder sb = (new StringBuilder("left join zsubject on zattraction.zsubject=zsubject.z_pk" + "   " + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ")).append(this.categoryTranslationJoin()).append(" ").append(this.buildCityJoin()).append(!cityAreaMode ? "" : " left   join ZCITY  on zattraction.zcity=zcity.z_pk ");
            sb.append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ");
            sb.append("left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and " + "ZTRANSLATION.zlanguage like '").append(this.language).append("'");
            sb.append("  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");
            String join = sb.toString();
            // Both bounds are truncated to the start of their day before conversion, so the range
            // covers whole days.
            Date d = AppUtils.truncateDateToDay(from);
            long sDate = AppUtils.elapsedSeconds(d.getTime());
            d = AppUtils.truncateDateToDay(to);
            long eDate = AppUtils.elapsedSeconds(d.getTime());
            String[] projection = TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION;
            if (location != null) {
                projection = TripQueryColumns.withDistance(location.getLatitude(), location.getLongitude(), projection);
            }

            StringBuilder where = new StringBuilder();
            where.append("zsubject.zidmtrip=").append(subjectId);
            where.append(cityFilterClause(subjectId == SUBJECT_FAVORITE, false));
            where.append(" and zsubject.ztype not like 'free_text' and ");
            where.append(!StringUtils.isEmpty(keyword) ? this.buildNameFilter(keyword) : " ");
            where.append(buildCategoryFilter(categories));
            where.append("  and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ");
            where.append("( (ZOPERATIONHOURS.zrangetype like 'all_year' and ZOPERATIONHOURS.zstate not like 'close') " + "or ((ZOPERATIONHOURS.zstartDate <= ").append(eDate).append(" and ZOPERATIONHOURS.zendDate >=").append(sDate).append("))");
            where.append(" or  ZOPERATIONHOURS.z_pk is null or (ZOPERATIONHOURS.zondate between ").append(sDate).append(" and ").append(eDate).append(")) ");
            // The distance order is formatted only when a location exists, since withDistance adds
            // the distance column only then.
            if (dateMode == DateMode.DISTANCE && location != null) {
                where.append(String.format(dateMode.orderClause, ""));
            } else {
                where.append(dateMode.orderClause);
            }

            cursor = database.queryGuarded("zattraction", join, projection, where.toString(), new String[0], null);
        } catch (Throwable ex) {
        }

        return cursor;
    }

    public final Cursor queryAttractions(String keyword, int subjectId, DateMode dateMode, ArrayList<String> categories) {
        Cursor cursor = null;
        try {
            String[] projection = TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION;
            StringBuilder sb = (new StringBuilder("left join zsubject on zattraction.zsubject=zsubject.z_pk" + "   " + " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ")).append(this.categoryTranslationJoin()).append(" ").append(this.buildCityJoin()).append(!cityAreaMode ? "" : " left join ZCITY  on zattraction.zcity=zcity.z_pk ");
            sb.append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk " + " left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ");
            sb.append("left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and " + "ZTRANSLATION.zlanguage like '").append(this.language).append("'");
            sb.append("  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");
            String q = sb.toString();
            Date d = Calendar.getInstance().getTime();
            d = AppUtils.truncateDateToDay(d);
            long todSecs = AppUtils.elapsedSeconds(d.getTime());
            StringBuilder where = new StringBuilder();
            where.append("zsubject.zidmtrip=").append(subjectId);
            where.append(cityFilterClause(false, true));
            where.append(" and ");
            where.append(!StringUtils.isEmpty(keyword) ? this.buildNameFilter(keyword) : " ");
            where.append(buildCategoryFilter(categories));
            where.append("  and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
            where.append(" and (ZOPERATIONHOURS.zendDate >=").append(todSecs).append("  or ZOPERATIONHOURS.zendDate is null) ");
            // Unlike queryAttractionsBetween, the distance order is used here without a location,
            // so the projection has no distance column.
            if (dateMode == DateMode.DISTANCE) {
                where.append(String.format(dateMode.orderClause, ""));
            } else {
                where.append(dateMode.orderClause);
            }

            cursor = database.queryGuarded("zattraction", q, projection, where.toString(), new String[0], null);
        } catch (Throwable ex) {
        }

        return cursor;
    }

    /**
     * Counts joined rows, so an attraction with several hours rows counts more than once toward
     * the more-than-one result.
     */
    public final boolean hasMultipleAttractionsInCategory(int subjectId, int categoryId) {
        Cursor cursor = null;
        try {
            Date d = AppUtils.truncateDateToDay(Calendar.getInstance().getTime());
            long endDate = AppUtils.elapsedSeconds(d.getTime());
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from zattraction" + " left join ZCATEGORY on ZCATEGORY.Z_PK=zattraction.ZCATEGORY" + " left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=zattraction.ZCATEGORY " + " and   ZCATEGORYTRANSLATION.zlanguage like '").append(this.language).append("' ").append(" left join zsubject on zcategory.zsubject=zsubject.z_pk " + "  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ").append(" where zattraction.ZISACTIVE=1 ").append(" and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").append(" and (ZOPERATIONHOURS.zendDate >=").append(endDate).append("  or ZOPERATIONHOURS.zendDate is null) ");
            sb.append("and zsubject.zidmtrip=").append(subjectId);
            sb.append(" and ").append(" zcategory.z_pk ").append("=").append(categoryId);
            String s = sb.toString();
            cursor = database.rawQueryGuarded(s);
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 1;
        } catch (Throwable ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * count(distinct) counts each category once, even when many attractions or hours rows share
     * it; true means at least two.
     */
    public final boolean hasMultipleCategories(int subjectId) {
        Cursor cursor = null;
        try {
            Date d = AppUtils.truncateDateToDay(Calendar.getInstance().getTime());
            long endDate = AppUtils.elapsedSeconds(d.getTime());
            StringBuilder sb = new StringBuilder();
            sb.append("select count(distinct(zcategory. z_pk)) from zattraction" + " left join ZCATEGORY on ZCATEGORY.Z_PK=zattraction.ZCATEGORY" + " left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=zattraction.ZCATEGORY " + " and   ZCATEGORYTRANSLATION.zlanguage like '").append(this.language).append("' ").append(" left join zsubject on zcategory.zsubject=zsubject.z_pk " + "  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ");
            // The ZCITY join is added only with busy, matching the where clause that tests zcity;
            // cityAreaMode is not applied here.
            if (busy) {
                sb.append(" left join ZCITY  on zattraction.zcity=zcity.z_pk ");
            }

            sb.append(" where zattraction.ZISACTIVE=1 ").append(" and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").append(" and (ZOPERATIONHOURS.zendDate >=").append(endDate).append("  or ZOPERATIONHOURS.zendDate is null) ");
            sb.append("and zsubject.zidmtrip=").append(subjectId);
            if (busy) {
                sb.append(" and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) ");
            }

            String s = sb.toString();
            cursor = database.rawQueryGuarded(s);
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 1;
        } catch (Throwable ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns {count, name, key} from the first result row, or null when nothing is read or the
     * query fails.
     */
    public final Object[] getCategorySummary(int subjectId) {
        Cursor cursor = null;
        try {
            Date d = AppUtils.truncateDateToDay(Calendar.getInstance().getTime());
            long endDate = AppUtils.elapsedSeconds(d.getTime());
            StringBuilder sb = new StringBuilder();
            // The aggregate has no group by, so SQLite reports the count over all matching rows
            // with name and key from one of those rows.
            sb.append("select count( zcategory. z_pk ),ZCATEGORY.ZNAME,ZCATEGORY.Z_PK from zattraction" + " left join ZCATEGORY on ZCATEGORY.Z_PK=zattraction.ZCATEGORY" + " left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=zattraction.ZCATEGORY " + " and   ZCATEGORYTRANSLATION.zlanguage like '").append(this.language).append("' ").append(" left join zsubject on zcategory.zsubject=zsubject.z_pk " + "  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ");
            if (busy) {
                sb.append(" left join ZCITY  on zattraction.zcity=zcity.z_pk ");
            }

            sb.append(" where zattraction.ZISACTIVE=1 ").append(" and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").append("and (ZOPERATIONHOURS.zendDate >=").append(endDate).append("  or ZOPERATIONHOURS.zendDate is null) ");
            sb.append("and zsubject.zidmtrip=").append(subjectId);
            if (busy) {
                sb.append(" and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) ");
            }

            String s = sb.toString();
            cursor = database.rawQueryGuarded(s);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            return new Object[]{cursor.getInt(0), cursor.getString(1), cursor.getInt(2)};
        } catch (Throwable ex) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final Cursor queryCategories(int subjectId, boolean limitOne) {
        Cursor cursor = null;
        try {
            Date d = AppUtils.truncateDateToDay(Calendar.getInstance().getTime());
            long endDate = AppUtils.elapsedSeconds(d.getTime());
            StringBuilder sb = new StringBuilder();
            sb.append("  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ");
            sb.append(this.categoryTranslationJoin());
            sb.append(" left join zsubject on zcategory.zsubject=zsubject.z_pk ");
            sb.append("  left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk  ");
            if (busy) {
                sb.append(" left   join ZCITY  on zattraction.zcity=zcity.z_pk ");
            }

            String q = sb.toString();
            // _id is aliased for cursor adapters; the translated name wins and the base name is
            // the fallback.
            String[] projection = new String[]{"zcategory.z_pk as _id", "zcategory.z_pk as ZCATEGORY_ZIDMTRIP", TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME"};
            sb.setLength(0);
            sb.append("zattraction.ZISACTIVE=1 ").append(" and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").append("and (ZOPERATIONHOURS.zendDate >=").append(endDate).append("  or ZOPERATIONHOURS.zendDate is null) ");
            sb.append("and zsubject.zidmtrip=").append(subjectId);
            if (busy) {
                sb.append(" and (zcity.zismain=1 or zcity.z_pk is null or zcity.z_pk <1) ");
            }

            // limit is appended to the where text, which works because the query helper places it
            // at the end of the statement.
            sb.append(limitOne ? " limit 1" : "");
            cursor = database.queryDistinctGuarded("zattraction", q, projection, sb.toString(), (String[]) null, (String) null);
        } catch (Throwable ex) {
        }

        return cursor;
    }

    private String categoryTranslationJoin() {
        return "  left  join ZCATEGORYTRANSLATION on  ZCATEGORYTRANSLATION.ZCATEGORY=zattraction.ZCATEGORY  and   ZCATEGORYTRANSLATION.zlanguage like '" + language + "' ";
    }

    /**
     * Joins the attraction's category and that category's translation in the current language.
     */
    private String buildCategoryJoin() {
        return " left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY " + categoryTranslationJoin();
    }

    /**
     * Filters by a rectangle around center from GeoUtils.boundingBox, so corner results can lie
     * farther away than radius.
     */
    public final Cursor queryAttractionsNear(int subjectId, org.pellatec.track.GeoPoint center, double radius) {
        Cursor cursor = null;
        try {
            StringBuilder sb = (new StringBuilder("left join zsubject on zattraction.zsubject=zsubject.z_pk ")).append(this.categoryTranslationJoin()).append(" left join zcityarea on zcityarea.z_pk=zattraction.zcityarea").append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ").append("ZTRANSLATION.zlanguage like '").append(this.language).append("'");
            String q = sb.toString();
            sb.setLength(0);
            MapRegion bbox = GeoUtils.boundingBoxAround(center, radius);
            sb.append(" zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.zidmtrip=").append(subjectId);
            sb.append(" AND ").append("ZATTRACTION.ZLATITUDE").append(" BETWEEN ").append(bbox.latMin).append(" AND ").append(bbox.latMax).append(" AND ").append("zattraction.zlongitude").append(" BETWEEN ").append(bbox.lonMin).append(" AND ").append(bbox.lonMax);
            cursor = database.queryGuarded("zattraction", q, TripQueryColumns.ATTRACTION_PROJECTION, sb.toString(), new String[0], null);
        } catch (Throwable ex) {
        }

        return cursor;
    }

    /**
     * Sums votes of active, visible attractions in genius categories; an empty result, a null sum
     * read as 0 or an error all give 0.
     */
    public final int getTotalVotes() {
        Cursor cursor = null;
        try {
            String join = "left join zsubject on zattraction.zsubject=zsubject.z_pk " + "left join ZCATEGORY on ZCATEGORY.z_pk=zattraction.ZCATEGORY " + "left join zcityarea on zcityarea.z_pk=zattraction.zcityarea";

            String where = " zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ZATTRACTION.ZNUMBEROFVOTES>0" + " and (  ZCATEGORY.ZIS_IN_GENIUS=1  ) ";
            String[] projection = new String[]{"sum( ZATTRACTION.ZNUMBEROFVOTES )"};
            cursor = database.queryGuarded("zattraction", join, projection, where, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }

            return cursor.getInt(0);
        } catch (Throwable ex) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final SparseArray<Candidate> getCategories() {
        SparseArray<Candidate> result = new SparseArray<Candidate>();
        Cursor c = null;
        try {
            c = database.queryGuarded("zcategory", null,
                    new String[] { "zcategory.zname", "zcategory.zidmtrip", "zcategory.ZMAX_NUM_GENIUS", "zcategory.ZDURATION", "zcategory.ZINTENSITY_WEIGHT","zcategory.z_pk" },
                    " zcategory.ZIS_IN_GENIUS=1", null, null);
            while (c != null && c.moveToNext()) {
                Candidate category = new Candidate();
                category.key = c.getString(0);
                int idm = c.getInt(1);
                // User intensity is kept per category in preferences under "U_INTENSITY_" plus the
                // category's idmtrip value. It falls back to 2.5 when nothing has been saved.
                category.scale = AppPreferences.getFloat(context, "U_INTENSITY_" + idm, 2.5f);
                category.variant = idm;
                category.limit = c.getInt(2);
                category.radius = c.getInt(3);
                category.minScore = c.getInt(4);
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
                    // the planner's 0-based day index: the stored day number minus 1
                    w.dayIndex = c.getInt(dI) - 1;
                    w.periodType = c.getInt(pI);
                    PointOfInterest visit = new PointOfInterest(w.attractionId);
                    visit.setLatitude(c.getDouble(latI));
                    visit.setLongitude(c.getDouble(longI));
                    visit.categoryName = c.getString(catI);
                    visit.rating = c.getDouble(durI);
                    visit.categoryDbId = c.getInt(catId);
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
        favorite.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
        favorite.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
        favorite.rating = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
        favorite.scale = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
        favorite.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
        favorite.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
        favorite.deleted = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
        favorite.rank = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
        favorite.categoryDbId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY"));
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

    /**
     * Loads an attraction by id, including translated subject, picture and
     * review information.
     */
    public final PointOfInterest loadAttractionWithDescription(int pk) {
        new NullTarget();
        Cursor c = null;

        try {
            // The language and pk are joined into the SQL text, and the translation and
            // description joins are limited to rows whose language matches.
            c = database.queryGuarded("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            categoryTranslationJoin() +
                            " left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction" +
                            "  and  ZTRANSLATION.zlanguage like '" + language + "' " +
                            "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME " +
                            " left join ZDESCRIPTION on ZDESCRIPTION.zattraction=zattraction.z_pk"+
                            " and zdescription.zlanguage like '"+language+"' ",
                    TripQueryColumns.appendColumns(TripQueryColumns.TRANSLATED_ATTRACTION_PROJECTION,
                            " (CASE WHEN ZATTRACTION.ZBOOKINGID>0 " +
                                    " THEN (select zhoteldescription.ZBODY " +
                                    " from zhoteldescription where zhoteldescription.zlanguage like '"+language+"' and zhoteldescription.zattraction="+pk+" limit 1 )" +
                                    " ELSE ( ZDESCRIPTION.ZTEXTHTML) END ) as ZDESCRIPTION_ZTEXTHTML",
                            " (select count(*) from ZREVIEW where ZREVIEW.zattraction="+pk+" and ZREVIEW.zname!='"+context.getString(R.string.me)+"') as ZA_REVIEW_NUMBER",
                            " (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !="+pk+" LIMIT "+TripSettings.getInstance(this).nextRandom()+",1) as ZA_ZPICTURE_RANDOM"
                    ),
                    "zattraction.z_pk=" + pk + " limit 1 ",
                    new String[0], null);

            // Returns null when no row matches or when any step throws. The finally block still
            // closes the cursor.
            if (c != null && c.moveToFirst()) {
                PointOfInterest poi = new PointOfInterest(c.getInt(c.getColumnIndex("_id")));
                poi.status = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));

                poi.poiId =  c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
                poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
                poi.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));

                poi.description = c.getString(c.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                poi.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi.scale = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi.title = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi.slug = c.getString(c.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                poi.iconUrl = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi.label = c.getString(c.getColumnIndex("ZA_ZPICTURE_RANDOM"));
                poi.score = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                // Any positive count counts as having reviews.
                poi.dirty = c.getInt(c.getColumnIndex("ZA_REVIEW_NUMBER")) > 0 ? true : false;
                poi.deleted = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi.categoryDbId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY"));
                poi.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi.typeId = StringUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi.typeName = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi.enabled = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;

                poi.discountType = c.getString(c.getColumnIndex("ZTYPE"));
                poi.district = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi.subtitle = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                poi.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));

                poi.rating = c.getLong(c.getColumnIndex("ZA_ZDURATION"));

                // Street comes before house number when the parameter check passes or the language
                // is Portuguese or Dutch. Otherwise the house number comes first. For example,
                // "Calle Sucre" and "12" give "Calle Sucre 12" here and "12 Calle Sucre" in the
                // other branch.
                if (isPatternAddressError() || "pt".equalsIgnoreCase(language) || "nl".equalsIgnoreCase(language)) {
                    // The address is set only when the street is not blank. If the street is
                    // blank, the address stays at its default even when a house number exists.
                    if (!StringUtils.isBlank(poi.street) && !StringUtils.isBlank(poi.houseNumber)) {
                        poi.hoursText = AppUtils.orDefault(poi.street, "") + " " + AppUtils.orDefault(poi.houseNumber, "");
                    } else if (!StringUtils.isBlank(poi.street)) {
                        poi.hoursText = AppUtils.orDefault(poi.street, "");
                    }
                } else if (!StringUtils.isBlank(poi.houseNumber) && !"0".equalsIgnoreCase(poi.houseNumber)) {
                    poi.hoursText = AppUtils.orDefault(poi.houseNumber, "") + " " + AppUtils.orDefault(poi.street, "");
                } else if (!StringUtils.isBlank(poi.street)) {
                    poi.hoursText = AppUtils.orDefault(poi.street, "");
                }

                poi.code = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));
                poi.rank = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
                poi.sortIndex = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFROOMS"));
                poi.sourceId = c.getInt(c.getColumnIndex("ZA_ZBOOKINGID"));
                poi.remoteId = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                return poi;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
    /**
     * This check runs a database query and a decryption each time, and both address-building
     * methods call it once per loaded attraction.
     */
    private boolean isPatternAddressError() {
        return isKeyValid(context.getString(R.string.ERROR_CODE_E_PATERN_ADDRESS));
    }
    /**
     * Returns true only when the stored value for the code decrypts to the integer 1. A missing
     * row, a value that fails to decrypt, or a non-numeric result all end in false, because every
     * Throwable is caught here.
     */
    public final boolean isKeyValid(String errorCode){
        try {
            String paramValue = getParamValue(errorCode);
            if(paramValue!=null) {
                // The key is rebuilt from three string resources on every call; nothing caches it
                // between calls.
                String key = AppUtils.decryptDesCbcQuiet(context.getString(R.string.db_en_key_sk),
                        context.getString(R.string.db_en_key_em),
                        context.getString(R.string.db_en_key_ss));
                int decrypt = Integer.valueOf(AppUtils.decryptDesEcb(key, paramValue));
                if (decrypt == 1) {
                    return true;
                }
            }

            return false;
        }catch (Throwable throwable){}

        return false;
    }

    /**
     * Returns the value of the first matching row, or null when there is no match or the query
     * throws. The code is put into a LIKE pattern, so any '%' or '_' in it acts as a wildcard.
     */
    private String getParamValue(String errorCode) {
        String val = null;
        Cursor c = null;
        try {
            c = database.query(context.getString(R.string.ZPARAM_TAB_NAME), new String[]{context.getString(R.string.ZVALUE_COLUM_TAB_NAME)}, context.getString(R.string.ZKEY_COLUM_NAME) + " like '" + errorCode + "'");
            if (c != null && c.moveToFirst()) {
                val = c.getString(0);
            }
        }catch (Throwable th){
        } finally {
            if (c != null) c.close();
        }
        return val;
    }

    /**
     * Loads attraction details together with the MTrip id of its category.
     */
    public final PointOfInterest loadAttractionWithCategory(int pk){
        // loadAttractionDetails can return null, so this dereference throws for missing or
        // negative ids.
        PointOfInterest p = loadAttractionDetails(pk);
        p.categoryId = getIdMtripFromTable(p.categoryDbId,"zcategory");
        return  p;
    }
    /**
     * Returns -1 when pk is 0 or below, when no row is found, or on any error. The table name is
     * put directly into the query.
     */
    public final int getIdMtripFromTable(int pk,String tab){

        if(pk<=0)
            return -1;
        int idMtrip = -1;
        Cursor c = null;
        try {
            c = database.queryFirst(tab,new String[]{"zidmtrip"},"z_pk=?",new String[]{String.valueOf(pk)});
            // The code relies on queryFirst returning a cursor that is already positioned, since
            // it reads without calling moveToFirst.
            if(c!=null && c.getCount()>0 ){
                idMtrip = c.getInt(0);
            }
        }catch (Throwable th){
        }finally {
            if(c!=null)
                c.close();
        }
        return idMtrip;
    }

    /**
     * Returns null for negative ids, when no row matches, or on any error. An id of 0 still runs
     * the query.
     */
    public final PointOfInterest loadAttractionDetails(int attractionId) {
        if (attractionId < 0) {
            return null;
        }

        Cursor c = null;
        try {
            // Unlike loadAttractionWithDescription, the ZTRANSLATION join here has no language condition.
            c = database.queryGuarded("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            categoryTranslationJoin() + " left join zcityarea on zcityarea.z_pk=zattraction.zcityarea " +
                            "left join zvisit on zvisit.zattraction=zattraction.z_pk " +
                            "left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction"
            ,
                    TripQueryColumns.ATTRACTION_DETAILED_PROJECTION,
                    "zattraction.z_pk=" + attractionId + " limit 1 ",
                    new String[0], null);

            if (c != null && c.moveToFirst()) {
                PointOfInterest poi = new PointOfInterest(c.getInt(c.getColumnIndex("_id")));
                poi.status = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
                poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi.remoteId = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
                poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));

                poi.zipCode = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
                poi.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi.scale = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi.title = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi.iconUrl = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi.isPrivate = c.getInt(c.getColumnIndex("ZA_ZISPRIVATE")) == 1;
                poi.deleted = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi.fax = c.getString(c.getColumnIndex("ZA_ZFAX"));
                poi.categoryDbId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY"));
                poi.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi.typeId = StringUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi.typeName = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi.enabled = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;
                poi.zipCode = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi.district = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));

                poi.subtitle = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));

                OsmFeature cityArea = new OsmFeature();
                cityArea.id = c.getInt(c.getColumnIndex("ZA_ZCITYAREA"));
                cityArea.name = c.getString(c.getColumnIndex("ZCITYAREA_ZNAME"));
                poi.region = cityArea;
                // When busy is set, the city id comes from the attraction's own city column.
                // Otherwise it reuses the city-area id read just above.
                if(busy){
                    poi.cityDbId = c.getInt(c.getColumnIndex("ZA_ZCITY"));
                }else {
                    poi.cityDbId = cityArea.id;
                }
                poi.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));

                // Unlike loadAttractionWithDescription, this always sets an address and does not check for
                // blanks. Missing parts become empty strings, so the result can have a leading or
                // trailing space, or be a single space.
                if (isPatternAddressError() ||"pt".equalsIgnoreCase(language)||"nl".equalsIgnoreCase(language)) {
                    poi.hoursText = AppUtils.orDefault(poi.street, "") + " " + AppUtils.orDefault(poi.houseNumber, "");
                } else {
                    poi.hoursText = AppUtils.orDefault(poi.houseNumber, "") + " " + AppUtils.orDefault(poi.street, "");
                }
                poi.localId = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
                poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
                poi.code = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));
                poi.rank = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
                poi.sortIndex = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFROOMS"));
                poi.sourceId = c.getInt(c.getColumnIndex("ZA_ZBOOKINGID"));
                return poi;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns the attraction name for an MTrip id without loading the
     * full object.
     */
    public final String getNameByIdMtrip(int idMtrip) {
        String name = null;
        Cursor c = null;
        try {
            // The name comes from the first joined row, and the translation join has no language
            // filter. Returns null when nothing matches or on any error.
            c = database.rawQueryGuarded("select " + TripQueryColumns.translatedNameColumn() + " from zattraction " +
                    "left join ZTRANSLATION  " +
                    "on ZTRANSLATION.zattraction=zattraction.z_pk " +
                    "where zattraction.zidmtrip=" + idMtrip);

            if (c != null && c.moveToFirst())
                name = c.getString(0);

        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return name;
    }

    /**
     * Loads compact attraction data: position, name, rating and subject.
     */
    public final PointOfInterest loadAttractionSummary(int pk) {
        if (pk < 0) {
            return null;
        }

        Cursor c = null;
        try {
            c = database.queryGuarded("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                            " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk" +
                            " and  ZTRANSLATION.zlanguage like '"+language+"'"
                    , new String[]{
                            "zattraction.z_pk",
                            "zattraction.zlatitude",
                            "zattraction.zlongitude",
                            "zsubject.zidmtrip as ZIDMTRIP",
                            TripQueryColumns.translatedNameColumn(),
                            "zattraction.zrating",
                            "zattraction.zname",
                            "ZATTRACTION.ZCATEGORY",
                            "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
                            "zsubject.ZA_MAINCOLOR",
                            "zsubject.ZSYMBOL"
                    },
                    " zattraction.z_pk=" + pk + " limit 1"
                    ,
                    new String[0], null);

            if (c != null && c.moveToFirst()) {
                // Columns are read by position, so these indexes must follow the order of the
                // projection array above. Index 3 is ZIDMTRIP, read by resolveIdMtrip; index 6 is
                // not read here.
                PointOfInterest poi = new PointOfInterest(c.getInt(0));
                poi.setLatitude(c.getDouble(1));
                poi.setLongitude(c.getDouble(2));

                poi.title = c.getString(4);
                poi.scale = c.getFloat(5);
                int catId = c.getInt(7);
                poi.subjectId = resolveIdMtrip(c,catId);

                poi.typeId = StringUtils.parseColor(c.getString(9));
                poi.typeName = c.getString(10);
                return poi;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns the subject MTrip id from the cursor, falling back to the
     * subject of the given category.
     */
    public final int resolveIdMtrip(Cursor c,int catId){
        int idMtrip = -1;
        try {
             idMtrip = c.getInt(c.getColumnIndex("ZIDMTRIP"));
             if(idMtrip <= 0){
                idMtrip = getIdMtripFromTable(getSubjectIdByCategory(String.valueOf(catId)),"zsubject");
                if(idMtrip>0)
                    idMtrip = c.getInt(c.getColumnIndex("ZA_ZSUBJECT"));
                if(idMtrip>0)
                    idMtrip = SUBJECT_ACCOMMODATION;
            }
        }catch (Exception e){
            idMtrip =-1;
        }
        return idMtrip;
    }
    /**
     * Returns -1 for a blank id, a non-positive id, a non-numeric id (caught as a Throwable), a
     * missing row, or an error.
     */
    public final int getSubjectIdByCategory(String zcatId) {
        int subjectId = -1;
        Cursor c = null;
        try {
            if(StringUtils.isBlank(zcatId))
                return subjectId;
            int intValue = Integer.valueOf(zcatId);
            if(intValue<=0)
                return subjectId;
            c = database.query("zcategory", new String[]{"zcategory.zsubject"},
                    "zcategory.z_pk=" + zcatId ,
                    null, null);
            if (c != null && c.moveToFirst() && c.getCount() > 0)
                subjectId = c.getInt(0);

        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return subjectId;
    }

    /**
     * Returns the MTrip id of the attraction's subject.
     */
    public final int getSubjectIdMtrip(int pk) {
        if (pk < 0) {
            return -1;
        }

        int subjectId = -1;
        Cursor c = null;
        try {
            c = database.queryGuarded("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk",
                    new String[]{
                            "zsubject.zidmtrip "
                    },
                    " zattraction.z_pk=" + pk + " limit 1",
                   new String[0], null);

            if (c != null && c.moveToFirst()) {

                subjectId = c.getInt(0);

            }

        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return subjectId;
    }
    /**
     * Returns 0 rather than -1 when no row is found or the query fails, so callers cannot tell
     * "not found" apart from an id of 0.
     */
    public final int getIdMtripByPk(int pk){
        int id =0;
        Cursor c = null;
        try {
            c = database.queryFirst("zattraction", new String[]{"zattraction.zidmtrip"}, " zattraction.z_pk=?", new String[]{String.valueOf(pk)});

            if (c != null && c.moveToFirst()) {

                id = c.getInt(0);

            }

        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }

	public final PointOfInterest loadAccommodation(int days, int startAt, boolean continuous) {
		Cursor c = null;
		try {
			// A negative startAt is allowed only in continuous mode, where the main trip and its
			// current day are used instead of startAt and days.
			if (startAt < 0 && !continuous) {
				return null;
			}
			String tablesMtrip = "ztrip";
			String outerJoinsMtrip =
				"left join zvisit on ztrip.z_pk=zvisit.ztrip " +
				"left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype " +
				"left join zattraction on zvisit.zattraction=zattraction.z_pk " +
				" left join zsubject on zattraction.zsubject=zsubject.z_pk " + categoryTranslationJoin() + 
				" left join ZTRANSLATION on zattraction.z_pk=ZTRANSLATION.zattraction and " +
				" ZTRANSLATION.zlanguage like '" + language + "' " +
				" left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

			// scan for accommodation
			c = database.queryGuarded(
					tablesMtrip,
					outerJoinsMtrip,
					TripQueryColumns.ATTRACTION_PICTURE_PROJECTION,
					(continuous? " ztrip.zismain=1 " : "ztrip.z_pk=" + startAt) +
					" and zperiodtype.ZISACCOMMODATION=1" + 
					" and  zvisit.zdaynumber=" + (continuous ? "ztrip.ZCURRENTDAYNUMBER" : String.valueOf(days)),
					new String[0],
					"zvisit.zdaynumber limit 1");
			// A null cursor and an empty result both give null, and so does any exception caught
			// below.
			if (c == null) {
				return null;
			}				
			// retrieve result
			if (c.moveToNext()) {
				PointOfInterest poi = new PointOfInterest(c.getInt(c.getColumnIndex("_id")));
				poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
				poi.title = c.getString(c.getColumnIndex("ZA_ZNAME"));
				poi.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
				poi.subtitle = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
				poi.scale = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
				poi.categoryId = resolveIdMtrip(c, c.getInt(c.getColumnIndex("ZA_ZCATEGORY")));
				poi.iconUrl = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				poi.typeName = c.getString(c.getColumnIndex("ZSYMBOL"));
				poi.discountType = c.getString(c.getColumnIndex("ZTYPE"));
				poi.district = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
				poi.startTime = c.getString(c.getColumnIndex("ZVISIT_ZSTART_TIME"));
				poi.comment = c.getString(c.getColumnIndex("ZVISIT_ZCOMMENTS"));
				poi.reservationCode = c.getString(c.getColumnIndex("ZVISIT_ZRESERVATION_CODE"));
				poi.roomType = c.getString(c.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM"));
				poi.score = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));

				return poi;
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return null;
	}

	public final int getAccommodationAttractionId() {
		Cursor c = null;
		String tablesMtrip = "ztrip";
		String outerJoinsMtrip =
			" left join zvisit on ztrip.z_pk=zvisit.ztrip" +
			" left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype" +
			" left join zattraction on zvisit.zattraction=zattraction.z_pk ";
		try {
			// scan for accommodation
			c = database.queryGuarded(
					tablesMtrip,
					outerJoinsMtrip,
					new String[] { "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP" },
					" ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1" + 
					" and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER",
					new String[0],
					"zvisit.zdaynumber limit 1");			
			if (c == null) {
				return -1;
			}				
			// retrieve result
			if (c.moveToNext()) {
				// Reads a column named "_id", but the projection asks only for "ZA_ZIDMTRIP".
				// Whether the cursor carries an "_id" column depends on queryGuarded. Any
				// exception here is swallowed and -1 is returned.
				return c.getInt(c.getColumnIndex("_id"));
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return -1;
	}
	
	public final List<org.mapsforge.android.maps.overlay.OverlayItem> loadNearbyAttractions(
			org.mapsforge.core.model.BoundingBox boundingBox, int limitAttractions,
			List<org.mapsforge.android.maps.overlay.OverlayItem> items, boolean drivingMode, RouteMapView mapView) {
		Cursor cursor = null;
		try {
			double longitudeMin = boundingBox.minLongitude;
			double longitudeMax = boundingBox.maxLongitude;
			double latitudeMin = boundingBox.minLatitude;
			double latitudeMax = boundingBox.maxLatitude;

			if (limitAttractions > 0) {
				String tables =  "zattraction";
				String outerJoins  = 
					"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
					" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'";

				// attraction
				String attractionQuery = " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)" +
						" and (zsubject.zidmtrip =" + limitAttractions + ")" +
						" and (zattraction.zlongitude BETWEEN " + longitudeMin + " and " + longitudeMax + ")" +
						" and (zattraction.zlatitude BETWEEN " + latitudeMin + " and  " + latitudeMax + ")) ";

				cursor = database.queryGuarded(
						tables,
						outerJoins,
						new String[] { "zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude", "zsubject.zidmtrip",
								TripQueryColumns.translatedNameColumn(), 
								"zattraction.zrating",
								"zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL", "zsubject.ZSHOW_RATING", "zsubject.Ztype" },
						attractionQuery, 
						new String[0], 
						"zattraction.zpopularityrank desc " + (drivingMode ? " limit 15" : ""));
			}
			while (cursor != null && cursor.moveToNext()) {
				RouteNode def = new RouteNode();
				def.nodeId = cursor.getInt(0);
				def.bearing = cursor.getFloat(5);
				int category = cursor.getInt(3);
				// Rows whose subject is missing (the left join yields null, read as 0) or
				// non-positive are dropped before any other work.
				if (category <= 0) {
					continue;
				}
				double lat = cursor.getDouble(1);
				double lon = cursor.getDouble(2);
				// Rows with an invalid position are skipped, which keeps them off the map.
				if (!GeoUtils.isValidCoordinate(lat, lon)) 
					continue;
				
				def.category = category;
				def.sequence = StringUtils.parseColor(cursor.getString(6));
				def.address = cursor.getString(7);
				def.visited = cursor.getInt(8) == 1;
				def.label = cursor.getString(9);
				def.setLatitude(lat);
				def.setLongitude(lon);

				RouteOverlayItem item = mapView.createRouteItem(def);
				
				// Skips items already in the list, so calling this again with the same list does
				// not duplicate markers. This relies on the equality of RouteOverlayItem.
				if (!items.contains(item)) {
					items.add(item);
				}
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return items;
	}

	public final Cursor queryFavoriteAttractions(String availableItems,
			SKBoundingBox boundingBox) {
		Cursor cursor = null;
		try {
			double longitudeMin = boundingBox.getTopLeftLongitude();
			double longitudeMax = boundingBox.getBottomRightLongitude(); 
			double latitudeMin = boundingBox.getBottomRightLatitude();
			double latitudeMax =  boundingBox.getTopLeftLatitude();

			String tables =  "zattraction";
			String outerJoins  = 
				"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
				" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'";

			// attraction
			String attractionQuery = 
					(StringUtils.isEmpty(availableItems) ? 
							" zattraction.z_pk not in (" + availableItems + ") and " : "") + 
					"  (zattraction.zlongitude BETWEEN " + longitudeMin + " and " + longitudeMax + 
					") and (zattraction.zlatitude BETWEEN " + latitudeMin + " and  " + latitudeMax +
					")  and (zattraction.zfavorite=1 and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ) ";

			return database.queryGuarded(tables, outerJoins,
					new String[] { "zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude",
							"zsubject.zidmtrip", TripQueryColumns.translatedNameColumn(), "zattraction.zrating",
							"zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL" },
					attractionQuery, new String[] {},
					"zattraction.zpopularityrank desc limit 15");
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	// Attractions of one subject within the bounding box
	public final Cursor queryAttractionsInBox(int subject,
			String availableItems, SKBoundingBox boundingBox) {
		try {
			double longitudeMin = boundingBox.getTopLeftLongitude();
			double longitudeMax = boundingBox.getBottomRightLongitude();
			double latitudeMin = boundingBox.getBottomRightLatitude();
			double latitudeMax = boundingBox.getTopLeftLatitude();

			if (subject > 0) {
				String tables = "zattraction";
				String outerJoins = "left join zsubject on zattraction.zsubject=zsubject.z_pk"
						+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  "
						+ "ZTRANSLATION.zlanguage like '"
						+ language
						+ "'";
				// Same rule as in queryFavoriteAttractions: the exclusion list is spliced in only
				// when isEmpty(availableItems) is true.
				String attractionQuery = (StringUtils.isEmpty(availableItems) ? " zattraction.z_pk not in ("
						+ availableItems + ") and "
						: "")
						+ "  (zattraction.zlongitude BETWEEN "
						+ longitudeMin
						+ " and "
						+ longitudeMax
						+ ") and (zattraction.zlatitude BETWEEN "
						+ latitudeMin
						+ " and  "
						+ latitudeMax
						+ ")  and  "
						+ " ( zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
						+ " and (zsubject.zidmtrip =" + subject
						+ ")     ) ";
				return database.queryGuarded(tables, outerJoins,
						new String[] { "zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude",
								"zsubject.zidmtrip", TripQueryColumns.translatedNameColumn(), "zattraction.zrating",
								"zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL" },
						attractionQuery,
						new String[] {},
						"zattraction.zpopularityrank desc "
								+ " limit 15");
			}
		} catch (Throwable e) { }
		return null;
	}
	
	public final List<org.mapsforge.android.maps.overlay.OverlayItem> loadFilteredAttractions(
			org.mapsforge.core.model.BoundingBox boundingBox, int limitAttractions,
			List<org.mapsforge.android.maps.overlay.OverlayItem> items, ArrayList<String> selectedCategories,
			RouteMapView mapView, boolean drivingMode) {
		Cursor cursor = null;
		try {
			double longitudeMin = boundingBox.minLongitude;
			double longitudeMax = boundingBox.maxLongitude;
			double latitudeMin = boundingBox.minLatitude;
			double latitudeMax = boundingBox.maxLatitude;

			if (limitAttractions > 0) {
				String subjectFilter = " zsubject.zidmtrip = " + limitAttractions;
				String tables =  "zattraction";
				String outerJoins  = 
						"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
						" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'" +
						( selectedCategories == null || selectedCategories.isEmpty() ? 
								"" : "left join zcategory ON zattraction.zcategory=zcategory.z_pk" );

				String attractionQuery = ( selectedCategories == null || selectedCategories.isEmpty() ? 
						"" : buildCategoryFilter(selectedCategories) + "  and " )
						+ " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ( "+
						   subjectFilter 
						   + ") and (zattraction.zlongitude BETWEEN " + longitudeMin + " and " + longitudeMax + ")"+
							" and (zattraction.zlatitude BETWEEN " + latitudeMin + " and  " + latitudeMax + ")) ";

				cursor = database.queryGuarded(
						tables,
						outerJoins,
						new String[] { 
								"zattraction.z_pk", 
								"zattraction.zlatitude", 
								"zattraction.zlongitude", 
								"zsubject.zidmtrip",
								"zsubject.ZA_MAINCOLOR", 
								"zsubject.ZSYMBOL", 
								TripQueryColumns.translatedNameColumn(), 
								"zattraction.zrating", 
								"zsubject.zshow_picture",
								"zsubject.ztype"},
						attractionQuery, 
						new String[0], 
						"zattraction.zpopularityrank desc " + (drivingMode ? " limit 15" : ""));
			}
			while (cursor != null && cursor.moveToNext()) {
				// Returns the items gathered so far without adding more. The finally block still
				// closes the cursor.
				if (mapView.isLoadCancelled()) {
					return items;
				}
				RouteNode def = new RouteNode(cursor.getDouble(1), cursor.getDouble(2));
				def.nodeId = cursor.getInt(0);
				def.name = cursor.getString(6);
				def.bearing = cursor.getFloat(7);
				int category = cursor.getInt(3);
				if (category <= 0) {
					continue;
				}
				def.category = category;
				def.sequence = StringUtils.parseColor(cursor.getString(4));
				def.label = cursor.getString(9);
				def.address = cursor.getString(5);
				// Column 8 here is zsubject.zshow_picture, not a show-rating column, yet it sets
				// visited, the balloon's show-rating flag.
				def.visited = cursor.getInt(8) == 1;
				RouteOverlayItem item = mapView.createRouteItem(def);
				items.add(item);
			}
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return items;
	}	

	// Builds an OR-ed "ZCATEGORY.ZNAME like" condition from the non-empty category names
	private static String buildCategoryFilter(ArrayList<String> categories) {
		// "like '%%'" matches every non-null name. It is the result when the list is null or
		// empty, and also when the loop throws.
		String filter = " ( ZCATEGORY.ZNAME like '%%' ) ";
		try {
			if (categories != null && !categories.isEmpty()) {
				String conditions = "";
				int size = categories.size();
				for (int i = 0; i < size; i++) {
					String category = categories.get(i);
					if (!StringUtils.isEmpty(category)) {
						// Single quotes are doubled so that each name stays one SQL string
						// literal. For example, O'Hare becomes 'O''Hare'.
						conditions = conditions + " ZCATEGORY.ZNAME like '" + category.replaceAll("'", "''") + "'";
						// The separator depends on the index, not on whether a later entry is
						// kept. If the last entries are empty, the filter ends with a dangling "
						// OR ".
						if (i < size - 1) {
							conditions = conditions + " OR ";
						}
					}
				}
				filter = " ( " + conditions + " ) ";
			} else {
				filter = " ( ZCATEGORY.ZNAME like '%%' ) ";
			}
		} catch (Exception e) { }
		return filter;
	}
	
	public final MarkerOptions addAttractionMarkers(Integer categoryId, ArrayList<MarkerOptions> mOptions, boolean favoritesOnly, BitmapDescriptor markerIcon, int visitOrder) {
		Cursor cursor = null;
		// Unboxing a null categoryId throws here, outside the try block.
		if (categoryId < 0) {
			return null;
		}
		try {
			String tables =  "zattraction";
			String outerJoins  = 
				"left join zsubject on zattraction.zsubject=zsubject.z_pk" +
				" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'";
			
			// attractions
			String attractionQuery = (favoritesOnly ? "zattraction.zfavorite=1 and " : "") + " ( zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and (zattraction.zlatitude!=0 or zattraction.zlongitude!=0 ) and "+
						" (zsubject.zidmtrip =" + categoryId+") ) ";

			cursor = database.queryGuarded(
					tables,
					outerJoins,
					new String[] { 
							"zattraction.z_pk", 
							"zattraction.zlatitude", 
							"zattraction.zlongitude", 
							"zsubject.zidmtrip",
							TripQueryColumns.translatedNameColumn(), 
							"zattraction.zrating",
							"zattraction.zfavorite",
							"zattraction.zpopularityrank",
							"zsubject.ZA_MAINCOLOR", 
							"zsubject.ZSYMBOL"},
				attractionQuery, 
				new String[0], 
				"zattraction.zpopularityrank desc");
			
			MarkerOptions ret = null;
			while (cursor != null && cursor.moveToNext()) {
				MarkerOptions mo = new MarkerOptions()
				.position(new LatLng(cursor.getDouble(1), cursor.getDouble(2)))
				.icon(markerIcon)
				.snippet(
						cursor.getInt(0)
						+ "," + cursor.getFloat(5)
						+ "," + cursor.getInt(3)
						+ "," + StringUtils.parseColor(cursor.getString(8)) 
						+ "," + cursor.getString(9))
				.title(cursor.getString(4));
				// When visitOrder is positive, ret ends up holding the last marker added, the
				// lowest in popularity rank. Otherwise null is returned even when markers were
				// added.
				if ((visitOrder>0) && mo != null) {
					ret = mo;
				}
				mOptions.add(mo);
			}
			return ret;
		}
		catch (Throwable e) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	public final int findArticleId(int cityId) {
		Cursor cursor = null;
		try {
			cursor = database.queryFirst("zarticle", new String[] { "Z_PK" }, "zidmtrip=" + cityId, (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
	
	/**
	 * Loads the description of an article in the current language, otherwise
	 * falls back to {@link #getDefaultLanguageDescription(int)}.
	 */
	public final Stop loadArticleDescription(int articleId) {
		Cursor cursor = null;
		try {
			cursor = database.queryFirst("ZDESCRIPTION", TripQueryColumns.DESCRIPTION_PROJECTION,
					"zarticle=? AND (ZLANGUAGE=?) and ZTEXTHTML is not null " +
					" and ZTEXTHTML not like ' ' and ZTEXTHTML not like 'null' and ZTEXTHTML not like ''",
					new String[] { String.valueOf(articleId), language });
			// When no non-blank text exists in the current language, or the query fails, this
			// falls through to the default-language lookup.
			if (cursor != null && cursor.moveToFirst()) {
				return readDescription(cursor);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return getDefaultLanguageDescription(articleId);
	}		

	public final Stop loadDescription() {
		// The FAQ article is used only for package names containing "mtrip". Otherwise, or when
		// none is found, the category description is returned.
		if (context.getPackageName().contains("mtrip")) {
			Stop faqs = loadArticleDescription(findCategoryArticleId(23)); 
			if (faqs != null) {
				return faqs;
			}
		}
		// return the ordinary category description
		Stop categoryDescription = loadCategoryDescription();
		return categoryDescription;
	}
	
	public final Stop loadCategoryDescription() {
		Cursor cursor = null;
		Stop catDesc = null;
		try {
			String whereClause = "select " + "zidmtrip"
			+ " from ZARTICLE where ZARTICLECATEGORY="+findPrimaryKey(6,"ZARTICLECATEGORY")
			+ " order by zcity desc, zguide desc";
			cursor = database.rawQueryGuarded(whereClause);
			while (cursor != null && cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// collect all article descriptions for this category
				if (catDesc == null) {
					catDesc = loadArticleDescription(findArticleId(id));
				}
				else {
					if (catDesc.notes == null) {
						catDesc.notes = "";
					}
					Stop desc = loadArticleDescription(findArticleId(id));
					if (desc == null || desc.notes == null) {
						continue;
					}
					catDesc.notes += "<br><br>" + desc.notes;
				}
			}
		}
		catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return catDesc;		
	}

	public final int findFirstTripIdInCategory() {
		Cursor cursor = null;
		try {
			int category = findPrimaryKey(11, "ZARTICLECATEGORY");
			String whereClause = "select " + "zidmtrip"
				+ " from ZARTICLE where ZARTICLECATEGORY="+category
				+ " order by zcity desc, zguide desc";
			cursor = database.rawQueryGuarded(whereClause);
			// Takes the first article's zidmtrip after sorting by zcity desc, then zguide desc.
			// Returns -1 when there is none.
			if (cursor!=null && cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;		
	}
	
	public final int findPrimaryKey(int idMtrip, 
			String title) {
		// A non-positive idMtrip gives 0 without a query. findPrimaryKeyByTrip gives -1 for an
		// empty id or when no row matches.
		return idMtrip<=0 ? 0 : findPrimaryKeyByTrip(String.valueOf(idMtrip), title);
	}
	
	public final int findPrimaryKeyByTrip(String idMtrip, 
			String title) {
		int ret = -1;
		Cursor cursor = null;
		try {
			if (StringUtils.isEmpty(idMtrip)) {
				return ret;
			}
			// The table name is spliced in directly, so callers must pass a real table name.
			cursor = database.rawQueryGuarded("SELECT z_pk" + 
					" FROM "+
					title+" where zidmtrip=" + idMtrip);
			if (cursor!=null && cursor.moveToFirst()) {
				ret = cursor.getInt(0);
			}
		}
		catch (Throwable t) {
			// nothing
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	public final int findCategoryArticleId(int categoryIdMtrip) {
		Cursor cursor = null;
		try {
			cursor = database.queryGuarded("ZARTICLECATEGORY",
					"left join zarticle on ZARTICLECATEGORY.z_pk=zarticle.ZARTICLECATEGORY  ",
					new String[] { "zarticle.z_pk" }, "ZARTICLECATEGORY.zidmtrip=" + categoryIdMtrip,
					new String[0], null);
			// The left join can yield a category row with a null article pk, which getInt reads as
			// 0. Only a missing category gives -1.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

    /**
     * Returns an empty string for a non-positive id, a missing row, or any failure.
     */
    public final String getSubjectSymbol(int idMtrip) {
        String str = "";
        if (idMtrip > 0) {
            Cursor cursor = null;
            try {
                cursor = this.database.queryFirst("ZSUBJECT", new String[]{"ZSYMBOL"}, "zidmtrip = '" + idMtrip + "'", (String[]) null);
                if (cursor != null) {
                    str = cursor.getString(0);
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return str;
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                return str;
            }
        }
        return str;
    }

    public final int getSubjectColor(int idMtrip) {
        if (idMtrip > 0) {
            try {
                if (idMtrip == SUBJECT_ACCOMMODATION) {
                    // For this subject, the colour is taken from the subject linked to its
                    // category. If that lookup yields no colour, the subject's own row is used.
                    String type = "" + findPrimaryKey(102, "zcategory");
                    String subjectColorHex = getSubjectColorHex(getSubjectIdByCategory(type));
                    if (subjectColorHex != null) {
                        return StringUtils.parseColor(subjectColorHex);
                    }
                }
                String subjectColorHex = getSubjectColorHex(idMtrip);
                if (subjectColorHex != null) {
                    return StringUtils.parseColor(subjectColorHex);
                }
            } catch (Throwable th) {
            }
        }
        // 0 is returned for a non-positive id, a missing colour, or any failure.
        return 0;
    }

    private String getSubjectColorHex(int i) {
        if (i > 0) {
            if (i == 900002) {
                // Masking with 16777215 (0xFFFFFF) drops the alpha byte, so %06X always gives six
                // digits. For example, 0xFF333333 becomes "#333333".
                return String.format("#%06X", new Object[]{Integer.valueOf(this.context.getResources().getColor(R.color.darkGreyColor) & 16777215)});
            }
            Cursor cursor = null;
            try {
                cursor = this.database.queryFirst("ZSUBJECT", new String[]{"ZA_MAINCOLOR"}, "zidmtrip = '" + i + "'", (String[]) null);
                if (cursor != null) {
                    return cursor.getString(0);
                }
            } catch (Throwable th) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
    public final void addPictureMarkers(ArrayList<MarkerOptions> arrayList, BitmapDescriptor bitmapDescriptor) {
        Cursor cursor = null;
        try {
            // Only pictures whose zidmtrip is 0 are added, and they all share the given icon.
            cursor = database.queryWithArgs("zpicture", new String[]{"zpicture.z_pk", "zpicture.zlatitude", "zpicture.zlongitude", "zpicture.zimagefilename", "zpicture.zattraction"}, " zpicture.zidmtrip=0 ", new String[0], null);
            // Both results are discarded. The marker icon comes only from bitmapDescriptor.
            getSubjectSymbol(900002);
            getSubjectColor(900002);
            while (cursor != null && cursor.moveToNext()) {
                arrayList.add(new MarkerOptions().position(new LatLng(cursor.getDouble(1), cursor.getDouble(2))).icon(bitmapDescriptor));
            }
        } catch (Throwable th) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final List<org.mapsforge.android.maps.overlay.OverlayItem> loadAttractionMarkers(List<org.mapsforge.android.maps.overlay.OverlayItem> collection, RouteMapView routeMapp) {
        Cursor cursor = null;
        try {
            // Only favourite, active and non-hidden attractions are returned, most popular first.
            // A null hidden flag counts as not hidden.
            cursor = database.queryGuarded("zattraction", "left join zsubject on zattraction.zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language + "'", new String[]{"zattraction.z_pk", "zattraction.zlatitude", "zattraction.zlongitude", "zsubject.zidmtrip", TripQueryColumns.translatedNameColumn(), "zattraction.zrating", "zattraction.zfavorite", "zattraction.zpopularityrank", "zsubject.ZA_MAINCOLOR", "zsubject.ZSYMBOL", "zsubject.zshow_picture", "zsubject.ztype"}, "(zattraction.zfavorite=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ) ", new String[0], "zattraction.zpopularityrank desc");
            while (cursor != null && cursor.moveToNext()) {
                RouteNode route = new RouteNode(cursor.getDouble(1), cursor.getDouble(2));
                route.nodeId = cursor.getInt(0);
                route.name = cursor.getString(4);
                route.bearing = cursor.getFloat(5);

                int mTripId = cursor.getInt(3);
                // A missing subject reads as 0 through the left join. Such attractions are skipped
                // and never become markers.
                if (mTripId > 0) {
                    route.category = mTripId;
                    // The colour and symbol are carried in RouteNode fields named sequence and
                    // address. createRouteItem reads them from there.
                    route.sequence = StringUtils.parseColor(cursor.getString(8));
                    route.label = cursor.getString(11);
                    route.address = cursor.getString(9);
                    route.visited = cursor.getInt(10) == 1;
                    collection.add(routeMapp.createRouteItem(route));
                }
            }
        } catch (Throwable th) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return collection;
    }
    public final OsmPoi loadSubjectEntry(int subjectIdMtrip) {
        if (subjectIdMtrip > 0) {
            Cursor cursor = null;
            try {
                cursor = database.rawQueryGuarded("SELECT ZSUBJECT.zname,ZSUBJECTtranslation.zname , ZSUBJECT.ZA_MAINCOLOR,ZSUBJECT.ZA_ICONCOLOR,ZSUBJECT.ZSYMBOL FROM ZSUBJECT left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "' where "
                        + (subjectIdMtrip == SUBJECT_ACCOMMODATION ? "zsubject.ztype='accommodation' limit 1" : "zsubject.zidmtrip=" + subjectIdMtrip));
                if (cursor != null && cursor.moveToFirst()) {
                    OsmPoi entry = new OsmPoi();
                    entry.mainColor = StringUtils.parseColor(cursor.getString(2));
                    entry.iconColor = StringUtils.parseColor(cursor.getString(3));
                    entry.symbol = cursor.getString(4);
                    entry.subjectId = subjectIdMtrip;
                    // These two subject ids always get fixed titles from resources, whatever the
                    // database name.
                    if (subjectIdMtrip == SUBJECT_FAVORITE) {
                        entry.title=context.getString(R.string.Favorites);
                    } else if (subjectIdMtrip == SUBJECT_ACCOMMODATION) {
                        entry.title=context.getString(R.string.Accommodation);
                    } else {
                        String translated = cursor.getString(1);
                        // A blank translation falls back to the untranslated subject name.
                        if (!StringUtils.isBlank(translated)) {
                            entry.title= translated;
                        } else {
                            entry.title= cursor.getString(0);
                        }
                    }
                    return entry;
                }
            } catch (Throwable th) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
    public final void loadSubjectEntries(int dayIdMtrip, ArrayList<OsmEntry> container) {
        // A non-positive day id adds nothing to the container.
        if (dayIdMtrip > 0) {
            Cursor cursor = null;
            try {
                cursor = database.rawQueryGuarded(
                        "SELECT ZSUBJECT.zname,ZSUBJECTtranslation.zname , " +
                                "ZSUBJECT.ZA_MAINCOLOR,ZSUBJECT.ZA_ICONCOLOR,ZSUBJECT.ZSYMBOL,ZSUBJECT.zidmtrip " +
                                "FROM ZPERIODTYPE " +
                                "left join ZPERIODTYPESUBJECT on ZPERIODTYPESUBJECT.zperiodtype=zperiodtype.z_pk " +
                                "left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject " +
                                " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  " +
                                "and ZSUBJECTtranslation.zlanguage like '" + language + "' " +
                                "where zperiodtype.zidmtrip=" + dayIdMtrip+" and ("+buildSubjectFilter()+")");
                while (cursor != null && cursor.moveToNext()) {
                    OsmPoi entry = new OsmPoi();
                    entry.mainColor = StringUtils.parseColor(cursor.getString(2));
                    entry.iconColor = StringUtils.parseColor(cursor.getString(3));
                    entry.symbol = cursor.getString(4);
                    int subjectIdMtrip = cursor.getInt(5);
                    entry.subjectId = subjectIdMtrip;
                    // Same title rules as loadSubjectEntry: fixed titles for the two special ids,
                    // otherwise the translation or, if blank, the base name.
                    if (subjectIdMtrip == SUBJECT_FAVORITE) {
                        entry.title=context.getString(R.string.Favorites);
                    } else if (subjectIdMtrip == SUBJECT_ACCOMMODATION) {
                        entry.title=context.getString(R.string.Accommodation);
                    } else {
                        String translatedSubjectName = cursor.getString(1);
                        if (!StringUtils.isBlank(translatedSubjectName)) {
                            entry.title=translatedSubjectName;
                        } else {
                            entry.title=cursor.getString(0);
                        }
                    }
                    container.add(new OsmEntry(true, entry));
                }
            } catch (Throwable th) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return;
    }

    private String buildSubjectFilter() {
        // cityAreaMode is checked before busy, so when both are set, the city-area filter wins.
        // Each variant keeps a subject only if at least one active, visible attraction uses it.
        if(this.cityAreaMode){
            return  "(select zattraction.z_pk  from zattraction "+
                    "left join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA "+
                    " where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "+
                    "and zsubject=zsubject.z_pk and zsubject.zactive=1 and ZCITYAREA.zismain=1 limit 1 )>0";

        }
        if(this.busy){
            return  "(select zattraction.z_pk  from zattraction "+
                            "left join ZCITY on ZCITY.z_pk=zattraction.ZCITY "+
                            " where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "+
                            "and zsubject=zsubject.z_pk and zsubject.zactive=1 and ZCITY.zismain=1 limit 1 )>0";

        }
        return "(select z_pk  from zattraction where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject=zsubject.z_pk  and zsubject.zactive=1 limit 1 ) >0";
    }

    private int getPeriodPosition(int idMtrip){
        Cursor cursor =null;
        try {
            cursor = database.queryFirst(
                    "zperiodtype",
                    new String[]{
                            "zperiodtype.zposition"
                    },
                    " zperiodtype.zidmtrip=" +idMtrip,(String[]) null);
            // -1 means the period type has no row or the query failed.
            if(cursor!=null && cursor.moveToFirst()){
                return cursor.getInt(0);
            }
            return -1;
        }
        catch (Throwable th){
            return -1;
        }
        finally {
            if(cursor!=null) cursor.close();
        }
    }
    public final boolean reorderVisits(int idAtttraction,int day,int idPeriodType, int idTrip,ActivityCallbacks activityCallbacks) {
        // visit supplies the coordinates that every neighbour's distance is measured from.
        PointOfInterest visit= loadAttractionDetails(idAtttraction);
        int position = 0;
        double bestDistance = Double.MAX_VALUE;
        ArrayList neighbours= new ArrayList();
        String qry = "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                "left join zsubject on zattraction.zsubject=zsubject.z_pk " +
                categoryTranslationJoin()+" " +
                "left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip"+
                buildCityJoin()+
                " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and  ZTRANSLATION.zlanguage like '" + language+"'";

        StringBuffer columns=new StringBuffer();
        int l=TripQueryColumns.ATTRACTION_BASIC_PROJECTION.length;
        for(int i = 0; i< l; i++){
            columns.append(TripQueryColumns.ATTRACTION_BASIC_PROJECTION[i]);
            if(i!=l-1)
                columns.append(",");
        }
        columns.append(",");
        columns.append("zperiodtype.zposition as zperiodtype_zposition");
        String where="ztrip.zismain=1 and zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  and ZVISIT.ZDAYNUMBER="+day+" and zperiodtype.zposition ";

        // If the period is not found, this is -1, and the three subqueries then compare zposition
        // against -1.
        int position0=getPeriodPosition(idPeriodType);
        Cursor cursor0 =null;

        // the last visit of the previous period, all visits of this period and the first visit of the next one
        cursor0 = database.rawQueryGuarded("select * from ( "+
                "select "+columns.toString()+" from zvisit "+qry+" " +
                "where "+where+"<"+position0+" limit 1 ) " +
                "UNION " +
                "select  *  from ( "+
                "select "+columns.toString()+" from zvisit "+qry+" " +
                "where " + where + "=" + position0+" ) " +
                "UNION " +
                "select  *  from ( "+
                "select "+columns.toString()+" from zvisit  "+qry+" " +
                "where "+where+">"+position0+" limit 1 ) order by zperiodtype_zposition , ZVISIT_ZORDERINPERIOD");
        while (cursor0 != null&&cursor0.moveToNext()) {
            int sequence1 = cursor0.getInt(cursor0.getColumnIndex("_id"));
            String title = cursor0.getString(cursor0.getColumnIndex("ZA_ZNAME"));

            PointOfInterest neighbour= new PointOfInterest(sequence1);
            neighbour.poiId=cursor0.getInt(cursor0.getColumnIndex("ZA_ZIDMTRIP"));
            neighbour.title=title;
            neighbour.sequence=cursor0.getInt(cursor0.getColumnIndex("ZVISIT_ZPERIODTYPE"));
            neighbour.position=cursor0.getInt(cursor0.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
            neighbour.setLatitude(cursor0.getDouble(cursor0.getColumnIndex("ZA_ZLATITUDE")));
            neighbour.setLongitude(cursor0.getDouble(cursor0.getColumnIndex("ZA_ZLONGITUDE")));
            neighbour.selectedIndex=day;

            // The attraction being placed is left out of its own neighbour list, so it can never
            // be paired with itself.
            if(sequence1!=idAtttraction) {
                neighbour.distance = GeoUtils.distanceMeters(visit.getLatitude(), visit.getLongitude(), neighbour.getLatitude(), neighbour.getLongitude());
                neighbours.add(neighbour);
            }
        }
        if (cursor0 != null)
            cursor0.close();

        double newdistance,newdistance_0;
        int candidatePosition;
        int pass=0;
        Iterator it=neighbours.iterator();
        PointOfInterest neighbour1=null,neighbour2=null;
        // walks the neighbours pairwise, looking for the gap where the attraction adds the least detour
        while (true) {
            if (!it.hasNext()) {
                candidatePosition = position;
                break;
            }
            if(pass==0) {
                neighbour1 = (PointOfInterest) it.next();
                if (it.hasNext())
                    neighbour2 = (PointOfInterest) it.next();
            }
            else if (it.hasNext()&&neighbour2!=null) {
                neighbour1 = neighbour2;
                neighbour2 = (PointOfInterest) it.next();
            }else if (it.hasNext()) {
                neighbour1 = (PointOfInterest) it.next();
                neighbour2 = null;
            }else {
                neighbour1 = null;
                neighbour2 = null;
            }
            // Only on the first pass, and only when the first neighbour already belongs to the
            // target period, placing the attraction at the front of the period (position 0) is
            // also a candidate. Its cost is just the distance to that neighbour.
            if(neighbour1!=null&&neighbour1.sequence==idPeriodType&& pass==0) {
                newdistance_0 = Math.min(bestDistance, neighbour1.distance);
                candidatePosition = newdistance_0 != bestDistance ? 0 : position;
            } else {
                newdistance_0 = bestDistance;
                candidatePosition = position;
            }
            if(neighbour1==null||neighbour2!=null){
                if(neighbour2!=null){
                    newdistance = GeoUtils.distanceMeters(neighbour1.getLatitude(), neighbour1.getLongitude(), neighbour2.getLatitude(), neighbour2.getLongitude());
                    // A pair is accepted only if it strictly beats the best so far. On a tie,
                    // Math.min returns newdistance_0 and the earlier candidate stays.
                    bestDistance = Math.min(newdistance_0, neighbour1.distance + neighbour2.distance - newdistance);
                    position = neighbour1.position+1;
                    if (bestDistance == newdistance_0)
                        position = candidatePosition;
                } else {
                    bestDistance = newdistance_0;
                    position = candidatePosition;
                }
                pass++;
                continue;
            }
            // A lone trailing neighbour inside the target period allows appending after it. The
            // loop stops at the first lone neighbour that belongs to another period.
            if(neighbour1.sequence==idPeriodType) {
                bestDistance = Math.min(newdistance_0, neighbour1.distance);
                position = candidatePosition;
                pass++;
                continue;
            }
            break;
        }

        Cursor cursor2=null;

        // Visits whose order is greater than candidatePosition-1, that is, at or after the chosen
        // slot, are shifted up by one to make room. With candidatePosition 3, orders 3 and 4
        // become 4 and 5 before the new visit is inserted at 3.
        int finalOrderInPeriod= candidatePosition-1;

        try{
            cursor2 =
                    queryVisitsAfter(idAtttraction, day, idPeriodType, finalOrderInPeriod);
            while (cursor2 != null&& cursor2.moveToNext()) {
                int sequence1 = cursor2.getInt( cursor2.getColumnIndex("_id"));
                int order = cursor2.getInt(cursor2.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
                int selectedIndex1 = (order + 1);
                int sequence2 = cursor2.getInt( cursor2.getColumnIndex("ZVISIT_ZPERIODTYPE"));

                // The period type read back is the visit's own, so the update's where clause still
                // matches the row and only its order changes. The day and trip are the caller's.
                insertVisitAndRefresh(sequence1, selectedIndex1,day,sequence2,idTrip);
            }
        } catch (Exception e) {
        } finally {
            if(cursor2!=null)
                cursor2.close();
        }

        return addVisitToItinerary(idAtttraction, day, idPeriodType,candidatePosition, idTrip, activityCallbacks);
    }

    /**
     * Returns null on failure. Callers treat a null cursor as having no rows.
     */
    private Cursor queryVisitsAfter(int attractionId, int day, int periodType, int position) {
        try {
            String qry = "left join ztrip on ztrip.z_pk=zvisit.ztrip " +
                    "left join zattraction on zattraction.z_pk=zvisit.zattraction " +
                    "left join zsubject on zattraction.zsubject=zsubject.z_pk "+categoryTranslationJoin()+" "+
                    buildCityJoin()+" " +
                    "left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '" + language + "' " ;
            // Results are ordered by order in period so visits are shifted in ascending order.
            return this.database.queryGuarded("ZVISIT", qry, new String[]{"ZATTRACTION.Z_PK as _id", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE"}, "ztrip.zismain=1 " +
                    "and zattraction.ZISACTIVE=1" +
                    " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " +
                    " and zvisit.zattraction!=" + attractionId + " " +
                    "and ZVISIT.ZDAYNUMBER=" + day + " " +
                    "and ZVISIT.zperiodType=" + periodType + " " +
                    "and ZVISIT.ZORDERINPERIOD >" + position, new String[0], "ZVISIT_ZORDERINPERIOD");
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns true only if at least one row was changed. Any failure yields false.
     */
    public final boolean updateVisit(int zatraction, int zorderinperiod, int zdaynumber,int zperiodType,int oldzperiodType, int idTrip) {
        boolean result = false;
        clearValues();
        try {
            values.put("zorderinperiod", Integer.valueOf(zorderinperiod));
            values.put("zperiodType", Integer.valueOf(zperiodType));
            values.put("zdayNumber", Integer.valueOf(zdaynumber));
            // The row is located by its old period type, so a visit can be moved to another period
            // in a single update.
            if (this.database.update("zvisit", "ztrip=" + idTrip + " and zattraction=" + zatraction+" and zdayNumber="+zdaynumber+" and zperiodType="+oldzperiodType, values) > 0) {
                result = true;
            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return result;
    }
    /**
     * values is shared by every write in this class. It is cleared before and after each use so
     * that columns from one statement never leak into the next.
     */
    protected final void clearValues() {
        if (this.values != null && this.values.size() > 0) {
            this.values.clear();
        }
    }




    private boolean insertVisitAndRefresh(int zatraction, int zorderinperiod, int zdaynumber,int zperiodType, int idTrip) {
        boolean result = false;
        clearValues();
        try {
            values.put("zorderinperiod", Integer.valueOf(zorderinperiod));
            values.put("zperiodType", Integer.valueOf(zperiodType));
            values.put("zdayNumber", Integer.valueOf(zdaynumber));
            // Unlike addVisit, this write records a modification stamp and marks the main trip as
            // touched when a row changes.
            stampModified(true, values);
            if (this.database.update("zvisit", "ztrip=" + idTrip + " and zattraction=" + zatraction + " and zdayNumber=" + zdaynumber + " and zperiodType=" + zperiodType, values) > 0) {
                result = true;
            }
            if (result) {
                touchMainTrip();
            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return result;
    }



    /**
     * Despite its name, this only updates an existing row matched on trip, attraction, day and
     * period. It never inserts.
     */
    public final boolean addVisit(int zatraction, int zorderinperiod, int zdaynumber,int zperiodType, int idTrip) {
        boolean result = false;
        clearValues();
        try {
            values.put("zorderinperiod", Integer.valueOf(zorderinperiod));
            values.put("zperiodType", Integer.valueOf(zperiodType));
            values.put("zdayNumber", Integer.valueOf(zdaynumber));
            if (this.database.update("zvisit", "ztrip=" + idTrip + " and zattraction=" + zatraction + " and zdayNumber=" + zdaynumber + " and zperiodType=" + zperiodType, values) > 0) {
                result = true;
            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return result;
    }



    public final boolean placeVisitInPeriod(int zatraction, int zdayNumber,int zperiodType, int idTrip,ActivityCallbacks activityCallbacks) {
        try {
            if (zatraction < 0 || zperiodType < 0) {
                return false;
            }
            try {
                // Appends after the last visit in the period. getMaxOrderInPeriod decides what an
                // empty period yields.
                int zorderinperiod = getMaxOrderInPeriod(zdayNumber,zperiodType, idTrip) + 1;
                return addVisitToItinerary(zatraction, zdayNumber, zperiodType,zorderinperiod, idTrip,activityCallbacks);
            } catch (Throwable th) {
                return false;
            }
        } catch (Throwable th2) {
            return false;
        }
    }



    /**
     * The new row gets the given order unchanged. Callers must have freed that slot first, as
     * reorderVisits does.
     */
    public final boolean addVisitToItinerary(int zatraction, int zdaynumber,int zperiodType, int zorderinperiod, int idTrip,ActivityCallbacks activityCallbacks) {
        boolean result = false;
        clearValues();
        try {
            values.put("zdaynumber", Integer.valueOf(zdaynumber));
            values.put("zperiodType", Integer.valueOf(zperiodType));
            values.put("zorderinperiod", Integer.valueOf(zorderinperiod));
            values.put("zattraction", Integer.valueOf(zatraction));
            values.put("ztrip", Integer.valueOf(idTrip));
            stampModified(false, values);
            if (this.database.insert("zvisit", values) > 0) {
                result = true;
            }
            // Usage is updated only after a successful insert. touchMainTrip runs whether or not
            // the insert succeeded.
            if(result)
                result=updateAttractionUsage(true,zatraction,false);
            touchMainTrip();
            if(result&&activityCallbacks!=null){

                PointOfInterest entry=loadAttractionDetails(zatraction);
                String category=getCategoryName(entry.categoryDbId);
                String entryName="";
                if(entry!=null)
                    entryName=entry.title;
                else if( zatraction>=0)
                    entryName=""+getIdMtripFromTable(zatraction,"zattraction");
                activityCallbacks.isValidPlace(category,
                        "add_to_itinerary",
                        entryName
                        );


            }
        } catch (Throwable th) {
        } finally {
            clearValues();
        }
        return result;
    }


    /**
     * True when any parameter key begins with "post_". The value column is fetched but not read.
     */
    public final boolean hasPostedFlag() {
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = this.database.queryWithArgs(context.getString(R.string.ZPARAM_TAB_NAME),
                    new String[]{context.getString(R.string.ZVALUE_COLUM_TAB_NAME), context.getString(R.string.ZKEY_COLUM_NAME)}, context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%' limit 1 ", new String[0], null);
            // An empty or null cursor yields false. Any failure also yields false.
            if (cursor != null && cursor.getCount() > 0) {
                flag = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return flag;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

	boolean stateFlag = false;

	/**
	 * Builds one summary per saved post, in cursor order; on any failure the list holds only the
	 * rows read before it, and it is never null.
	 */
	public final ArrayList<TripSummary> getPostEntries(){
    	ArrayList<TripSummary> entries = new ArrayList<TripSummary>();
    	
    	Cursor cursor  = null;
    	
    	try{
    		cursor = this.database.queryWithArgs(context.getString(R.string.ZPARAM_TAB_NAME), 
    				new String []{
    					context.getString(R.string.ZVALUE_COLUM_TAB_NAME),
    					context.getString(R.string.ZKEY_COLUM_NAME),},
						 context.getString(R.string.ZKEY_COLUM_NAME) + " like 'post_%'", 
						new String[0], null);   	
    		
    		while( cursor != null && cursor.moveToNext()){
    			
    			TripSummary trip = new TripSummary();
    		
    			String objString = cursor.getString(0);
    			// A value that is not valid JSON throws, and the outer catch then stops reading;
    			// entries built so far are still returned.
    			JSONObject object = new JSONObject(objString);
    			
    			String type = cursor.getString(1);
    			
    			// Order of these prefix tests matters: "post_link_journal", "post_link_itinerary"
    			// and "post_link_dashboard" must be tested before "post_link_to", and the later
    			// "post_poi" branch can never be reached because the first test already takes
    			// every "post_poi" key.
    			if(type.startsWith("post_poi")){
    				trip.id  =  context.getString(R.string.Link_to_tow_points__STRING, object.optString("name")) ;
    			}else  if(type.startsWith("post_postcard")){
    				trip.id = context.getString(R.string.postcard_s_,object.optString("name"));
    			}else  if(type.startsWith("post_picture")){
    				// A non-numeric poi_id makes Integer.valueOf throw; the catch falls back to
    				// the plain picture label so one bad row does not end the whole list.
    				try{
    					if(!StringUtils.isEmpty(object.optString("poi_id"))){
    						trip.id = context.getString(R.string.Picture_of_tow_points__STRING, this.getTranslatedAttractionName(Integer.valueOf(object.optString("poi_id"))));
    					}else{
    						trip.id = context.getString(R.string.Picture);
    					}    					
    				}catch (Exception e) {
    					trip.id = context.getString(R.string.Picture);
    				}
    			}else if(type.startsWith("post_review")){
    				trip.id = context.getString(R.string.Review_of_tow_points__STRING,object.optString("name"));
    			}else if(type.startsWith("post_check_in")){
    				trip.id = context.getString(R.string.Check_In_at_tow_points__STRING,object.optString("name"));
    			}else if(type.startsWith("post_link_journal")){				
    				trip.id = context.getString(R.string.Link_to_your_journal);
    			}else if(type.startsWith("post_link_to")){				
    				trip.id = context.getString(R.string.Link_to_tow_points__STRING,object.optString("name"));
    			}else if(type.startsWith("post_link_itinerary")){				
    				trip.id = context.getString(R.string.Link_to_your_itinerary,object.optString("name"));
    			}else if(type.startsWith("post_link_dashboard")){				
    				trip.id = context.getString(R.string.your_online_dashboard,object.optString("name"));
    			}else if(type.startsWith("post_poi")){				
    				trip.id = object.optString("name");
    			}else{				
    				trip.id = object.optString("name");
    			}

    			// TripSummary fields are reused as carriers here: title holds the local picture
    			// path, selected the journal flag, imageUrl the full key and description the raw
    			// JSON.
    			trip.title= object.optString("picture_local");
    			trip.selected= Boolean.valueOf(object.optString("is_journal_entry"));
    			trip.imageUrl  = type;
    			trip.description  = objString;
    			entries.add(trip);
    		}
    		
    	}catch (Throwable e) {
			
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}	
    	return entries;
    }
	

	/**
	 * Returns the active attraction's name in the current language, or an empty string when no row
	 * matches or the query fails.
	 */
	public final String getTranslatedAttractionName(int id) {

		Cursor cursor = null;
		try {

			StringBuilder builder = new StringBuilder();	
			String whereClause=" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
					+"  and  ZTRANSLATION.zlanguage like '"+language+"'";
			builder.append("zattraction.z_pk=");
			builder.append(id);
			
			 builder.append("  and  ( zattraction.ZISACTIVE=1  ) ");

			cursor = database.queryGuarded("zattraction", whereClause, 
					new String[]{ TripQueryColumns.translatedNameColumn()}, 
					builder.toString(), 
					null,null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
	
	/**
	 * Stores the bundle as JSON under "post_" + key, updating the row if one exists and inserting
	 * it otherwise, so a key never gets a second row.
	 */
	public final boolean savePost(String key, Bundle bundle){
    	
    	
    	try {
			this.clearValues();
			
			values.put(context.getString(R.string.ZKEY_COLUM_NAME), "post_"+key);
			values.put(context.getString(R.string.ZVALUE_COLUM_TAB_NAME), StringUtils.toJson(bundle).toString());
                
			int count =  this.database.update(
						context.getString(R.string.ZPARAM_TAB_NAME),
						context.getString(R.string.ZKEY_COLUM_NAME)+ "= 'post_"+key+"'"
						, values);
			boolean exists = count > 0;
			
			// An update count of zero means no row had this key, so insert; an insert id of zero
			// or less counts as failure.
			if(!exists){
				exists =  this.database.insert(
						context.getString(R.string.ZPARAM_TAB_NAME), values) > 0;
			}
			
			return exists;
		} catch (Throwable e) {
			
		}finally{
			// values is a shared field, so it is cleared on every exit to keep later writes from
			// picking up these columns.
			clearValues();
		}
		return false;
    }


	/**
	 * Deletes parameter value with the specified key.
	 * 
	 * @param key
	 *            parameter key
	 * @return true when the param has been deleted
	 */
	public final boolean paramExists(final String key) {
		boolean deleted = false;
		clearValues();
		try {
			deleted = this.database.delete(
					context.getString(R.string.ZPARAM_TAB_NAME),
					context.getString(R.string.ZKEY_COLUM_NAME) + " = '" + key
							+ "'");

		} catch (Throwable e) {

		} finally {
			clearValues();
		}
		return deleted;
	}

	/**
	 * Returns the attraction's category value, or -1 when the attraction is missing or the query
	 * fails.
	 */
	public final int getAttractionCategory(int attractionId) {
		Cursor query = null;
		int result = -1;
		try {
			String column = "zcategory";
			query = database.queryFirst("zattraction", new String[] { column },
					" zattraction.z_pk=" + attractionId, (String[]) null);
			if (query != null && query.moveToFirst()) {
				result = query.getInt(0);
			}
		} catch (Throwable e) {

		} finally {
			if (query != null) {
				query.close();
			}
		}
		return result;
	}

	/**
	 * Places the attraction on every day of the current trip.
	 */
	public final boolean processAllDays(int poiId, ActivityCallbacks listener) {
		boolean result = false;
		clearValues();
		try {
			Trip currentTrip = getCurrentTrip();
			int tripId = currentTrip.tripId;
			int periodType = getAccommodationPeriodTypeId();
			// The day count is a double, so a fractional count adds one more day: 2.5 days runs d
			// = 0, 1, 2.
			double dayNumber = currentTrip.getDayCount();

			result = true;
			for (int d = 0; d < dayNumber; d++) {

				// Day numbers stored for visits start at 1, hence d + 1.
				hasVisitOnDay(d + 1, periodType, tripId);
				result &= placeVisitInPeriod(poiId, d + 1, periodType, tripId,
						listener);
			}
		} catch (Throwable e) {
			return false;
		} finally {
			this.clearValues();
		}

		return result;

	}

	/**
	 * from and to are 1-based inclusive days; a non-positive bound is rejected before any write.
	 */
	public final boolean processDayRange(int poiId, int from, int to) {

		boolean result =  false;
		this.clearValues();
		if (to <= 0 || from <= 0) {
			return false;
		} else {
			try {

				Trip currentTrip = getCurrentTrip();
				int tripId = currentTrip.tripId;
				int periodType = getAccommodationPeriodTypeId();

				// size is to - from, so a range of 3..5 gives 2 and is checked against the day
				// count; from greater than to gives a negative size and the loop below writes
				// nothing, while still returning true.
				final int size = to - from;
				final double dayCount = currentTrip.getDayCount();
				if (size > dayCount) {
					return false;
				}
				result = true;
				
				if(to == from){
					hasVisitOnDay(from, periodType, tripId);
					result &= placeVisitInPeriod(poiId, from, periodType,
							tripId, null);
				}else{
					// Loop runs over the 0-based indices of days from..to, for example 2..4 gives
					// d = 1, 2, 3, which store days 2, 3 and 4.
					for (int d = from - 1; d <= to - 1; d++) {
						
						hasVisitOnDay(d + 1, periodType, tripId);
						result &= placeVisitInPeriod(poiId, d + 1, periodType,
								tripId, null);
					}
				}
				
			} catch (Throwable e) {
				return false;
			} finally {
				this.clearValues();
			}
			return result;

		}

	}

	/**
	 * Deletes the trip's visits in the accommodation period type, one day at a time; the result
	 * reflects only the last day's delete.
	 */
	public final boolean deleteVisitsForTrip(int tripId) {
		boolean delete = false;
		int currentPeriodType;
		try {

			currentPeriodType = getAccommodationPeriodTypeId();

			double dayNumber = getCurrentTrip().getDayCount();
			for (int i = 0; i < dayNumber; i++) {
				delete = this.database.delete(
						"zvisit",
						"ztrip=" + tripId + " and   zperiodType="
								+ currentPeriodType + " and   zdaynumber="
								+ (i + 1));
			}
			this.touchMainTrip();
		} catch (Throwable t) {
		}
		return delete;
	}

	/**
	 * Gets the currently selected trip
	 * 
	 * @return current trip
	 */
	public final Trip getCurrentTrip() {
		// The cached trip is used first; loading stores a new trip in the database when none is
		// found.
		Trip trip = TripSettings.getInstance(this).getSelectedPlace();
		if (trip == null) {			
			trip = TripSettings.getInstance(this).setSelectedPlace(loadTrip(true, true, true));
		}
		return trip;
	}

	/**
	 * Loads the main active trip.
	 * 
	 * @param hasToBeDeleted
	 *            flag stored on a new trip when none is found
	 * @param createIfNotExists
	 *            if true a new trip is saved when none is found
	 * @param avoidChestTrips
	 *            if true template trips are skipped
	 * @return the trip found, or a new trip object
	 */
	public final Trip loadTrip(boolean hasToBeDeleted,
			boolean createIfNotExists, boolean avoidChestTrips) {
		Cursor cursor = null;
		new NullTarget();
		Trip result = new Trip();
		try {
			String where = new StringBuilder(" ").append("ZTRIP.zisactive=1")
					.append(avoidChestTrips?" and ZTRIP.ZISTEMPLATE!=1 ":"")
					.toString();
			String tripOrer = "  ztrip.zismain desc ";

			cursor = database.queryWithArgs("ZTRIP",
					TripQueryColumns.TRIP_PROJECTION, where, null, tripOrer
							+ " limit 1 ");

			if (cursor != null && cursor.moveToFirst()) {
				readTrip(result, cursor);
			} else {
			
				// No stored trip: a fresh id is one above the highest existing key.
				result.tripId = getNextTripId();				
				result.deleted = hasToBeDeleted;
				if (createIfNotExists) {
					// archived is written to ZISACTIVE, so a newly created trip is saved as active
					// and is found by the next load.
					result.archived = true;
					saveTrip(result, true);
				}
			}

		} catch (Throwable e) {

		} 

		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 
	 * Get the next trip id to save
	 */
	private int getNextTripId() {
		int id = 1;

		Cursor cursor = null;
		try {

			cursor = database.queryWithArgs("ztrip",
					new String[] { "Z_PK" }, null, null, "Z_PK desc");

			if (cursor != null && cursor.moveToFirst()) {

				id = cursor.getInt(0);
				if (id < 0) {
					return 1;
				} else {
					id += 1;
				}
			}
		} catch (Throwable e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Saves the trip to the database and caches the result.
	 * 
	 * @param trip
	 *            trip to save
	 * @param isLoaded
	 *            if true also saves lastModified value from trip object
	 * @return always true
	 */

	public final boolean saveTrip(Trip trip, boolean isLoaded) {
		try {
			TripSettings.getInstance(this).setSelectedPlace(prepareTripValues(trip, isLoaded));
		} catch (Throwable e) {

		} finally {
			this.clearValues();
		}
		return true;
	}

	/**
	 * Writes the trip by id if that row exists, else by share id, else inserts; the insert branch
	 * reloads the main trip so the returned object carries the stored key.
	 */
	private Trip prepareTripValues(Trip trip, boolean isLoaded) {

		this.clearValues();

		if (trip != null) {
			try {
				// deleted maps to ZISMAIN, so marking this trip main first clears the flag on the
				// others to keep a single main trip.
				if (trip.deleted) {
					clearMainTrips();
				}
				values.put("ZCURRENTDAYNUMBER", trip.dayNumber);
				values.put("ZCURRENTPERIOD", trip.firstDay);
				values.put("ZENDDATE", trip.getEndMillis());
				values.put("ZSTARTDATE", trip.getStartMillis());
				// A missing uuid gets a random one on each save, so a trip without a uuid is
				// stored under a new local id every time.
				values.put("ZIDLOCAL",  trip.uuid == null?UUID.randomUUID().toString():trip.uuid );
				values.put("ZNAME", trip.title);
				values.put("ZUSERID", trip.version);
				values.put("ZSHOULDPUBLISH", trip.isPublic ? 1 : 0);
				values.put("ZSHOULDSHARE", trip.notifyOnStart ? 1 : 0);
				values.put("ZSHAREINCLUDENOTES", trip.visible ? 1 : 0);
				values.put("ZSHAREINCLUDEPICTURES", trip.mapEnabled ? 1 : 0);
				values.put("ZISMAIN", trip.deleted ? 1 : 0);
				values.put("ZWEBPAGE", trip.note);
				values.put("ZDURATION", trip.updatedAt);
				values.put("ZISTEMPLATE", trip.isDirty?1:0);
				values.put("ZCREATEDAT", AppUtils.shiftTimeZone(trip.creationTime, false));
				values.put("ZIDSHARE",trip.position);	
				values.put("ZISACTIVE",trip.archived?1:0);	

				values.put("ZSHAREDAT", trip.downloadedAt);
				
				
				// Only a loaded trip carries a real lastModified, so unloaded trips leave
				// ZUPDATEDAT as stored.
				if (isLoaded) {
					values.put("ZUPDATEDAT", trip.lastModified);
				}
				if(tripExistsById(trip.tripId)){
					database.update("ZTRIP", "Z_PK=" + trip.tripId, values);
				}else if(tripExistsByShareId(trip.position)){
					database.update("ZTRIP", "ZIDSHARE=" + trip.position,
							values);
					trip.tripId=getIdByShareIdBound(trip.position,"ZTRIP");
				}else{								
					database.insert("ZTRIP", values);					
					trip = loadTrip(true, true, true);					
				}				
				
				
			} catch (Throwable e) {

			} finally {
				this.clearValues();
			}
		}

		return trip;
	}

	/**
	 * Removes visits with a null or -1 day, and accommodation visits on day 0 or -1; then stamps
	 * the main trip as changed.
	 */
	public final boolean deleteInvalidVisits() {
		boolean delete = false;
		try {
			delete = this
					.database
					.delete("zvisit",
							" ( zperiodType in (select zidmtrip from zperiodtype "
									+ "where zperiodtype.ZISACCOMMODATION"
									+ "=1) and "
									+ "( zdaynumber=-1"
									+ " or zdaynumber=0)) or "
									+ "(zdaynumber is null or zdaynumber=-1)");
			this.touchMainTrip();
		} catch (Throwable e) {

		}
		return delete;
	}

	/**
	 * 
	 * Update the last modified time for the main trip.
	 */
	public final boolean touchMainTrip() {
		boolean update = false;
		this.clearValues();
		try {

			this.values.put("ZUPDATEDAT", System.currentTimeMillis()); 

			// Only the active, non-template main trip is stamped; the result is false when no such
			// row exists.
			int count = this.database.update("ZTRIP",
					" ztrip.zismain=1 and ZTRIP.zisactive=1  and ZTRIP.ZISTEMPLATE!=1"
					
					, this.values);
			update = count > 0;
		} catch (Throwable e) {

		} finally {
			this.clearValues();
		}

		return update;
	}

	

	public final boolean hasGeniusFavorites() {
		boolean result = false;
		Cursor cursor = null;
		try {
			

			String joins = "left join zsubject on zattraction.zsubject=zsubject.z_pk"
					+ "   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  "+categoryTranslationJoin();
			cursor = database
					.queryGuarded(
							"ZATTRACTION",
							joins,
							TripQueryColumns.ATTRACTION_CATEGORY_PROJECTION,
							new StringBuilder(" zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)  ")
									.append("and zattraction.zfavorite=1 and (zattraction.zmanuallydeletedfromtrip=0 OR zattraction.zmanuallydeletedfromtrip is Null) and ( zsubject.ZIS_IN_GENIUS_FAV=1 or ( ZCATEGORY.ZIS_IN_GENIUS=1  ))")
									.toString(), new String[0], null);
			// Any matching row is enough, so the count is read without moving the cursor.
			result = cursor != null && cursor.getCount()>0;
		} catch (Throwable e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	

	public final boolean hasPictures() {
		boolean pictures = false;
		Cursor cursor = null;
		try {

			cursor = database.queryFirst(
					"ZPICTURE", 
					new String[] { "count(ZPICTURE.z_pk)" }, 
					(String)null,  (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				pictures = cursor.getInt(0) > 0;
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictures;
	}

	/**
	 * @return true if has favourites
	 */
	public final boolean hasFavorites() {
		Cursor results = null;
		boolean result = false;

		try {

			results = database.queryFirst("zattraction",
					new String[] { "zattraction.z_pk" } ,
					new StringBuilder("zattraction.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ")
					.append("and zattraction.zfavorite=1")
					.toString()
					, 
					(String[])null);
			if (results != null) {
				result = results.getCount() > 0;
			}
		} catch (Throwable e) {

		} finally {

			if (results != null) {
				results.close();
			}

		}
		return result;
	}

	public final boolean tripHasVisits(int tripId) {
		Cursor results = null;
		boolean result = false;

		try {
			if (tripId > 0) {

				results = database.queryFirst("ZVISIT",
						new String[] { "ZVISIT.Z_PK" }, "ZVISIT.Ztrip=? ",
						new String[] { String.valueOf(tripId) });
				if (results != null) {
					result = results.getCount() > 0;
				}
			}
		} catch (Throwable e) {

		} finally {

			if (results != null) {
				results.close();
			}

		}
		return result;
	}

	

	public final boolean hasNonAccommodationVisits(int tripId) {

		Cursor results = null;
		boolean result = false;

		try {
			if (tripId > 0) {

				String query = "SELECT count(zvisit.z_pk) FROM zvisit "
						+ "left join zperiodtype on ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE "
						+ "where zperiodtype.ZISACCOMMODATION !=1 and zvisit.ztrip="
						+ tripId;
				results = database.rawQueryGuarded(query);
				if (results != null && results.moveToFirst()) {
					result = results.getInt(0) > 0;
				}

			}
		} catch (Throwable e) {

		} finally {

			if (results != null) {
				results.close();
			}

		}
		return result;

	}

	/**
	 * Deletes every visit in every trip and resets usage flags on attractions; the result is true
	 * only if both the delete and the update changed something.
	 */
	public final boolean resetTripUsage() {
		boolean result = false;

		this.clearValues();
		try {
			this.values.put("ZUSEDINTRIP", 0);
			this.values.put("ZMANUALLYDELETEDFROMTRIP", 0);

			result = this.database.delete("ZVISIT", null);

			result &= database.update(
					"ZATTRACTION",
					"ZUSEDINTRIP=1 or (zattraction.zmanuallydeletedfromtrip=1 OR zattraction.zmanuallydeletedfromtrip is Null)", values) > 0;

			this.touchMainTrip();
		} catch (Throwable e) {

		} finally {
			this.clearValues();
		}
		return result;
	}

	/**
	 * The ORDER BY rides in the where text so the first row holds the highest order; an empty
	 * period gives 0.
	 */
	public final int getMaxOrderInPeriod(int dayNumber, int periodType,
			int tripId) {
		Cursor cursor = null;
		int result = 0;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("ztrip=").append(tripId)
			.append(" and zdaynumber=").append(dayNumber)
			.append(" AND zperiodType= ").append(periodType)
			.append("  order by  zorderinperiod desc ");
					

			cursor = database.queryFirst("zvisit", new String[] { "zorderinperiod" }, 
					
					builder.toString(),  (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;

	}

	/**
	 * The caller owns and must close the returned cursor; it is null when the query fails.
	 */
	public final Cursor getDayVisits(int day, int periodID) {
		Cursor cursor = null;
		try {

			String joines = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
					+ "left join zattraction on zattraction.z_pk=zvisit.zattraction "
					+ "left join zsubject on zattraction.zsubject=zsubject.z_pk "
					+ categoryTranslationJoin()
					+ " "
					+ buildCityJoin()
					+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"
					+ language
					+ "' left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";
			String condition = "ztrip.zismain=1 and " 
					+ "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
					+ " " + "and ZVISIT.ZDAYNUMBER=" + day
					+ " and ZVISIT.zperiodType=" + periodID
					+ " group by _id ORDER BY ZVISIT.ZORDERINPERIOD ";

			cursor = this.database.queryGuarded("ZVISIT", joines,
					TripQueryColumns.ATTRACTION_VISIT_PROJECTION,  condition, 
					new String[ 0], null);

		} catch (Throwable e) {

		}
		return cursor;
	}

	/**
	 * In city-area mode the city table is not joined; the area translation join follows the
	 * current language in both modes.
	 */
	private final String buildCityJoin() {

		String cityAreaJoin = "  left  join ZCITYAREATRANSLATION on  ZCITYAREATRANSLATION.ZCITYAREA=zattraction.ZCITYAREA  and "
				+ "  ZCITYAREATRANSLATION.zlanguage like '" + language + "' ";
		return !cityAreaMode ? " left   join ZCITY  on zattraction.zcity=zcity.z_pk "
				+ "left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA "
				+ cityAreaJoin
				: " left outer join ZCITYAREA on ZCITYAREA.z_pk=zattraction.ZCITYAREA "
						+ cityAreaJoin;
	}

	/**
	 * Same as getDayVisits but drops free-text and activity subjects; the caller owns and must
	 * close the returned cursor.
	 */
	public final Cursor getDayVisitsWithoutFreeText(int day, int periodID) {
		Cursor cursor = null;
		try {

			String joines = "left join ztrip on ztrip.z_pk=zvisit.ztrip "
					+ "left join zattraction on zattraction.z_pk=zvisit.zattraction "
					+ "left join zsubject on zattraction.zsubject=zsubject.z_pk "
					+ categoryTranslationJoin()
					+ " "
					+ buildCityJoin()
					+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"
					+ " and ZTRANSLATION.zlanguage like '"
					+ language
					+ "'  left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk  "
					+ "left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

			String condition = "ztrip.zismain=1 and "
					+ "zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
					+ " " + "and zsubject.ztype not like 'free_text' and zsubject.ztype not like 'activity' "
					+ "and ZVISIT.ZDAYNUMBER="
					+ day
					+ " and ZVISIT.zperiodType="
					+ periodID
					+ " group by _id ORDER BY ZVISIT.ZORDERINPERIOD ";

			cursor = database.queryGuarded("ZVISIT", joines, 
					TripQueryColumns.ATTRACTION_VISIT_PROJECTION,
					condition, new String[0], null);

		} catch (Throwable e) {

		}
		return cursor;
	}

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
            cursor = database.queryGuarded("ZVISIT", tables, TripQueryColumns.ATTRACTION_FULL_PROJECTION, selection, new String[0], null);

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

            cursor = database.queryGuarded("ZVISIT", tables, TripQueryColumns.ATTRACTION_VISIT_PROJECTION, selection + visitsOrderBy, new String[0], null);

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
            String selection = (StringUtils.isEmpty(restrictClause) ? ""
                    : (" zattraction.z_pk not in (" + restrictClause + ") and ")) +
                    " ztrip.zismain=1 and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
                    + " and ZVISIT.ZDAYNUMBER=ztrip.ZCURRENTDAYNUMBER ";

            String visitsOrderBy = "zperiodtype.zposition,ZVISIT.ZORDERINPERIOD";

            // Here the ordering goes through the order-by argument and not the selection, unlike
            // the other visit queries.
            cursor = database.queryGuarded("ZVISIT", tables + buildCityJoin(), TripQueryColumns.ATTRACTION_VISIT_PROJECTION, selection, new String[0], visitsOrderBy);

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
            saveFavoriteLink(isFavorite, attractionId, getCurrentTrip().tripId);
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

    /**
     * True while the attraction has at least one visit in any trip; false on an error.
     */
    private boolean hasVisits(int attractionId) {
        Cursor cursor = null;
        try {
            cursor = database.queryFirst("zvisit", new String[]{"z_pk"}, "zattraction=?", new String[]{String.valueOf(attractionId)});
            return cursor != null && cursor.getCount() > 0;
        } catch (Throwable ignored) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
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
                                     int idTrip, boolean refreshTrip, ActivityCallbacks beatListener) {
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
    public final boolean isInTrip(int attractionId, int day, int periodType, int idtrip) {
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

                    if (StringUtils.isNotEmpty(external)) {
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
                    if (StringUtils.isNotEmpty(external)) {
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
                    if (StringUtils.isNotEmpty(external)) {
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
                    if (StringUtils.isNotEmpty(external)) {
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

    /* DESCRIPTION */

    private String getEnglishDescription(int zarticle) {
        Cursor cursorde = null;
        try {
            cursorde = database.queryFirst(
                    "zhoteldescription",
                    new String[]{
                            "zhoteldescription." + DESCRIPTION_ZBODY_FIELD},
                    "zattraction=" + zarticle + " AND ZLANGUAGE='en'",
                    (String[]) null
            );
            if (cursorde != null && cursorde.getCount() > 0) {
                cursorde.moveToFirst();
                return cursorde.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursorde != null) {
                cursorde.close();
            }
        }
        return "";
    }

    public final static String DESCRIPTION_ZBODY_FIELD = "ZBODY";

    /**
     * Returns the description in the current language, falling back to the
     * default language when it is missing or has no text.
     */
    public final Stop getStop(int articleId) {
		 Stop d = getLocalizedDescription(articleId);

        if (d == null || StringUtils.isEmpty(d.notes)) {
            Cursor c = null;
            try {
				c = database.queryGuarded("ZDESCRIPTION", "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ", TripQueryColumns.DESCRIPTION_PROJECTION,
						"zarticle=" + articleId + " AND " + " zlanguage.ZDEFAULTLANGUAGE=1 " +" and ZDESCRIPTION.ZTEXTHTML is not null", new String[]{}, null);
				 if (c != null && c.moveToFirst()) {
                    d = readDescription(c);
                }
            } catch (Throwable e) {
            } finally {
                if (c != null) {
					c.close();
				}
			}
         }

		return d;
	}
 
    private static Stop readDescription(Cursor c) {
		Stop stop = new Stop();
		stop.id = c.getInt(0);
		stop.articleId = c.getInt(1);
		stop.attractionId = c.getInt(2);
		stop.language = c.getString(3);
        stop.notes = c.getString(4);
		stop.address = c.getString(5);
		stop.externalLink = c.getString(6);
		return stop;
	}
    
 	public final Stop getLocalizedDescription(int articleId) {
		Cursor c = null;
		try {
            c = database.queryFirst("ZDESCRIPTION", TripQueryColumns.DESCRIPTION_PROJECTION, "zarticle=" + articleId + " AND ("
										+ "ZLANGUAGE = '" + language + "'  ) and ZTEXTHTML is not null", (String[]) null);
			if (c == null || !c.moveToFirst()) {
                return getDefaultLanguageDescription(articleId);
            }
			return readDescription(c);
        } catch (Throwable e) {
            return getDefaultLanguageDescription(articleId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private Stop getDefaultLanguageDescription(int articleId) {
        Cursor c = null;
        try {
            c = database.queryGuarded("ZDESCRIPTION", "left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE   ",
            		TripQueryColumns.DESCRIPTION_PROJECTION,
					"zlanguage.ZDEFAULTLANGUAGE=1 and ZDESCRIPTION.zarticle=" + articleId
												+ "  and ZDESCRIPTION.ZTEXTHTML is not null " +
                    " and ZDESCRIPTION.ZTEXTHTML not like ' '" +
                    " and ZDESCRIPTION.ZTEXTHTML not like 'null'" +
                    " and ZDESCRIPTION.ZTEXTHTML not like ''",
                    new String[]{},
                    null
            );
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return TripDao.readDescription(c);
        } catch (Throwable e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
	}

    public final String getArticleCategoryBaseName(int categoryId) {
		String result = "";
		
		Cursor c = null;
        try {
            c = database.queryFirst("ZARTICLECATEGORY", new String[] {"zname"}, "z_pk=" + categoryId, (String[]) null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

		return result;
	}

    public final String getArticleTitle(int articleId) {
        String result = "";

        Cursor c = null;
        try {
            c = database.queryFirst("zarticle", new String[] {"ztitle"}, "z_pk=" + articleId, (String[]) null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getString(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public final int getArticleCategoryId(int articleId) {
        int result =-1;

        Cursor c = null;
        try {
            c = database.queryFirst("zarticle", new String[] {"zarticlecategory"}, "z_pk=" + articleId, (String[]) null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    private final static String ZATTRACTION_TABLE = "zattraction";
    
    public final Cursor getCategoriesCursor(int subject) {
		String from = ZATTRACTION_TABLE;
		String sj = "left join zsubject on zattraction.zsubject=zsubject.z_pk left join zcategory ON zattraction.zcategory=zcategory.z_pk "
				+ categoryTranslationJoin() + buildCityJoin();
		
		String[] cols = {
				"zcategory.zname as ZCATEGORY_ZNAME",
				TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORYTRANSLATION_zname",
				"zcategory.ZIDMTRIP as ZCATEGORY_ZIDMTRIP"
		};
		
		String select = " zattraction.ZISACTIVE=1"
				+ " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)"
				+ " and "
				+ (subject == SUBJECT_FAVORITE ? " zattraction.zfavorite=1 " : 
					subject == SUBJECT_ACCOMMODATION ? "zsubject.ztype='accommodation'" : "zsubject.zidmtrip=" + subject)
        		+ cityFilterClause(subject == SUBJECT_FAVORITE, false);

		final String sort = "zcategory.zposition asc,zcategory.zname";
		return database.queryDistinctGuarded(from, sj, cols, select, new String[]{}, sort);
	}

    public final Cursor getCategoryCursor(int subjectId) {
		
		Cursor c = null; 
		try {
			StringBuilder sj = new StringBuilder();
			sj.append("  left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY  ");
			sj.append(categoryTranslationJoin());
			sj.append(" left join zsubject on zcategory.zsubject=zsubject.z_pk");
			
			String from_final = sj.toString();
			c  = database.queryDistinctGuarded(ZATTRACTION_TABLE, from_final, new String[]{
					"zcategory.z_pk as _id",
					"zcategory.z_pk as ZCATEGORY_ZIDMTRIP",
					TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
			},
					"zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and "+(
									 subjectId == SUBJECT_ACCOMMODATION ?
											 " zsubject.ztype='accommodation' "
											 :  "zsubject.zidmtrip="+subjectId),
					null, null);
			if(c != null) {
				if(c.getCount()<=0) {
					// no active attraction matched: list the subject's categories directly
					c.close();
					c = database.rawQueryGuarded(
							"SELECT zcategory.z_pk as _id,zcategory.z_pk as ZCATEGORY_ZIDMTRIP" +
									" , " +
									TripQueryColumns.coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME FROM " +
									" zcategory " +
									" left join zsubject on zcategory.zsubject=zsubject.z_pk" +
									" left " +
									" join ZCATEGORYTRANSLATION on  ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.z_pk  and   ZCATEGORYTRANSLATION.zlanguage like '" + language + "'" +
									" where " + (subjectId == SUBJECT_ACCOMMODATION ? " zsubject.ztype='accommodation' " : "zsubject.zidmtrip="+subjectId)

					);
				}
			}
		} catch (Throwable e) {
			c = null;
		} 
		
		return  c;
	}

    public final String getTransportMetroHtml(int attractionIdmtrip) {
        String result = null;
        Cursor c = null;
        try {
            c = database.queryFirst("ZDESCRIPTION",
                    new String[]{"ZTEXTHTML"},
                    "zattraction=? and zsubject like 'transport_metro' ",
                    new String[]{String.valueOf(attractionIdmtrip)});
            if (c != null && c.moveToFirst()) {
                 result = c.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    private static final String ZOPERATIONHOURS_TABLE = "ZOPERATIONHOURS";
    public final static String ZOPERATIONHOURS_IDMTRIP_FIELD = ZOPERATIONHOURS_TABLE + "." + "Z_PK";
    private static final String ZOPERATIONHOURS_ZMONDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZMONDAY";
    private static final String ZOPERATIONHOURS_ZTUESDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZTUESDAY";
    private static final String ZOPERATIONHOURS_ZWEDNESDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZWEDNESDAY";
    private static final String ZOPERATIONHOURS_ZTHURSDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZTHURSDAY";
    private static final String ZOPERATIONHOURS_ZFRIDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZFRIDAY";
    private static final String ZOPERATIONHOURS_ZSATURDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSATURDAY";
    private static final String ZOPERATIONHOURS_ZSUNDAY_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSUNDAY";
    public static final String ZOPERATIONHOURS_ZSTARTTIMEHOUR_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSTARTTIMEHOUR";
    public static final String ZOPERATIONHOURS_ZSTARTTIMEMIN_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZSTARTTIMEMIN";
    public static final String ZOPERATIONHOURS_ZENDTIMEHOUR_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZENDTIMEHOUR";
    public static final String ZOPERATIONHOURS_ZENDTIMEMIN_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZENDTIMEMIN";
    private static final String ZOPERATIONHOURS_ZSTATE_FILED = ZOPERATIONHOURS_TABLE + "." + "ZSTATE";
    public final static String ZOPERATIONHOURS_ZRANGETYPE_FIELD = ZOPERATIONHOURS_TABLE + "." + "ZRANGETYPE";
    public final static String ZOPERATIONHOURS_ZONDATE_FILED = ZOPERATIONHOURS_TABLE + "." + "zondate";
    public final static String ZOPERATIONHOURS_ZENDDATE_FILED = ZOPERATIONHOURS_TABLE + "." + "ZENDDATE";
    public final static String ZOPERATIONHOURS_ZSTARTDATE_FILED = ZOPERATIONHOURS_TABLE + "." + "ZSTARTDATE";

    public final ArrayList<ScheduleItem> getOperationHours(int attractionIdmtrip) {
		ArrayList<ScheduleItem> items = new ArrayList<ScheduleItem>();

        Cursor c = null;
        try {
            c = database.queryWithArgs(
                    ZOPERATIONHOURS_TABLE,
                    new String[]{
                            ZOPERATIONHOURS_IDMTRIP_FIELD,
                            ZOPERATIONHOURS_TABLE + "." + "Z_ENT",
                            ZOPERATIONHOURS_TABLE + "." + "Z_OPT",
                            ZOPERATIONHOURS_ZMONDAY_FIELD,
                            ZOPERATIONHOURS_ZTUESDAY_FIELD,
                            ZOPERATIONHOURS_ZWEDNESDAY_FIELD,
                            ZOPERATIONHOURS_ZTHURSDAY_FIELD,
                            ZOPERATIONHOURS_ZFRIDAY_FIELD,
                            ZOPERATIONHOURS_ZSATURDAY_FIELD,
                            ZOPERATIONHOURS_ZSUNDAY_FIELD,
                            ZOPERATIONHOURS_ZSTARTTIMEHOUR_FIELD,
                            ZOPERATIONHOURS_ZSTARTTIMEMIN_FIELD,
                            ZOPERATIONHOURS_ZENDTIMEHOUR_FIELD,
                            ZOPERATIONHOURS_ZENDTIMEMIN_FIELD,
                            ZOPERATIONHOURS_ZSTATE_FILED,
                            ZOPERATIONHOURS_ZRANGETYPE_FIELD,
                            ZOPERATIONHOURS_ZONDATE_FILED,
                            ZOPERATIONHOURS_ZENDDATE_FILED,
                            ZOPERATIONHOURS_ZSTARTDATE_FILED + " "

                    },

                    "zattraction=" + attractionIdmtrip,
                    new String[]{}, null);
            while (c != null && c.moveToNext()) {
                ScheduleItem scheduleItem = new ScheduleItem();

                scheduleItem.id = c.getInt(0);

                scheduleItem.hours = (c.getInt(3));
                scheduleItem.minutes = (c.getInt(4));
                scheduleItem.seconds = (c.getInt(5));
                scheduleItem.extraA = (c.getInt(6));
                scheduleItem.extraB = (c.getInt(7));
                scheduleItem.infantCount = (c.getInt(8));
                scheduleItem.roomCount = (c.getInt(9));

                scheduleItem.endIndex = (getIntOrMinusOne(c, 10));
                scheduleItem.priority = (getIntOrMinusOne(c, 11));
                scheduleItem.startIndex = (getIntOrMinusOne(c, 12));
                scheduleItem.rank = (getIntOrMinusOne(c, 13));

                scheduleItem.status = (c.getString(14).equalsIgnoreCase("open") ? 1 : 0);

                String rangeType = c.getString(15);
                if(rangeType != null){
                    scheduleItem.details = (OpeningType.fromString(rangeType));
                }

                final Date openon = AppUtils.toDate(c.getLong(16), true);
                if (openon != null) {
                    scheduleItem.arrivalDate = (openon);
                }
                Date enddate = AppUtils.toDate( c.getLong(17), true);
                if(enddate != null){
                    scheduleItem.closingDate = (enddate);
                }

                Date startDate = AppUtils.toDate(c.getLong(18), true);
                if(startDate != null){
                    scheduleItem.departureDate = (startDate);
                }

                scheduleItem.attractionId = attractionIdmtrip;

                items.add(scheduleItem);
            }
            Collections.sort(items, new ItemRankComparator());
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return items;
    }

    /** Returns the column's int value, or -1 when it is null. */
    private static int getIntOrMinusOne(Cursor c, int column) {
		return !c.isNull(column) ? c.getInt(column) : -1;
	}

    public final static String ZATTRACTION_ZBOOKINGID_FIELD = ZATTRACTION_TABLE + "." + "zbookingid";

    public static final String ZPOIPRICECATEGORY_TABLE = "zpoipricecategory";
    public static final String ZPOIPRICECATEGORY_ZATTRACTION_FIELD = ZPOIPRICECATEGORY_TABLE + "." + "zattraction";
    public static final String ZPOIPRICECATEGORY_ZPRICE_FIELD = ZPOIPRICECATEGORY_TABLE + "." + "zprice";
    public static final String ZPOIPRICECATEGORY_PRICECATEGORY_FIELD = ZPOIPRICECATEGORY_TABLE + "." + "zpricecategory";
    private static final String ZPRICECATEGORYLABEL = "zpricecategorylabel";
    private static final String ZPRICECATEGORYLABEL_ZPRICECATEGORY_FIELD = ZPRICECATEGORYLABEL + "." + "zpricecategory";
    private static final String ZPRICECATEGORYLABEL_ZLANGUAGE_FIELD = ZPRICECATEGORYLABEL + "." + "zlanguage";
    private static final String ZPRICECATEGORYLABEL_ZNAME_FIELD = ZPRICECATEGORYLABEL + "." + "zname";
    public final ArrayList<ScoredLabel> getPriceCategories(int attractionId) {
		ArrayList<ScoredLabel> categories = new ArrayList<ScoredLabel>();

        Cursor cur = null;
        try {
			cur = database.queryGuarded(ZPOIPRICECATEGORY_TABLE, "LEFT JOIN " + ZPRICECATEGORYLABEL + " ON "
											+ ZPRICECATEGORYLABEL_ZPRICECATEGORY_FIELD + "=" + ZPOIPRICECATEGORY_PRICECATEGORY_FIELD + " AND "
											+ ZPRICECATEGORYLABEL_ZLANGUAGE_FIELD + "='" + language + "'" + " left join "+ ZATTRACTION_TABLE
										 	+" on "+ ZATTRACTION_TABLE+".z_pk="+ZPOIPRICECATEGORY_ZATTRACTION_FIELD,
                    
            		 new String[]{ZPOIPRICECATEGORY_TABLE+".z_pk",
                            ZPOIPRICECATEGORY_ZPRICE_FIELD,
                            ZPRICECATEGORYLABEL_ZNAME_FIELD,
                            ZPOIPRICECATEGORY_PRICECATEGORY_FIELD, ZATTRACTION_ZBOOKINGID_FIELD},

                    " " + ZPOIPRICECATEGORY_ZATTRACTION_FIELD + "=" + attractionId +
                            (hasBooking(attractionId) || isPriceSortAscending(attractionId)?
                            		" ORDER BY " + ZPOIPRICECATEGORY_ZPRICE_FIELD + " asc"
                            				:" ORDER BY " + ZPOIPRICECATEGORY_ZPRICE_FIELD + " desc "),
                    new String[]{}, null);

            final NamedPlace currency = getCurrency();
            final String appName = AppConfig.getInstance(context).getAppName();

            while (cur != null && cur.moveToNext()) {
				ScoredLabel t = new ScoredLabel(cur.getInt(0));
				
                if (cur.getString(1) != null) {
                	if(cur.getInt(4) > 0 && ("budapest".equalsIgnoreCase(appName) || "prague".equalsIgnoreCase(appName))) {
                		t.setScore(cur.getDouble(1) * currency.rate);
                	} else {
                		t.setScore(cur.getDouble(1));
                	}
                } else {
					t.setScore(-1.0);
				}

                String priceCategoryName = cur.getString(2);
                 if(priceCategoryName != null)
                	t.setTitle(priceCategoryName);
				else t.setTitle(getPriceCategoryName(cur.getInt(3)));

                categories.add(t);
            }

        } catch (Throwable e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return categories;
    }

    private boolean isPriceSortAscending(int attractionId) {
        boolean result = false;
        Cursor c = null;
        try {
            final String query = "select zsortkeymodel.zascend" +
                    " from zattraction left join zsortkeymodel on zsortkeymodel.zsubject=zattraction.zsubject " +
                    "left join zsortkey on (zsortkey.z_pk=zsortkeymodel.zsortkey ) where  zattraction.z_pk=" + attractionId
                    + " and zsortkey.ZSORTKEY==\'price\'";

            c = database.rawQueryGuarded(query);
            if (c != null && c.moveToFirst() && c.getInt(0) == 1) {
                result = true;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public final NamedPlace getCurrency() {
		if (TripSettings.getInstance(this).getTrip() != null) {
			return TripSettings.getInstance(this).getTrip();
		}
        NamedPlace currency = null;
        Cursor c = null;
        try {
            c = database.queryGuarded(
                    "zcity",
                    " left join zcurrency on zcurrency.z_pk=zcity.zcurrency  ",
                    new String[]{
                            "zcurrency.zname",
                            "zcurrency.zlongname",
                            "zcurrency.zsymbol",
                            "zcurrency.zrate"
                    },
                    "zcity.zismain=1 limit 1 ",
                    new String[]{}, null);
            while (c != null && c.moveToNext()) {
                if (StringUtils.isEmpty(c.getString(0))) {
                    continue;
                }
                currency = new NamedPlace();
                currency.name = c.getString(0);
                currency.longName = c.getString(1);
                currency.symbol = c.getString(2);
                currency.rate = c.getDouble(3);
                break;
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
		TripSettings.getInstance(this).setTrip(currency);
		 return currency;
    }

    private static final String ZPRICECATEGORY_TABLE = "ZPRICECATEGORY";
    private static final String ZPRICECATEGORY_ZIDMTRIP_FIELD = "ZPRICECATEGORY.z_pk";

    private String getPriceCategoryName(int idmtrip) {
        String result = null;
        Cursor c = null;
        try {
            c = database.queryFirst(ZPRICECATEGORY_TABLE,
                    new String[]{
                            "zname"},
                    ZPRICECATEGORY_ZIDMTRIP_FIELD + "=?",
                    new String[]{String.valueOf(idmtrip)});
            if (c != null && c.moveToFirst()) {
				result = c.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return  result;
    }

    public final double getPrice(int attractionId) {

		Cursor cur = null;
        try {
			cur = database.queryGuarded(ZPOIPRICECATEGORY_TABLE, "LEFT JOIN " + ZPRICECATEGORYLABEL + " ON "
											+ ZPRICECATEGORYLABEL_ZPRICECATEGORY_FIELD + "=" + ZPOIPRICECATEGORY_PRICECATEGORY_FIELD + " AND "
											+ ZPRICECATEGORYLABEL_ZLANGUAGE_FIELD + "='" + language + "'" + " left join "+ ZATTRACTION_TABLE
										 	+" on "+ ZATTRACTION_TABLE+".z_pk="+ZPOIPRICECATEGORY_ZATTRACTION_FIELD,
										 	
                    new String[]{ZPOIPRICECATEGORY_TABLE+".z_pk",ZPOIPRICECATEGORY_ZPRICE_FIELD,
                            ZPRICECATEGORYLABEL_ZNAME_FIELD,
                            ZPOIPRICECATEGORY_PRICECATEGORY_FIELD, ZATTRACTION_ZBOOKINGID_FIELD},
                    " " + ZPOIPRICECATEGORY_ZATTRACTION_FIELD + "=" + attractionId +" ORDER BY " + ZPOIPRICECATEGORY_ZPRICE_FIELD + " desc ",
                    new String[]{}, null);
            final NamedPlace currency = getCurrency();

            if (cur != null && cur.moveToNext()) {
                if (cur.getString(1) != null) {
                     AppConfig config = AppConfig.getInstance(context);
                    String appName = config.getAppName();
                    if( cur.getInt(4) > 0 && ("budapest".equalsIgnoreCase(appName) || "prague".equalsIgnoreCase(appName))) {
                		return cur.getDouble(1) * currency.rate;
                	} else {
						return cur.getDouble(1);
                	}
                } else {
                    return -1.0;
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return  -1.0;
	}

    public final Cursor getPictures(int attractionId) {
		Cursor cursor = null;
        try {
            cursor = database.queryWithArgs("zpicture",
                    new String[]{"Z_PK as _id", "ZIMAGEFILENAME",
                            "zattraction",
                            "zuri"
                            },
                    "zattraction=" + attractionId,
                    new String[]{}, "zposition asc ");
        } catch (Throwable e) {
        }
		return cursor;
	}
    public final boolean hasPictures(int attractionId) {
		Cursor cursor = null;
		boolean result = false;
        try {
            cursor = database.queryWithArgs("zpicture",
                    new String[]{"Z_PK as _id", "ZIMAGEFILENAME"
                            },
                    "zattraction=" + attractionId +" limit 1 ",
                    new String[]{}, null);
            if (cursor != null && cursor.moveToFirst()) {
				result = true;
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return result;
	}

    public final String getPictureFileName(int idmtrip) {
        String result  = null;

        Cursor cursor = null;
        try {
            cursor = database.queryWithArgs(
                    "zpicture",
                    new String[]{
                            "zimagefilename"
                    },
                    "zidmtrip=" + idmtrip,
                    new String[]{},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result  = cursor.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  result;
	}

    public final float getUserRating(int attractionId ) {
		float result = 0.0f;
        Cursor c = null;
        try {
            c = database.queryFirst("ZUSERRATING", new String[]{"ZRATING"}, "zattraction=?", new String[]{String.valueOf(attractionId)});
            if (c != null && c.moveToFirst()) {
				result = c.getFloat(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
		return result;
	}
    public final Date getReviewDate(int attraction) {
        Date result = null;
        Cursor c = null;
        try {
            c  = database.queryFirst("ZREVIEW",
                    new String[]{"ZREVIEW.ZCREATEDAT"},
                    "(zidmtrip=? or zidmtrip is null) and zattraction=?",
                    new String[]{"0", String.valueOf(attraction)});
            if (c != null && c.moveToFirst()) {
                result = AppUtils.toDate(c.getLong(0), false);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public static final int SUBJECT_ACCOMMODATION = 900000;
    public static final int SUBJECT_FAVORITE = 900001;

	/**
	 * Any error ends the list early. What was read so far is returned, never null.
	 */
	public final ArrayList<NamedPlace> getCurrencies() {
		Cursor cursor = null;
		ArrayList<NamedPlace> currencies = new ArrayList<NamedPlace>();
		try {
			String orderBy = "zname";

			String[] selectedColumns = new String[] { "Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" };

			String whereClause = null;

			cursor = database.queryWithArgs("zcurrency", selectedColumns, whereClause, new String[] {}, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				NamedPlace namedPlace = new NamedPlace();
				namedPlace.name = cursor.getString(cursor.getColumnIndex("ZNAME"));
				namedPlace.longName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				namedPlace.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				namedPlace.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
				// the settings show toString, name(code): the code is the currency's symbol
				namedPlace.code = namedPlace.symbol;

				currencies.add(namedPlace);
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return currencies;
	}

	/**
	 * Any miss or error falls back to the USD row. If USD is also missing, the result is an empty
	 * NamedPlace.
	 */
	public final NamedPlace getCurrency(String currencyName) {
		NamedPlace currency = new NamedPlace();
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" };

			String whereClause = "ZNAME=?";
			String[] selectedArguments = new String[] { currencyName };

			cursor = database.queryFirst("ZCURRENCY", selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String description = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				currency.name = name;
				currency.longName = description;
				currency.symbol = symbol;
				currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
				return currency;
			} else {
				return getUsdCurrency();

			}
		} catch (Throwable t) {
			return getUsdCurrency();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * All errors are swallowed here. Fields stay unset when the USD row is absent.
	 */
	private NamedPlace getUsdCurrency() {
		NamedPlace currency = new NamedPlace();
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" };

			String whereClause = "ZNAME=?";
			String[] selectedArguments = new String[] { "USD" };

			cursor = database.queryFirst("ZCURRENCY", selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String description = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				currency.name = name;
				currency.longName = description;
				currency.symbol = symbol;
				currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return currency;
	}

	public final String getReviewText(int attractionId) {
		String text = null;
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "ZTEXT" };

			// Only reviews with zidmtrip 0 or null are read here, which is the same rule addReview
			// uses when it updates.
			String whereClause = "(zidmtrip=? or zidmtrip is null) and zattraction=?";
			String[] selectedArguments = new String[] { "0", String.valueOf(attractionId) };

			cursor = database.queryFirst("ZREVIEW", selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst())
				text = cursor.getString(0);

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return text;
	}

	public final PoiJsonBuilder getReview(int attractionId) {

		PoiJsonBuilder review = null;
		Cursor cursor = null;

		try {
			String tableName = "ZREVIEW";

			String whereClause = "(ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null) and ZREVIEW.zattraction=" + attractionId;
			String join = "left join zattraction on ZREVIEW.zattraction=zattraction.z_pk";

			String[] projection = new String[] { "ZREVIEW.z_pk", "ZREVIEW.ZTEXT", "ZREVIEW.ZSHOULDPOSTONFACEBOOK", "zattraction.zidmtrip" };

			cursor = database.query(tableName, join, projection, whereClause, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				review = new PoiJsonBuilder();
				review.id = cursor.getInt(0);
				review.text = cursor.getString(1);
				// Both conditions must hold: the review's own flag is 1 and the joined attraction
				// has an id above 0 in zidmtrip. A review on an attraction with zidmtrip 0 or null
				// is never marked for posting.
				review.shared = cursor.getInt(2) == 1 && cursor.getInt(3) > 0;
			}

		} catch (Throwable t) {
			review = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return review;
	}

	public final boolean addReview(int attractionId, String text, Context context, boolean shouldPostFacebook, Activity activity) {
		boolean result = true;
		try {
			clearValues();

			values.put("zattraction", attractionId);

			// A null text is stored as an empty string.
			values.put("ZTEXT", AppUtils.orDefault(text, ""));

			// Seconds since the epoch, not milliseconds.
			long time = System.currentTimeMillis() / 1000;
			values.put("ZCREATEDAT", time);

			values.put("zname", context.getString(R.string.me));

			values.put("ZLANGUAGE", language);
			values.put("ZSHOULDPOSTONFACEBOOK", shouldPostFacebook);
			values.put("ZALREADYSUGGESTED", false);

			if (hasOwnReview(attractionId, context)) {
				// The update's where clause does not filter on zname, so it rewrites every review
				// with no zidmtrip for this attraction, not only the row hasOwnReview matched.
				result = database.update("zreview", "(zidmtrip=0 or zidmtrip is null) and zattraction=" + attractionId, values) > 0;
			} else {
				result = database.insert("zreview", values) > 0;

				// Auto sync is started only when a new row is inserted. Editing an existing review
				// saves it but starts no sync.
				if (result && activity != null)
					AutoSyncLauncher.startAutoSync(activity, 1);
			}

		} catch (Throwable t) {
			result = false;
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * zname is matched with LIKE against the localized "me" string, so a name written in another
	 * locale is not found.
	 */
	private boolean hasOwnReview(int attractionId, Context context) {
		Cursor cursor = null;
		boolean hasReview = false;
		try {

			String[] projection = new String[] { "ztext" };
			String whereClause = "zattraction=? and zname like ? and (zidmtrip=0 or zidmtrip is null)";
			String[] args = new String[] { String.valueOf(attractionId), context.getString(R.string.me) };

			cursor = database.queryFirst("ZREVIEW", projection, whereClause, args);
			if (cursor != null && cursor.moveToFirst())
				hasReview = true;

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasReview;
	}

	public final boolean savePlace(PointOfInterest place, boolean update, String languageCode, boolean addImage, ActivityCallbacks callback) {
		boolean result = true;
		try {
			// After this call values has been cleared, so the description put into it below starts
			// empty apart from its own columns.
			result &= saveAttraction(place, update);
			// The attraction is found again by name, not by the row just written. A duplicate name
			// can return another row's id.
			int attractionId = getAttractionIdByName(place.title);
			if (attractionId > 0) {
				Stop stop = new Stop();
				stop.notes = place.description;
				stop.language = languageCode;
				stop.attractionId = attractionId;
				result &= saveDescription(stop, update, place.dbId);

				if (addImage) {
					String photo = place.iconUrl;
					if (photo != null && !photo.equalsIgnoreCase("")) {
						PoiUpload media = new PoiUpload();
						media.attractionId = attractionId;
						media.name = photo;
						media.latitude = place.getLatitude();
						media.longitude = place.getLongitude();
						media.status = 0;
						media.isNew = true;
						result &= saveMedia(media, false);
					}
				}

				if (result && callback != null) {
					// The event key depends on whether the place is private. Auto sync starts only
					// when the callback is also a FragmentActivity.
					callback.isValidPlace(getCategoryName(place.categoryDbId), place.isPrivate ? "create_private_place" : "create_public_place", place.title);
					if (callback instanceof FragmentActivity)
						AutoSyncLauncher.startAutoSync((FragmentActivity) callback, 1);
				}

			}

			// This timestamp in milliseconds is stored even when saving failed, because it runs
			// after every step that does not throw.
			AppPreferences.getInstance(context).putLong("KY_LAST_SHARE_POP_UP_DISPLAY", System.currentTimeMillis());

		} catch (Throwable t) {
		} finally {
			clearValues();
		}
		return result;
	}

	public final boolean saveMedia(PoiUpload media, boolean updateExternal) {
		return savePicture(media, updateExternal, false, false);
	}

	private boolean saveAttraction(PointOfInterest place, boolean update) {
		boolean result = false;

		clearValues();

		try {
			values.put("zidmtrip", place.poiId);
			values.put("ZPRICERANGE", place.status);
			values.put("ZNUMBEROFVOTES", place.rank);

			String duration = "30";
			values.put("ZDURATION", duration);

			// A subject is written only for positive ids. If it is left out, an update keeps the
			// stored subject.
			if (place.subjectId > 0) {
				// SUBJECT_ACCOMMODATION: the subject is taken from the place's category
				if (place.subjectId == SUBJECT_ACCOMMODATION) {

					// This can store -1 when the category is negative or has no subject.
					int subjectId = findCategorySubjectId(place.categoryDbId);

					values.put("ZSUBJECT", subjectId);
				} else {
					// When no subject has this zidmtrip, the mtrip id itself is stored as the
					// local key.
					int subjectId = findSubjectId(place.subjectId);
					values.put("ZSUBJECT", subjectId);
				}

			}

			values.put("ZCATEGORY", place.categoryDbId);
			values.put("ZLATITUDE", place.getLatitude());
			values.put("ZLONGITUDE", place.getLongitude());
			String name = place.title;
			values.put("ZNAME", name);
			values.put("ZPHONE", place.phone);
			values.put("ZMUNICIPALITY", place.district);
			values.put("ZZIP", place.zipCode);
			values.put("ZPICTURE", place.iconUrl);
			values.put("ZSTREET", place.street);
			values.put("ZEMAIL", place.email);
			values.put("ZHOUSENO", place.houseNumber);
			values.put("ZPOPULARITYRANK", "-1");
			values.put("zfavorite", "1");
			values.put("ZFEATURED", "0");
			values.put("zmanuallydeletedfromtrip", "0");
			values.put("zisactive", "1");
			values.put("ZHIDDEN", "0");
			values.put("zisprivate", place.isPrivate ? 1 : 0);
			values.put("zvisited", place.visited ? 1 : 0);
			values.put("zcity", place.cityDbId);
			// The sines and cosines of latitude and longitude are stored ahead of time so distance
			// queries need no trigonometry. For example, latitude 0 gives ZSINLAT 0 and ZCOSLAT 1.
			values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(place.getLatitude())));
			values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(place.getLatitude())));
			values.put("ZSINLON", Math.sin(GeoUtils.toRadians(place.getLongitude())));
			values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(place.getLongitude())));

			if (!StringUtils.isBlank(place.userId))
				values.put("zuserid", place.userId);

			if (place.remoteId > 0)
				values.put("zidshare", place.remoteId);

			values.put("zalreadysuggested", place.alreadySuggested ? 1 : 0);

			// A new local UUID is assigned only once and is written back to place, so later saves
			// reuse it.
			if (place.localId == null)
				place.localId = UUID.randomUUID().toString();

			values.put("ZIDLOCAL", place.localId);

			// The city area is written only when cityAreaMode is on and the area has a positive
			// id.
			if (cityAreaMode && place.region != null && place.region.id > 0) {
				values.put("zcityarea", place.region.id);
			}

			// With only a street "Main", zaddress becomes " Main", with a leading space.
			if (place.houseNumber != null || place.street != null)
				values.put("zaddress", AppUtils.orDefault(place.houseNumber, "")
						+ " " + AppUtils.orDefault(place.street, ""));

			stampModified(update, values);

			if (update) {
				if (place.dbId > 0) {
					result = database.update("ZATTRACTION", "ZATTRACTION.z_pk=" + place.dbId, values) > 0;
				} else if (place.poiId > 0) {
					result = database.update("ZATTRACTION", "ZATTRACTION.ZIDMTRIP=" + place.poiId, values) > 0;
				} else if (place.remoteId > 0)
					result = database.update("ZATTRACTION", "ZATTRACTION.ZIDSHARE=" + place.remoteId, values) > 0;

				// If no key matched, or the update touched zero rows, the place is inserted
				// instead. So update=true behaves as an upsert.
				if (!result) {
					result = database.insert("ZATTRACTION", values) > 0;
				}
			} else {
				result = database.insert("ZATTRACTION", values) > 0;
			}

			// The translation is linked to the row just written: by share id when there is one,
			// otherwise by a name lookup. The name lookup can hit a different attraction that has
			// the same name.
			if (place.remoteId > 0)
				result &= saveTranslation(getIdByShareId(place.remoteId, "zattraction"), name, update);
			else
				result &= saveTranslation(getAttractionIdByName(name), name, update);

		} catch (Throwable t) {
		} finally {
			clearValues();
		}
		return result;
	}

	public final boolean saveTranslation(int attractionId, String name, boolean update) {
		boolean result = false;
		clearValues();
		try {
			values.put("zattraction", attractionId);
			ArrayList<String> languages = getLanguages();
			// Each pass overwrites zlanguage and ZNAME in the shared values while keeping
			// zattraction.
			for (String lang : languages) {
				values.put("zlanguage", lang);
				values.put("ZNAME", name);
				// One row is written per language, all with the same name. Only the result of the
				// last language is returned, so earlier failures are hidden.
				if (update && hasTranslation(attractionId, lang)) {
					// lang is placed inside quotes in the SQL text, so a code containing a quote
					// would break the statement.
					result = database.update("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attractionId + " and ZTRANSLATION.zlanguage like '"
							+ lang + "'", values) > 0;
				} else {
					result = database.insert("ZTRANSLATION", values) > 0;
				}
			}
		} catch (Throwable t) {
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * Passes straight through. The where clause is used as given, with no arguments bound.
	 */
	public final int updateRows(final String table, final String whereClause, final ContentValues value) {
		return database.update(table, whereClause, value);
	}

	public final long insertRow(final String table, final ContentValues value) {
		return database.insert(table, value);
	}

	public final ArrayList<String> getLanguages() {
		ArrayList<String> languages = new ArrayList<String>();
		Cursor cursor = null;

		try {
			String orderBy = "zlanguage.zposition";

			String[] selectedColumns = new String[] { "zlanguage.zcode" };

			String whereClause = null;

			cursor = database.queryWithArgs("zlanguage", selectedColumns, whereClause, new String[] {}, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				languages.add(cursor.getString(0));
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return languages;

	}

	private int findSubjectId(int subjectIdTrip) {
		Cursor cursor = null;

		// Falls back to the given mtrip id when no match is found or the query fails.
		int subjectId = subjectIdTrip;
		try {
			String table = "zsubject";

			String[] selectedColumns = new String[] { "zsubject.z_pk" };

			String whereClause = "zsubject.zidmtrip=?";
			String[] selectedArguments = new String[] { String.valueOf(subjectIdTrip) };

			cursor = database.queryFirst(table, selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst())
				subjectId = cursor.getInt(0);

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return subjectId;
	}

	private int findCategorySubjectId(int categoryId) {
		Cursor cursor = null;
		if (categoryId < 0)
			return -1;
		try {
			// The row limit is appended inside the where text itself, which depends on how
			// queryWithArgs builds the SQL.
			String whereClause = " zcategory.z_pk=" + categoryId + " limit 1";

			String[] selectedColumns = new String[] { "zcategory.zsubject " };

			cursor = database.queryWithArgs("zcategory", selectedColumns, whereClause, new String[] {}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}

	/**
	 * This method does not clear values first and only adds columns. It relies on the caller
	 * having cleared values, which saveAttraction does in its finally block before savePlace calls
	 * it.
	 */
	private boolean saveDescription(Stop stop, boolean update, int attractionId) {
		boolean result = false;
		try {
			values.put("ZTEXTHTML", stop.notes);
			values.put("ZEXTERNALLINK", stop.externalLink);
			values.put("ZLANGUAGE", stop.language);
			int stopId = stop.attractionId;
			values.put("zattraction", stopId);

			stampModified(update, values);

			if (update) {

				// The where clause uses the attractionId argument (place.id from savePlace), while
				// the zattraction value written comes from stop.attractionId. The two can differ
				// when place.id is 0.
				result = database.update("ZDESCRIPTION", "ZDESCRIPTION.ZATTRACTION=" + attractionId, values) > 0;

			} else {

				// A fresh description returns at once and never sets ZCREATEDAT. Only the fallback
				// insert below stamps a creation time.
				return database.insert("ZDescription", values) > 0;
			}

			// An update that touched no row falls through to insert a new description. So with
			// update=true a missing row is still created.
			if (result)
				return result;

			try {
				long time = System.currentTimeMillis() / 1000;
				values.put("ZCREATEDAT", time);

				result = database.insert("ZDescription", values) > 0;
			} catch (Throwable t) {
			}

		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * Returns "" when the category is not found or the query fails.
	 */
	public final String getCategoryName(int id) {
		String categoryName = "";
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "ZCATEGORY.ZNAME" };

			String whereClause = " ZCATEGORY.z_pk=" + id;

			cursor = database.queryFirst("ZCATEGORY", selectedColumns, whereClause, (String[]) null);
			if (cursor != null && cursor.moveToFirst())
				categoryName = cursor.getString(0);

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return categoryName;
	}

	/**
	 * Returns public, not-yet-suggested places with no mtrip id in the given product's cities,
	 * excluding "City Center". languageCode and productSku are pasted into the SQL text.
	 */
	public final ArrayList<PointOfInterest> getAttractions(String languageCode, String productSku) {
		ArrayList<PointOfInterest> relatedPois = new ArrayList<PointOfInterest>();
		Cursor cursor = null;
		try {
			String join = " LEFT JOIN ZCATEGORY ON ZCATEGORY.z_pk=zattraction.ZCATEGORY " + " left join zsubject on ZCATEGORY.zsubject=zsubject.z_pk "
					+ "LEFT JOIN zdescription on zdescription.zattraction=ZATTRACTION.Z_PK and zdescription.ZLANGUAGE="
					+ "'" + languageCode + "'" + " left join zcity on zcity.z_pk=zattraction.zcity";

			String whereClause = "zcity.zproductsku = '" + productSku
					+ "' and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) "
					+ "and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)";

			String[] projection = new String[] { "distinct(ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER",
					"ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
					"ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL",
					"ZATTRACTION.ZSTREET as ZA_ZSTREET", "ZATTRACTION.ZNAME as ZA_ZNAME",
					"ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZZIP as ZA_ZZIP",
					"ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML", "ZATTRACTION.ZPHONE as ZA_ZPHONE",
					"ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
					"ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT" };

			cursor = database.query("ZATTRACTION", join, projection, whereClause, null, null);
			while (cursor != null && cursor.moveToNext()) {

				PointOfInterest poi = new PointOfInterest(cursor.getInt(cursor.getColumnIndex("_id")));
				poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
				poi.title = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
				poi.iconUrl = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
				poi.subjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
				poi.categoryId = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
				poi.description = cursor.getString(cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
				poi.phone = cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"));
				poi.zipCode = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
				poi.street = cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));
				poi.email = cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
				poi.houseNumber = cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
				relatedPois.add(poi);

			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return relatedPois;
	}

    public final boolean hasUnsuggestedAttractions(String productSku) {
        boolean hasUnsuggestedAttractions;
        Cursor cursor = null;
        try {
            // Finds attractions in this product's cities that are not the "City Center" entry,
            // have not been suggested, have no zidmtrip id, and are not private. A null flag
            // counts the same as 0.
            cursor = database.queryJoin("ZATTRACTION", "left join zsubject on zattraction.zsubject=zsubject.z_pk LEFT JOIN ZCATEGORY ON ZCATEGORY.z_pk=zattraction.ZCATEGORY left join zcity on zcity.z_pk=zattraction.zcity", new String[]{"distinct(ZATTRACTION.Z_PK) as _id"}, "zcity.zproductsku = " + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)", null, null);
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
            database.updateWithArgs("zpicture", "zimagefilename like ?", values, new String[]{String.valueOf(imageFileName)});
            if (database.update("zattraction", "z_pk=" + attractionId, values) > 0) {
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
        return database.delete("ZSUGGESTPOICORRECTION", null);
    }

    public final ArrayList<PoiDetails> getPoiCorrections() {
        Cursor cursor = null;
        ArrayList<PoiDetails> arrayList = new ArrayList<>();
        try {
            cursor = database.queryWithArgs("ZSUGGESTPOICORRECTION", new String[]{"zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip"}, null, null, null);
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
            query = database.queryWithArgs("ZSUGGESTPOICORRECTION", new String[]{"zpricinginfos", "zcontactinfos", "ztransportinfos", "zidpoiiphone", "zopeninghours", "zidmtrip"}, null, null, null);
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
            cursor = database.queryJoin("zpicture", "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction ", new String[]{"zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME", "zpicture.z_pk"}, " (zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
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
            cursor = database.queryJoin("zpicture", "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction", new String[]{"zattraction.zidmtrip", "zpicture.ZIMAGEFILENAME", "zpicture.z_pk"}, "(zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0", null, null);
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
            return database.updateWithArgs("zpicture", "z_pk=?", values, new String[]{String.valueOf(pictureId)}) > 0;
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
            cursor = database.queryJoin("ZUSERRATING", "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZUSERRATING.zrating", "ZATTRACTION.zidmtrip"}, "zcity.zproductsku =" + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0", null, null);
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
            cursor = database.queryJoin("ZUSERRATING", "left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZUSERRATING.zrating", "ZATTRACTION.zidmtrip"}, "zcity.zproductsku =" + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZATTRACTION.zidmtrip>0 limit 1", null, null);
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
            return database.updateWithArgs("ZUSERRATING", "(ZUSERRATING.ZALREADYSUGGESTED=0 or ZUSERRATING.ZALREADYSUGGESTED is null) and ZUSERRATING.ZATTRACTION in (select zattraction.z_pk from ZUSERRATING left join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk where zcity.zproductsku =?)", values, new String[]{String.valueOf(productSku)}) > 0;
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
            cursor = database.queryJoin("ZREVIEW", "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZREVIEW.ztext", "ZREVIEW.zname", "ZATTRACTION.zidmtrip"}, " zcity.zproductsku = " + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0", null, null);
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
                poiJsonBuilder.name = profile.host;
                poiJsonBuilder.poiId = cursor.getInt(2);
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
        return AppPreferences.getInstance(context).getProfile(context);
    }

    public final boolean hasReviews(String productSku) {
        Cursor cursor = null;
        boolean z = false;
        try {
            // Same filter as getReviews, with "limit 1" appended to the where text, so that only
            // existence is tested.
            cursor = database.queryJoin("ZREVIEW", "left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk", new String[]{"ZREVIEW.ztext", "ZREVIEW.zname", "ZATTRACTION.zidmtrip"}, " zcity.zproductsku = " + DatabaseUtils.sqlEscapeString(String.valueOf(productSku)) + " and (zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0 limit 1", null, null);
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
            if (database.updateWithArgs("ZREVIEW", "(zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and  zreview.ZATTRACTION in (SELECT zattraction.Z_PK FROM ZREVIEW left join ZATTRACTION on zreview.ZATTRACTION=ZATTRACTION.z_pk left join zcity on zattraction.zcity=zcity.z_pk WHERE zattraction.ZIDMTRIP>0 and zcity.zproductsku =?)", values, new String[]{String.valueOf(productSku)}) > 0) {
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
            cursor = database.queryJoin("zattraction", "left join zsubject on zsubject.z_pk=zattraction.zsubject", new String[]{"zsubject.ZNAME"}, " zattraction.z_pk=" + attractionId, null, null);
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
            cursor = database.queryFirst("zattraction", new String[]{"zattraction.ZNAME"}, " zattraction.z_pk=" + attractionId, (String[]) null);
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
                if (database.updateWithArgs("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attractionId + " and ZTRANSLATION.zlanguage like ?", values, new String[]{String.valueOf(language)}) > 0) {
                    z = true;
                }
            } else if (database.insert("ZTRANSLATION", values) > 0) {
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
            cursor = database.queryFirst("ZTRANSLATION", new String[]{"z_pk"}, "ZTRANSLATION.zlanguage like ? and zattraction=" + attractionId, new String[]{String.valueOf(language)});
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
        if (StringUtils.isEmpty(imageFileName)) {
            position = 0;
        } else {
            try {
                // The filename is escaped as a literal but matched with LIKE, so '%' and '_' still
                // act as wildcards.
                cursor = database.queryWithArgs("zpicture", new String[]{"ZPOSITION"}, "zimagefilename like " + DatabaseUtils.sqlEscapeString(imageFileName), null, "ZPOSITION desc");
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
            cursor = database.queryWithArgs("ZTRIP", TripQueryColumns.TRIP_PROJECTION, " ZTRIP.zisactive=1" + (excludeTemplates ? " and ZTRIP.ZISTEMPLATE!=1 " : ""), null, "  ztrip.zismain desc  limit 1 ");
            if (cursor != null && cursor.moveToFirst()) {
                trip.tripId = cursor.getInt(cursor.getColumnIndex("Z_PK"));
                trip.dayNumber = cursor.getInt(cursor.getColumnIndex("ZCURRENTDAYNUMBER"));
                trip.firstDay = cursor.getInt(cursor.getColumnIndex("ZCURRENTPERIOD"));
                trip.setEndMillis(cursor.getLong(cursor.getColumnIndex("ZENDDATE")));
                trip.setStartMillis(cursor.getLong(cursor.getColumnIndex("ZSTARTDATE")));
                trip.isDirty = cursor.getInt(cursor.getColumnIndex("ZISTEMPLATE")) == 1;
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
            trip.deleted = true;
            trip.archived = true;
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
            cursor = database.queryWithArgs("ZTRIP", TripQueryColumns.TRIP_PROJECTION, "ztrip.zidshare=" + shareId, null, null);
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
        t.firstDay = c.getInt(c.getColumnIndex("ZCURRENTPERIOD"));
        t.updatedAt = c.getLong(c.getColumnIndex("ZDURATION"));
        t.isPublic = c.getInt(c.getColumnIndex("ZSHOULDPUBLISH")) == 1;
        t.notifyOnStart = c.getInt(c.getColumnIndex("ZSHOULDSHARE")) == 1;
        t.visible = c.getInt(c.getColumnIndex("ZSHAREINCLUDENOTES")) == 1;
        t.mapEnabled = c.getInt(c.getColumnIndex("ZSHAREINCLUDEPICTURES")) == 1;
        t.deleted = c.getInt(c.getColumnIndex("ZISMAIN")) == 1;
        t.archived = c.getInt(c.getColumnIndex("ZISACTIVE")) == 1;
        t.isDirty = c.getInt(c.getColumnIndex("ZISTEMPLATE")) == 1;
        t.note = c.getString(c.getColumnIndex("ZWEBPAGE"));
        t.downloadedAt = c.getLong(c.getColumnIndex("ZSHAREDAT"));
        t.lastModified = c.getLong(c.getColumnIndex("ZUPDATEDAT"));
        t.uuid = c.getString(c.getColumnIndex("ZIDLOCAL"));
        t.position = c.getInt(c.getColumnIndex("ZIDSHARE"));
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
                if (database.update("ZTRIP", "Z_PK=" + tripId, values) > 0) {
                    z = true;
                }
            } else if (tripExistsByShareId(shareId)) {
                if (database.update("ZTRIP", "ZIDSHARE=" + shareId, values) > 0) {
                    z = true;
                }
            } else if (database.insert("ZTRIP", values) > 0) {
                z = true;
            }
            // The cached current trip's title is updated even when no row was written. If that
            // call throws, the catch leaves z as it was, so the result still reflects the database
            // write.
            TripSettings.getInstance(this).getSelectedPlace().title = name;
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
                cursor = database.queryFirst("ZTRIP", new String[]{"Z_PK"}, "Z_PK=?", new String[]{String.valueOf(tripId)});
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
                cursor = database.queryFirst("ZTRIP", new String[]{"Z_PK"}, "ZIDSHARE=?", new String[]{String.valueOf(shareId)});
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
                Trip trip = TripSettings.getInstance(this).getSelectedPlace();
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
            TripSettings.getInstance(this).getSelectedPlace().firstDay = period;
            TripSettings.getInstance(this).getSelectedPlace().dayNumber = day;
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
            TripSettings.getInstance(this).getSelectedPlace().notifyOnStart = shouldShare;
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
                    TripSettings.getInstance(this).getSelectedPlace().firstDay = period;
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
                cursor = database.queryGuarded("zvisit", "left join ztrip on (ztrip.z_pk=zvisit.ztrip and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD)", new String[] { "zvisit.Z_PK" }, " ZTRIP.zisactive=1"+(!TripSettings.getInstance(this).showTemplates?" and ZTRIP.ZISTEMPLATE!=1 ":"") +" and zvisit.zattraction=" + idArticle ,new String[]{},null);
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

    public final boolean hasInfo(int idArticle) {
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
    public final boolean hasEntityArticle(String idsList) {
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

	/**
	 * Doubles single quotes so the language can sit inside a quoted SQL literal. String.valueOf
	 * turns a null language into the text "null" rather than throwing.
	 */
	private String languageLiteral() {
		return String.valueOf(language).replace("'", "''");
	}

	/**
	 * Turns a comma-separated id string into a list of longs that is safe to put inside an SQL "in
	 * ( )" clause. Blank and non-numeric parts are dropped, so " 3, x,,7 " gives "3,7". Null or
	 * all-invalid input gives an empty string, and "in ( )" then matches nothing or fails, which
	 * the callers' catch blocks absorb.
	 */
	private static String idList(String ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String part : ids.split(",")) {
				String id = part.trim();
				if (id.length() == 0) continue;
				long value;
				try {
					value = Long.parseLong(id);
				} catch (NumberFormatException e) {
					continue;
				}
				if (sb.length() > 0) sb.append(',');
				sb.append(value);
			}
		}
		return sb.toString();
	}

    public final Cursor getAttractionPictures() {

    	// Lists pictures of active, non-hidden attractions that have an mTrip id. A failed query
    	// returns null, and the caller must close a non-null cursor.
    	String sqlQueryGetAttractionPicture = "select zpicture.ZIMAGEFILENAME, zpicture.ZIdMTRIP from zpicture where zattraction>0 and zidmtrip>0  " +
                " and (zattraction in (select z_pk from zattraction where zattraction.zisactive=1 "+
                " and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)))";

    	Cursor cur = null;
    	
    	try { 
    		cur = this.database.rawQueryGuarded(sqlQueryGetAttractionPicture.toString());
    	}
    	 catch (Exception e) {

		}

    	
    	return cur;
    }
    
    public final Cursor getGraphicFileNames() {

        // Returns null on failure. The caller closes the cursor.
        String sqlQueryGetGraphicFileName = "select ZGRAPHIC.ZIMAGEFILENAME from ZGRAPHIC where zidmtrip>0";
        
        Cursor cur = null;
        
        try { 
        	cur = this.database.rawQueryGuarded(sqlQueryGetGraphicFileName);
        }
         catch (Exception e) {

		}

        
        return cur;
    }

    private boolean hasArticlesUnder(final String articlesID) {
    	
    	String table = "ZSUBARTICLE";
    	String join = "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY"+
    			" left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk " +
    			"   left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK and ZDESCRIPTION.ZLANGUAGE=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE"+
    			" left join ZLANGUAGE on ZLANGUAGE.zcode=ZARTICLECATEGORYTRANSLATION.ZLANGUAGE";

    	String[] rows = new String[] {"count(ZARTICLE.Z_PK)"};
        
    	// Counts only sub-articles whose description is in the language flagged
    	// ZDEFAULTLANGUAGE=1. The result does not depend on the current language.
    	String wheres = " " +
    			" ZSUBARTICLE.ZPARENT in ( " +idList(articlesID)+")" +
                        " " +
                        " and zlanguage.ZDEFAULTLANGUAGE=1"+
                        " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";
    	
    	String order = "ZARTICLE.ZPOSITION asc ";

        // spustí dotaz
        Cursor cur = null;
        try {
       	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);
        	if (cur != null)
        	{
				if (cur.moveToFirst()){
					// Any positive count means at least one child article. A failed query returns
					// false, so an error looks the same as "no children".
					return cur.getInt(0) > 0;
				}
        	}
        } catch (Throwable t) {
        	return false;
        }
        finally {
            if (cur != null) {
            	cur.close();
            }
        }
        
         return false;
    }
    
    public final ArrayList<Entity> getCategoryArticles(String tripIdsString) {

        // nastavení tabulky
        String table = "ZARTICLECATEGORY";
        String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory" +
                " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK " +
                "   and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral() + "' ";
        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                        "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"
                };

        // Top-level articles only: a missing, below-one or empty ZSUPERARTICLE means the article
        // has no parent. Blank and single-space subjects are excluded so no empty titles are
        // listed.
        String wheres =
                "( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE  like '' )"+
                " and ZARTICLECATEGORY.ZIDMTRIP " +
                "  in ( " + idList(tripIdsString) + ")" +
                " and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral() + "'" +
                " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null )" +
                " and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' )  ";

        String order = "ZARTICLE.ZPOSITION  " +
                ", ZARTICLE.ZCITY DESC";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<Entity> articles = new ArrayList<Entity>();

        try {
        	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);
        	

        	while (cur != null && cur.moveToNext()) {
        		Entity article = new Entity();
        		article.id = cur.getInt(0);
        		article.name = cur.getString(1);
        		articles.add(article);
        	}
        } catch (Throwable t) {
        	}
        finally {
            if (cur != null) {
            	cur.close();
            }
        }

        // If no article in the current language qualifies, the same query is run again against the
        // database's default language, so the list is empty only when both come up empty.
        if(articles.isEmpty()) return getDefaultCategoryArticles(tripIdsString); else return articles;
    }

    // Same as getCategoryArticles, but in the default language
    private ArrayList<Entity> getDefaultCategoryArticles(String tripIdsString)
    {
        // nastavení tabulky
        String table = "ZARTICLECATEGORY";
        String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory" +
                " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK " +
                " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE ";
        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                        "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"
                };

        // Same filter as the language-specific query, but the description's language must be the
        // default one. This query is not restricted to the current language.
        String wheres =
                "zlanguage.ZDEFAULTLANGUAGE=1"+
                " and ( ZARTICLE.ZSUPERARTICLE is null or ZARTICLE.ZSUPERARTICLE<1 or ZARTICLE.ZSUPERARTICLE  like '' )"+
                " and ZARTICLECATEGORY.ZIDMTRIP " +
                "  in ( " + idList(tripIdsString) + ")" +
                "  and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null )" +
                " and (ZDESCRIPTION.ZSUBJECT not like '' and ZDESCRIPTION.ZSUBJECT not like ' ' )  ";

        String order = "ZARTICLE.ZPOSITION  " +
                ", ZARTICLE.ZCITY DESC";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<Entity> articles = new ArrayList<Entity>();

        try {
            cur = this.database.queryGuarded(table, join, rows, wheres, null, order);


            while (cur != null && cur.moveToNext()) {
                Entity article = new Entity();
                article.id = cur.getInt(0);
                article.name = cur.getString(1);
                articles.add(article);
            }
        } catch (Throwable t) {
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        return articles;
    }
    
    public final ArrayList<Entity> searchArticles(String searchedText) {
    	ArrayList<Entity> articles = new ArrayList<Entity>();
    	// A null or empty search returns an empty list without touching the database.
    	if (StringUtils.isEmpty(searchedText)) return articles;

         String table = "ZARTICLECATEGORY";
         String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory" +
        		 " left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk" +
                  " left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK";
         // názvy sloupců
         String[] rows = new String[]
                 {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                 "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"
                 };

         // Both the category translation and the description must be in the current language. The
         // subject is matched against the accent-stripped search text, while the HTML body is
         // matched against the text only quote-escaped.
         String wheres =
         		" ZARTICLECATEGORYTRANSLATION.zlanguage like '" + languageLiteral() + "'"+
         		" and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral() + "'" +
         		 " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null )" +
                 " and (ZDESCRIPTION.ZTEXTHTML like '%" + searchedText.replaceAll("'", "''") + "%' or ZDESCRIPTION.ZSUBJECT like '%"+AppUtils.stripAccents(searchedText.replaceAll("'", "''"))+"%' )  ";

         String order = "ZARTICLE.ZPOSITION" + " , "
                 + "ZARTICLE.ZCITY DESC";

         // spustí dotaz
         Cursor cur = null;
         

         try {
         cur = this.database.queryGuarded(table, join, rows, wheres, null, order);

         while (cur != null && cur.moveToNext()) {
                    Entity article = new Entity();
                    article.id = cur.getInt(0);
                    article.name = cur.getString(1);
                    articles.add(article);
                    }
         } catch (Throwable t) {
                    
         }
         finally {
         if (cur != null) {
         	cur.close();
         }
         }

         return articles;
    }

    public final int getParentId(final int articleId) {
        // Stays -1 when the article has no ZSUBARTICLE row or the query fails.
        int parentId = -1;

        // nastavení tabulky
        String table = "ZSUBARTICLE";
        // názvy sloupců
        String[] rows = new String[]
                {"zparent"};
        
        String filter = "ZSUBARTICLE="+articleId;

        // spustí dotaz
        Cursor cur = null;
        try {
        	cur = this.database.queryWithArgs(table, rows, filter, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                	parentId = cur.getInt(0);
                }
            }}
            catch (Throwable t) {
                
            }
            finally {
        if (cur != null) {
        	cur.close();
        }
            }
        
        return parentId;
    }
    
    public final int findVisitId(final int attractionId, final int dayNumber, final int timePeriod,
    		final int tripId) {
        // -1 means no visit matches all four keys or the query failed. Only the first matching row
        // is used.
        int visitId = -1;

        // nastavení tabulky
        String table = "zvisit";
        // názvy sloupců
        String[] rows = new String[]
                {"z_pk"};
        // All four values are ints, so concatenating them into the filter cannot break the SQL
        // string.
        String filter = "zattraction="+attractionId+" and ZDAYNUMBER="+dayNumber+" and "+
        		"ZPERIODTYPE="+timePeriod+" and ZTRIP="+tripId;

        // spustí dotaz
        Cursor cur = null;
        try {
                cur = this.database.queryWithArgs(table, rows, filter, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                        visitId = cur.getInt(0);
                }
            }
            }
            catch (Throwable t) {
                
            }
            finally {
                if (cur != null) {
                	cur.close();
                }
            }
                
        return visitId;
    }
    
    public final ArrayList<Entity> getSubArticles(String articlesID) {

        // nastavení tabulky
        String table = "ZSUBARTICLE";

        // nastaví vazby
        String join = "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY  "+
                "left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK and ZDESCRIPTION.ZLANGUAGE like '" + languageLiteral()+"' ";

        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                 "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"};
        // WHERE
        String wheres = "  ZSUBARTICLE.ZPARENT in " +
                "( " + idList(articlesID) + ")"+
                " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";
        String order = "ZARTICLE.ZPOSITION asc ";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<Entity> articles = new ArrayList<Entity>();

        try {
        	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);

             

        	while (cur != null && cur.moveToNext()) {
        		Entity article = new Entity();
        		article.id = cur.getInt(0);
        		article.name = cur.getString(1);
        		articles.add(article);
        	}
        } catch (Throwable t) {
                            
        	}
        finally {
                if (cur != null) {
                	cur.close();
                }
        }
        
        // Falls back to the default-language sub-articles when none have a description in the
        // current language.
        if(articles.isEmpty()) return getDefaultSubArticles(articlesID); else return articles;
    }
    
    // Same as getSubArticles, but in the default language
    private ArrayList<Entity> getDefaultSubArticles(String articlesID)
    {
        // nastavení tabulky
        String table = "ZSUBARTICLE";

        // nastaví vazby
        String join = "left join ZARTICLE on ZSUBARTICLE.ZSUBARTICLE=ZARTICLE.Z_PK left join ZARTICLECATEGORY  on ZARTICLECATEGORY.z_pk=ZARTICLE.ZARTICLECATEGORY  "+
                "left join ZDESCRIPTION on ZDESCRIPTION.zarticle=ZARTICLE.Z_PK"+
                " left join ZLANGUAGE on ZLANGUAGE.zcode=ZDESCRIPTION.ZLANGUAGE";

        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                        "ZDESCRIPTION.ZSUBJECT as ZARTICLE_ZTITLE"};
        // WHERE
        String wheres =
                "zlanguage.ZDEFAULTLANGUAGE=1"+
                " and   ZSUBARTICLE.ZPARENT in " +
                "( " + idList(articlesID) + ")"+
                " and (ZDESCRIPTION.ZTEXTHTML is not null or ZDESCRIPTION.ZSUBJECT is not null) ";
        String order = "ZARTICLE.ZPOSITION asc ";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<Entity> articles = new ArrayList<Entity>();

        try {
            cur = this.database.queryGuarded(table, join, rows, wheres, null, order);



            while (cur != null && cur.moveToNext()) {
                Entity article = new Entity();
                article.id = cur.getInt(0);
                article.name = cur.getString(1);
                articles.add(article);
            }
        } catch (Throwable t) {

        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return articles;
    }

    public final ArrayList<Entity> getArticlesByCategory(int tripID) {
        // nastavení tabulky
        String table = "ZARTICLECATEGORY";
        // nastaví vazby
        String join = "left join zarticle on zarticlecategory.z_pk=zarticle.zarticlecategory";
        // názvy sloupců
        String[] rows = new String[]
                {"ZARTICLE.Z_PK as ZARTICLE_Z_PK",
                 "ZARTICLE.ZTITLE as ZARTICLE_ZTITLE"
                };

        String wheres = " ZARTICLECATEGORY.ZIDMTRIP=" + tripID;
        String order= "ZARTICLE.ZPOSITION  "+
                    ", ZARTICLE.ZCITY DESC";

        // spustí dotaz
        Cursor cur = null;

        ArrayList<Entity> articles = new ArrayList<Entity>();

        try {
        	cur = this.database.queryGuarded(table, join, rows, wheres, null, order);

        	while (cur != null && cur.moveToNext()) {
        		Entity article = new Entity();
        		article.id = cur.getInt(0);
        		article.name = cur.getString(1);
        		articles.add(article);
        	}
        } catch (Throwable t) {
        	}
        finally {
            if (cur != null) {
            	cur.close();
            }
        }

        return articles;
    }
    
    public final boolean insertPostcard(MediaEntry postcard) {
    	boolean res = false;
        try {
            // values is a shared field, so it is cleared on both sides. This is not thread-safe
            // across concurrent calls.
            clearValues();
            values.put("ZCREATEDAT", postcard.timestamp);
            values.put("zpicture", postcard.path);
            if (this.database.insert("zpostcard", values) > 0) 
        		res = true;
        }
        catch (Throwable t) {
            
        }
        finally {
   			clearValues();
        }
        return res;
    }

    public final ArrayList<String> getNearbyPoiNames(int poiIdmTrip) {
        ArrayList<String> poiNames = new ArrayList<String>();

        // nastavení tabulky
        String table = "znearbypoi";

        // nastaví vazby
        String join = "left join zattraction on zattraction.zidmtrip=znearbypoi.zidnearbypoi "+
        		"left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"+
                " and ZTRANSLATION.zlanguage like '" + languageLiteral()+"'";

        // názvy sloupců
        String[] rows = new String[] { TripQueryColumns.translatedNameColumn()};

        String filters = " znearbypoi."+"zidpoi"+"="+poiIdmTrip;
        String order = "ZTRANSLATION.zname";

        // spustí dotaz
        Cursor cur = null;
        
        try { 

        cur = this.database.queryGuarded(table, join, rows, filters, new String[0], order);

        while (cur != null && cur.moveToNext()) {
        	poiNames.add(cur.getString(0));
   		}
        }
        catch (Throwable t) {
       	}
       finally {
           if (cur != null) {
                cur.close();
           }
       }

        return poiNames;
    }

    public final int countSuggestions() {

        int reviews = 0;
        // Adds up the pending items of six kinds into one number: unsuggested ratings, unsuggested
        // reviews or reviews flagged to post, suggested pictures, unsuggested non-private user
        // attractions other than "City Center", POI corrections, and postcards. UNION ALL keeps
        // equal counts; a plain UNION would merge them and undercount.
        String query = "SELECT SUM(Total) " +
                "FROM (" +
                "SELECT COUNT(*) AS Total FROM ZUSERRATING " +
                "left join zattraction on ZUSERRATING.zattraction=zattraction.z_pk " +
                "where (ZUSERRATING.zalreadysuggested=0 or ZUSERRATING.zalreadysuggested is null) and zattraction.zidmtrip>0 " +
                " " +
                "UNION ALL " +
                "SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) " +
                "or zreview.zuserAskToPostOnFacebook=1) " +
                " " +
                "UNION ALL " +
                "SELECT COUNT(*) FROM ZPICTURE left join zattraction on zpicture.zattraction=zattraction.z_pk where (zpicture.zattraction>0 and zattraction.zidmtrip>0 and (zpicture.zidmtrip is null or zpicture.zidmtrip=0)" +
                " and " +
                "(zpicture.zalreadysuggested=0 or zpicture.zalreadysuggested is null) and (zpicture.zissuggest=1 ))" +
                " " +
                "UNION ALL " +
                "SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) " +
                "UNION ALL  " +
                "SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION " +
                "UNION ALL  " +
                "SELECT COUNT(*) FROM zpostcard" +
                ")";

        Cursor cur = null;

        try { 

        cur = this.database.rawQueryGuarded(query);
        if (cur != null) {
            if (cur.moveToFirst()) {
            	// Stays 0 when the query fails or returns nothing.
            	reviews = cur.getInt(0);
            }
        }
        }
        catch (Throwable t) {
       	}
       finally {
           if (cur != null) {
                cur.close();
           }
       }

         return reviews;
    }

    public final Cursor searchAttractions(String searchedText, org.pellatec.track.GeoPoint cityCoordinates) {
		Cursor cur = null; 

		String table = "zattraction";
		String join =
				"left join zsubject on zattraction.zsubject=zsubject.z_pk  "
				+ buildCategoryJoin() + " "
				+ buildCityJoin()
				+ "      left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk "
				+ " left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk"+
				" and ZTRANSLATION.zlanguage like '" + languageLiteral() + "'";

		// The search text is lower-cased and accent-stripped so it can match the names as wrapped
		// by wrapWithAffixes. "group by _id" sits at the end of the where string so that each
		// attraction appears once, even when several translation or visit rows join to it.
		String  wheres = "    zattraction.ZISACTIVE=1 " +
				" and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) "
				+" and ( "+AppUtils.wrapWithAffixes("ZA_ZNAME",this)+"  like '%"+AppUtils.stripAccents(searchedText.toLowerCase(Locale.getDefault()).replaceAll("'", "''"))+ "%' or "
				+" " + AppUtils.wrapWithAffixes("zattraction.zname",this)+"" +
				"  like '%"+AppUtils.stripAccents(searchedText.toLowerCase(Locale.getDefault()).replaceAll("'", "''"))+ "%'  ) " +
				"group by _id";

		// názvy sloupců
		String[] rows = TripQueryColumns.withLocationDistance(cityCoordinates, TripQueryColumns.ATTRACTION_POPULARITY_PROJECTION);
		try{
			// Returns null on failure, so callers must check before use. The caller owns the
			// returned cursor and must close it.
			cur = this.database.queryGuarded(table, join, rows, wheres, new String[0], null);
		} catch (Throwable throwable) {}
		return cur; 
	}

	/**
	 * The result reflects only whether the attraction row and its translations were deleted. The
	 * description and picture removals run regardless, and their results are ignored.
	 */
	public final boolean removeAttraction(PointOfInterest attraction) {
		boolean flag = false;

		try {
			flag = canRemoveAttraction(attraction);
			hasDescriptions(attraction.dbId);
			removePicture(attraction.iconUrl);
		} catch (Throwable e) {

		}
		return flag;

	}

	private boolean canRemoveAttraction(PointOfInterest attraction ){
	
		boolean flag = false;

		try {
			// the translations are deleted only when a user-created attraction was deleted
			if (this.database.delete("zattraction", "zattraction.zidmtrip=0 and zattraction.z_pk="+attraction.dbId)
					&& this.database.delete("ZTRANSLATION", "ZTRANSLATION.zattraction="+attraction.dbId))
				flag = true;
		}
		catch (Throwable e) {}
		return flag;
	}

	/**
	 * This method deletes the attraction's descriptions and returns whether the delete reported
	 * success.
	 */
	private boolean hasDescriptions(int attractionId){

		boolean flag = false;

		try {
			flag = this.database.delete("zdescription", "zdescription.zattraction="+attractionId);
		}
		catch (Throwable e) {}
		return flag;
		
	}

	/**
	 * Always returns true, even when a step throws. If the picture carries a share id, its
	 * deletion is recorded first. Then the picture rows are removed and attractions that used the
	 * file get an empty zpicture.
	 */
	public final boolean removePicture(String fileName){

		try {
			
			int shareID = getShareId(getPictureId(fileName), "zPicture");

			if (shareID > 0) {
				// Ulozit nazev objektu a ID do tabulky ZDELETEDOBJECTS
				String objectName = "zPicture".substring(1, "zPicture".length());
				recordDeletedObject(objectName, shareID);
			}
			
			// The file name is quote-escaped for the LIKE literals below. LIKE wildcards in the
			// name (% or _) are not escaped, so they can match other file names.
			String escapedFileName = fileName.replaceAll("'", "''");
			this.database.delete("ZPICTURE", " ZIMAGEFILENAME LIKE '"+escapedFileName+"'");
			clearValues();
			values.put("zpicture", "");
			this.database.update("zattraction", "zpicture like '"+escapedFileName+"'", values);
			}
		
		catch (Throwable e) {}
		finally {
				clearValues();
		}

		return true;

	}
	
	private int getShareId(int id, String tabName) {

		int shareId = -1;
		
		Cursor cur = null;
		
		try {
			// queryFirst is taken to position the cursor already, since no move is made before
			// getInt. -1 means no row or failure.
			cur = this.database.queryFirst(tabName, new String[] {"ZIDSHARE"}, "z_Pk=?",
					new String[] {String.valueOf(id)});

		if (cur != null)
			if (cur.getCount() > 0)
				shareId = cur.getInt(0);
		}
		catch (Throwable e) {}
		finally {
			if (cur != null) {
	            cur.close();
	       }
		}

		return shareId;
	}
	
	private boolean recordDeletedObject(String objectName, int id) {

		boolean flag = false;
		// The shared values object is cleared before and after use so that no column leaks between
		// inserts and updates.
		clearValues();
		try {
			values.put("ZOBJECTCLASS", objectName);
			values.put("ZOBJECTSHAREID", id);

			// The creation time is stored in seconds since the epoch.
			values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);

			if (this.database.insert("ZDELETEDOBJECTS", values) > 0)
				flag = true;
			}
		catch (Throwable e) {}
		finally {
			
			clearValues();
		}
		
		return flag;

	}

	public final boolean isAttractionPrivate (int attractionId) {

		boolean flag = false;

		Cursor cur = null;
		
		try {

			cur = this.database.queryWithArgs("ZATTRACTION", new String[] {"zisprivate"},
					"z_pk=" + attractionId, null, null);

		if (cur != null)
			if (cur.moveToFirst())
				if(cur.getInt(0) == 1) flag = true; else flag = false;
		}
		catch (Throwable e) {
			flag = false;
		}
		finally {
			if (cur != null) {
	            cur.close();
	       }
		}
		
		return flag;

	}

	/**
	 * Retrieves the SQL CREATE TABLE statement of a table, in lower case.
	 * @param tableName name of the table, matched with LIKE
	 * @return the SQL CREATE TABLE statement, or null if there is none
	 */
	public final String getTableSql(String tableName) {
		
		String sql = null;
		
		Cursor cur = null;
		
		try {

			// The table name is matched with LIKE, so % and _ act as wildcards and only the first
			// match is returned. The result is lower-cased with the default locale.
			cur = this.database.queryFirst("sqlite_master", new String[] {"sql"},
					"type=? and name like ?", new String[] {"table", tableName});

		if (cur != null)
			if (cur.moveToFirst())
				sql =  cur.getString(0).toLowerCase(Locale.getDefault());
		}
		catch (Throwable e) {}
		finally {
			if (cur != null) {
	            cur.close();
	       }
		}
		
		return sql;

	}

	/**
	 * Returns the zsku of the guide with the lowest z_pk. When there is no row or the query fails,
	 * it falls back to getGuideSlug, which itself returns "" on the same failure.
	 */
	public final String getGuideSku() {
		Cursor cursor = null;
		
		try {
			cursor = this.database.queryWithArgs( "zguide", new String[]{"zsku"}, null, null, "z_pk asc");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return this.getGuideSlug();
	}
	
	public final String getGuideSlug()
	  {
	    Cursor cursor = null;
	    try
	    {

	      cursor = this.database.queryFirst("zguide", new String[] { "zsku" }, (String) null, (String[]) null);
	      if (cursor != null && cursor.getCount() > 0)
	      {
	        String localString = cursor.getString(0);
	        // Derives a slug from the SKU, e.g. "Paris Guide" becomes "paris_guide". Lower-casing
	        // uses the device locale, so the result can differ between locales (for example, the
	        // Turkish dotless i).
	        return localString.toLowerCase(Locale.getDefault()).replace(" ", "_");
	      }
	    }
	    catch (Throwable ex)
	    {
	    }
	    finally
	    {
	      if(cursor != null)
	    	  cursor.close();
	    }
	    return "";
	  }

	
	
	
	public final ArrayList<String> getCitySkus()
	{
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			
			cursor = this.database.queryWithArgs("zcity", new String[] { "ZPRODUCTSKU" }, "zguide=1", null, null);
			while ((cursor != null) && cursor.moveToNext())
			{
				list.add(cursor.getString(0));
			}
			
		}
		catch (Throwable localThrowable)
		{

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns 1 when no main city exists for guide 1 or the query fails, so callers cannot tell a
	 * real id of 1 from the fallback.
	 */
	public final int getMainCityId()
	  {
	    Cursor cursor = null;
	    try
	    {

	      cursor = this.database.queryFirst("zcity", new String[] { "z_pk" }, "zismain=1 and zguide=1", (String[]) null);
	      int k = 1;
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        k = cursor.getInt(0);
	      }
	      return k;
	    }
	    catch (Throwable ex)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return 1;
	  }


	/**
	 * Writes the icon URL into ZPICTURE for the attraction's z_pk. Failures are swallowed, and the
	 * same object is returned unchanged.
	 */
	public final PointOfInterest saveAttractionPicture(PointOfInterest paramPointOfInterest)
	  {

	    try
	    {
	      // The shared ContentValues is cleared before and after use, so an earlier call's columns
	      // are never written to another row. Because this field is shared, concurrent calls on
	      // one instance can interfere.
	      clearValues();
	      this.values.put("ZPICTURE", paramPointOfInterest.iconUrl);
	      database.update("ZATTRACTION", "z_pk=" + paramPointOfInterest.dbId, values);
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      clearValues();
	    }
	    return paramPointOfInterest;
	  }
	  
	  /**
	   * Returns true only when at least one attraction row with this ZIDMTRIP was updated.
	   */
	  public final boolean setPictureByTripId(int tripId, String fileName)
	  {
	    
	    boolean updated = false;
	    try
	    {
	      clearValues();
	      this.values.put("ZPICTURE", fileName);
	      updated = database.update("ZATTRACTION", "ZIDMTRIP=" + tripId, values) > 0;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      clearValues();
	    }
	    return updated;
	  }


	public final String getCoverCopyrightOwner()
	  {
	    Cursor cursor = null;
	    try
	    {
	      // The slug plus "_cover_img" is a LIKE pattern, so the "_" characters in it match any
	      // single character.
	      cursor = this.database.queryFirst("zgraphic", new String[] { "zcopyrightowner" }, "Zpermalink like ?", new String[] { getGuideSlug() + "_cover_img" });
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getGraphicFileName(int tripId)
	  {
	    Cursor cursor = null;
	    try
	    { 
	      cursor = this.database.queryFirst("zgraphic", new String[] { "zimagefilename" }, "zidmtrip=" + tripId, (String[]) null);
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }
	  
	  
	  public final String getLanguageCode(String tripId)
	  {
	    Cursor cursor = null;
	    try
	    {
	      cursor = this.database.queryFirst("zlanguage", new String[] { "zcode" }, "zidmtrip=?", new String[] { tripId });
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getLanguageId(String tripId)
	  {
	    Cursor cursor = null;
	    try
	    {
	      cursor = this.database.queryFirst("zlanguage", new String[] { "z_pk" }, "zidmtrip=?", new String[] { tripId });
	      String str = "";
	      if ((cursor != null) && (cursor.getCount() > 0))
	      {
	        str = cursor.getString(0);
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (cursor != null)
	      {
	        cursor.close();
	      }
	    }
	    return "";
	  }

	
	
	public final String getAttractionId(String id)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("zattraction", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getHotelFacilityId(String facilityId)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("ZHOTELFACILITY", new String[] { "z_pk" }, "zidmtrip=?", new String[] { facilityId });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  

	
	public final int getAttractionIdByName(String name)
	  {
    Cursor localCursor = null;
    try
    {
      // Doubling single quotes keeps a quote inside the name within the SQL string literal. LIKE
      // without wildcards in the name matches case-insensitively for ASCII in SQLite. A null name
      // throws, which is caught and returns -1.
      String where = "zname like '" + name.replaceAll("'", "''") + "'";
      localCursor = this.database.queryFirst("zattraction", new String[] { "z_pk" }, where, (String[]) null);
      int i = -1;
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        i = localCursor.getInt(0);
      }
      return i;
    }
    catch (Throwable localThrowable)
    {
    }
    finally
    {
      if (localCursor != null)
      {
        localCursor.close();
      }
    }
    return -1;
	  }
	  
	  public final String getCategoryId(String id)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("zcategory", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  public final String getCityId(String id)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("zcity", new String[] { "z_pk" }, "zidmtrip=?", new String[] { id });
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  
	  public final String getCityIdByArea(String areaId)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      // The left join is effectively inner, because the where clause filters on zcityarea.
	      // Cities with no area therefore never match.
	      localCursor = this.database.queryGuarded("zcity", "left join zcityarea on zcityarea.zcity=zcity.z_pk", new String[] { "zcity.z_pk" }, "zcityarea.zidmtrip=?", new String[] { areaId }, null);
	      String localObject = "";
	      if ((localCursor != null) && (localCursor.moveToFirst()))
	      {
	        localObject = localCursor.getString(0);
	      }
	      return localObject;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  /**
	   * Also falls back to 1, both for an unknown area and on error.
	   */
	  public final int getCityIdByAreaId(int areaId)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryGuarded("zcity", "left join zcityarea on zcityarea.zcity=zcity.z_pk", new String[] { "zcity.z_pk" }, "zcityarea.z_pk=" + areaId, null, null);
	      int i = 1;
	      if ((localCursor != null) && (localCursor.moveToFirst()))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return 1;
	  }
	  
	  /**
	   * The table name comes from the caller and is put into the query as is. It returns -1 when
	   * no row matches or on any error.
	   */
	  public final int getIdByShareId(int paramInt, String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst(paramString, new String[] { "z_pk" }, "zidshare=" + paramInt, (String[]) null);
	      int i = -1;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return -1;
	  }
	  
	  /**
	   * Same lookup as getIdByShareId, but binds the share id as an argument instead of
	   * concatenating it.
	   */
	  public final int getIdByShareIdBound(int paramInt, String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst(paramString, new String[] { "z_pk" }, "zidshare=?", new String[] { String.valueOf(paramInt) });
	      int i = -1;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return -1;
	  }
	  
	  public final int getTripIdByFileName(String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.queryFirst("ZPICTURE", new String[] { "zidmtrip" }, "ZIMAGEFILENAME like ?", new String[] { paramString });
	      int i = -1;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        i = localCursor.getInt(0);
	      }
	      return i;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return -1;
	  }
	  
	public final Cursor getPicturesForTrip(int paramInt)
	  {
    // Returns pictures that still need syncing, left-joined to their attraction. A picture
    // qualifies when it has no attraction (ZATTRACTION<1) or its attraction is used in the trip,
    // it has no zidmtrip yet, it belongs to no trip or to trip paramInt, and it is either unshared
    // with zshouldShare=1 or shared and updated after its last share. The caller owns the returned
    // cursor and must close it.
    return this.database.queryDistinctGuarded("zpicture", "left join zattraction  on zpicture.zattraction=zattraction.z_pk", new String[] {"zattraction.zidmtrip  as ZA_ZIDMTRIP", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZPICTURE.Z_PK as ZPICTURE_Z_PK", "ZPICTURE.ZPOSITION as ZPICTURE_ZPOSITION", "ZPICTURE.ZIDMTRIP as ZPICTURE_ZIDMTRIP", "ZPICTURE.ZIDSHARE as ZPICTURE_ZIDSHARE", "ZPICTURE.ZSHOULDSHARE as ZPICTURE_ZSHOULDSHARE", "ZPICTURE.ZATTRACTION as ZPICTURE_ZATTRACTION", "ZPICTURE.ZUPDATEDAT as ZPICTURE_ZUPDATEDAT", "ZPICTURE.ZLONGITUDE as ZPICTURE_ZLONGITUDE", "ZPICTURE.ZLATITUDE as ZPICTURE_ZLATITUDE", "ZPICTURE.ZIMAGEUPDATEDAT as ZPICTURE_ZIMAGEUPDATEDAT", "ZPICTURE.ZSHAREDAT as ZPICTURE_ZSHAREDAT", "ZPICTURE.ZCREATEDAT as ZPICTURE_ZCREATEDAT", "ZPICTURE.ZCAPTION as ZPICTURE_ZCAPTION", "ZPICTURE.ZURI as ZPICTURE_ZURI", "ZPICTURE.ZIMAGEFILENAME as ZPICTURE_ZIMAGEFILENAME", "ZPICTURE.ZBASENAME as ZPICTURE_ZBASENAME", "ZPICTURE.ZCOPYRIGHTOWNER as ZPICTURE_ZCOPYRIGHTOWNER", "ZPICTURE.ZCOPYRIGHT as ZPICTURE_ZCOPYRIGHT", "ZPICTURE.ZTRIP as ZPICTURE_ZTRIP", "ZPICTURE.ZDATE as ZPICTURE_ZDATE"}, "((ZPICTURE.ZATTRACTION>0 and zattraction.ZUSEDINTRIP=1) or (ZPICTURE.ZATTRACTION<1)) and (zpicture.zidmtrip=0 or zpicture.zidmtrip is null) and (ZPICTURE.ZTRIP is null or ZPICTURE.ZTRIP=0 or ZPICTURE.ZTRIP=" + paramInt + ") and (((zpicture.zidShare is null or zpicture.zidShare=0) AND zpicture.zshouldShare =1) OR (zpicture.zidShare is not null AND zpicture.zupdatedAt is not null AND zpicture.zupdatedAt > zpicture.zsharedAt))", (String[])null, null);
	  }

	  public final String getTransportMapFileName()
	  {
	    Cursor localCursor = null;
	    try
	    {
	    	
	    	// Picks the first graphic whose file name starts with "transport_map" and contains the
	    	// main city SKU. The SKU is put into the LIKE pattern unescaped, so a "%" or "_" in it
	    	// acts as a wildcard.
	    	localCursor = this.database.queryFirst("ZGRAPHIC", new String[] { "ZIMAGEFILENAME" }, "ZGRAPHIC.zimagefilename LIKE 'transport_map%' and ZGRAPHIC.zimagefilename LIKE '%" + this.getMainCitySku() + "%'", (String[]) null);
		  
	      
	      String str = "";
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        // the map file is looked up under the .gnp extension
	        str = localCursor.getString(0).replaceAll(".gif", ".gnp");
	      }
	      return str;
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return "";
	  }
	  
	  /**
	   * Uses the SKU of the main city for guide 1. If there is none, it falls back to the guide
	   * slug.
	   */
	  public final String getMainCitySku()
	  {
	    Cursor localCursor = null;
	    try
	    {
	      localCursor = this.database.rawQueryGuarded("select ZPRODUCTSKU from zcity where zismain=1 and zguide=1");
	      if (localCursor !=null && localCursor.moveToFirst())
	      {
	        return localCursor.getString(0);
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return this.getGuideSlug();
	  }
	  
	  /**
	   * Returns null, not "", when no picture matches or on error, unlike the other lookups here.
	   */
	  public final String getPictureCaption(String paramString)
	  {
	    Cursor localCursor = null;
	    try
	    { 
	      localCursor = this.database.queryFirst("ZPICTURE", new String[] { "ZCAPTION" }, "ZPICTURE.zimagefilename LIKE ?", new String[] { paramString });
	      String str = null;
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	      {
	        str = localCursor.getString(0);
	        return str;
	      }
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	    return null;
	  }

	

	/**
	 * Delegates to database.delete on ZDELETEDOBJECTS with no where clause, so every row is
	 * targeted. The boolean returned is whatever delete returns.
	 */
	public final boolean hasDeletedObjects()
	  {
	    return database.delete("ZDELETEDOBJECTS", (String) null);
	  }
	  
	  
	  public final void fillAttractionsJson(JSONArray paramJSONArray)
	  {
	    Cursor localCursor = null;
	    try
	    {
		      // Collects local attractions (zidmtrip=0) with a subject, skipping "City Center",
		      // that are either unshared (zidShare null or below 1) or updated after their last
		      // share. The description join is limited to the current language, so a missing
		      // translation leaves ZDESCRIPTION_ZTEXTHTML null rather than dropping the row. Rows
		      // are grouped by zattraction.z_pk so the zvisit join cannot repeat an attraction.
		      localCursor = this.database.queryGuarded("ZATTRACTION", "LEFT JOIN zsubject ON zattraction.zsubject=zsubject.z_pk LEFT JOIN ZCATEGORY ON ZCATEGORY.z_pk=zattraction.ZCATEGORY left join zcityarea on zcityarea.z_pk=zattraction.zcityarea LEFT JOIN zvisit ON zvisit.zattraction=zattraction.z_pk  left join ZCITY on ZCITY.z_pk=zattraction.ZCITY LEFT JOIN zdescription on zdescription.zattraction=ZATTRACTION.Z_PK and zdescription.ZLANGUAGE='" + language + "'", TripQueryColumns.ATTRACTION_DETAIL_PROJECTION, "zattraction.zidmtrip=0 and ZSUBJECT.ZIDMTRIP>0 and zattraction.zname not like 'City Center' and ((zattraction.zidShare is null or zattraction.zidShare <1) OR (zattraction.zidShare >0 AND zattraction.zupdatedAt >0 AND zattraction.zupdatedAt > zattraction.zsharedAt))", new String[0], "zattraction.z_pk");
		      PointOfInterest poi ;
		      while ((localCursor != null) && (localCursor.moveToNext()))
		      {
		        poi = new PointOfInterest(localCursor.getInt(localCursor.getColumnIndex("_id")));
		        poi.poiId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZIDMTRIP"));
		        poi.setLatitude(localCursor.getDouble(localCursor.getColumnIndex("ZA_ZLATITUDE")));
		        poi.setLongitude(localCursor.getDouble(localCursor.getColumnIndex("ZA_ZLONGITUDE")));
		        poi.zipCode = localCursor.getString(localCursor.getColumnIndex("ZA_ZZIP"));
		        poi.street = localCursor.getString(localCursor.getColumnIndex("ZA_ZSTREET"));
		        poi.houseNumber = localCursor.getString(localCursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
		        poi.phone = localCursor.getString(localCursor.getColumnIndex("ZA_ZPHONE"));
		        poi.scale = localCursor.getFloat(localCursor.getColumnIndex("ZA_ZRATING"));
		        poi.title = localCursor.getString(localCursor.getColumnIndex("ZA_ZNAME"));
		        poi.iconUrl = localCursor.getString(localCursor.getColumnIndex("ZA_ZPICTURE"));
		        poi.deleted = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZFAVORITE")) == 1);
		        poi.country = localCursor.getString(localCursor.getColumnIndex("ZA_ZFAX"));
		        poi.categoryDbId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZCATEGORY"));
		        poi.subjectId = localCursor.getInt(localCursor.getColumnIndex("ZIDMTRIP"));
		        poi.zipCode = localCursor.getString(localCursor.getColumnIndex("ZA_ZZIP"));
		        poi.district = localCursor.getString(localCursor.getColumnIndex("ZA_ZMUNICIPALITY"));
		        
		        
		        poi.subtitle = localCursor.getString(localCursor.getColumnIndex("ZCATEGORY_ZNAME"));
		        OsmFeature localOsmFeature = new OsmFeature();
		        localOsmFeature.id = localCursor.getInt(localCursor.getColumnIndex("ZA_ZCITYAREA"));
		        localOsmFeature.name = localCursor.getString(localCursor.getColumnIndex("ZCITYAREA_ZNAME"));
		        poi.region = localOsmFeature;
		        poi.email = localCursor.getString(localCursor.getColumnIndex("ZA_ZEMAIL"));
		        poi.usedInTrip = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1);
		        poi.code = localCursor.getString(localCursor.getColumnIndex("ZA_ZHOMEPAGE"));
		        poi.rank = localCursor.getInt(localCursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
		        poi.description = localCursor.getString(localCursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
		        poi.cityDbId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZCITY"));
		        // An attraction with no city (ZCITY 0 or null) takes the subregion of the bounding
		        // box as its city; when there is no box, the city with z_pk 1 is used.
		        if (poi.cityDbId <= 0)
		        {
		          MapRegion boundingBox = getBoundingBox(true, true);
		          if (boundingBox == null)
		            poi.cityId = getIdMtripFromTable(1, "ZCITY");
		          else
		          {
		            poi.cityDbId = boundingBox.subregionId;
		            poi.cityId = getIdMtripFromTable(poi.cityDbId, "ZCITY");
		          }
		        }
		        else
		        {
		          poi.cityId = getIdMtripFromTable(poi.cityDbId, "ZCITY");
		        }
		          
		        
		        poi.localId = localCursor.getString(localCursor.getColumnIndex("ZA_ZIDLOCAL"));
		        poi.manuallyDeleted = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZMANUALLYDELETEDFROMTRIP")) == 1);
		        poi.isPrivate = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZISPRIVATE")) == 1);
		        poi.remoteId = localCursor.getInt(localCursor.getColumnIndex("ZA_ZIDSHARE"));
		        poi.alreadySuggested = (localCursor.getInt(localCursor.getColumnIndex("ZA_ZALREADYSUGGESTED")) == 1);
		        poi.categoryId = localCursor.getInt(localCursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
		        // Any failure while reading a row ends the loop silently, so the array may hold
		        // only the rows read before the error.
		        paramJSONArray.put(poi.toJson());
		      }
	    }
	    catch (Throwable localThrowable)
	    {
	    }
	    finally
	    {
	      if (localCursor != null)
	      {
	        localCursor.close();
	      }
	    }
	  }

    /**
     * Returns the region cached in TripSettings when one exists; otherwise it reads the first
     * bounding box of guide 1. The result is cached only when both createFallback and
     * includeExtent are set, and whatever the query returned is stored, even null. Calls without
     * extents therefore never fill the cache with a region that has no extents.
     */
    public final MapRegion getBoundingBox(boolean createFallback, boolean includeExtent) {
        MapRegion selectedRegion;
        selectedRegion = TripSettings.getInstance(this).getOverlayLayer();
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

                TripSettings.getInstance(this).setOverlayLayer(selectedRegion);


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
            boundingBoxCursor = this.database.queryGuarded(table, select, BoundingBoxColumns.PROJECTION, where, null, order);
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
                    .setCenter(new GeoPoint(latitude, longitude));
        }
        if (loadExtents) {
            // Extents are read by position, so the first four columns of
            // BoundingBoxColumns.PROJECTION must stay in the order lat max, lon max, lat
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
                return defaultNameCursor.getString(0);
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
                    BoundingBoxColumns.PROJECTION, "zcity.zismain=1", null, " zcity.zismain desc, zcity.zposition asc limit 1");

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
                    BoundingBoxColumns.PROJECTION, "zcity.zguide=1 and zcity.ZBOUNDINGBOX>0", null, " zcity.zismain desc, zcity.zposition asc limit 1");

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
                    BoundingBoxColumns.PROJECTION, null, null, " zcityarea.zismain desc, zcityarea.zposition asc limit 1");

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
                    BoundingBoxColumns.PROJECTION, null, null, " zcityarea.zismain desc, zcityarea.zposition asc limit 1");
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
                    BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcityarea is null and ZBOUNDINGBOX.zcity is null", null, null);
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
                pupload.name = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));
                pupload.longitude = cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZLONGITUDE"));
                pupload.latitude = cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZLATITUDE"));
                pupload.score = cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZIMAGEUPDATEDAT"));

                pupload.setTime(cursor.getLong(cursor.getColumnIndex("ZPICTURE_ZDATE")));
                pupload.attractionId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZATTRACTION"));
                pupload.legend = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZCAPTION"));
                pupload.copyright = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZCOPYRIGHT"));
                pupload.tripId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZTRIP"));
                pupload.alreadySuggested = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZALREADYSUGGESTED")) == 1;
                pupload.isPublic = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZSHOULDSHARE")) == 1;
                pupload.isSuggest = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZISSUGGEST")) == 1;
                pupload.poiId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZIDSHARE"));
                pupload.shareOnFacebook = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZSHOULDSHAREONFACEBOOK")) == 1;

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
                poi.poiId = poiCursor.getInt(1);
                poi.remoteId = poiCursor.getInt(2);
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
     * Lists the column names of a table.
     *
     * @param ztable - table name
     */
    public final ArrayList<String> loadStrings(String ztable) {
        return this.database.listColumns(ztable);
    }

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
            pic.localId = cursor.getInt(cursor.getColumnIndex("Z_PK"));
            pic.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            pic.position = cursor.getInt(cursor.getColumnIndex("ZPOSITION"));
            pic.name = cursor.getString(cursor.getColumnIndex("ZIMAGEFILENAME"));
            pic.longitude = cursor.getDouble(cursor.getColumnIndex("ZLONGITUDE"));
            pic.latitude = cursor.getDouble(cursor.getColumnIndex("ZLATITUDE"));
            // createdAt is read from ZIMAGEUPDATEDAT, not ZCREATEDAT. This mirrors savePicture,
            // which writes createdAt into zimageupdatedat.
            pic.createdAt = cursor.getLong(cursor.getColumnIndex("ZIMAGEUPDATEDAT"));
            pic.setTime(cursor.getLong(cursor.getColumnIndex("ZDATE")));
            pic.attractionId = cursor.getInt(cursor.getColumnIndex("ZATTRACTION"));
            pic.legend = cursor.getString(cursor.getColumnIndex("ZCAPTION"));
            pic.copyright = cursor.getString(cursor.getColumnIndex("ZCOPYRIGHT"));
            pic.dbVersion = cursor.getInt(cursor.getColumnIndex("ZTRIP"));
            pic.alreadySuggested = cursor.getInt(cursor.getColumnIndex("ZALREADYSUGGESTED")) == 1;
            pic.isPublic = cursor.getInt(cursor.getColumnIndex("ZSHOULDSHARE")) == 1;
            pic.isSuggest = cursor.getInt(cursor.getColumnIndex("ZISSUGGEST")) == 1;
            pic.poiId = cursor.getInt(cursor.getColumnIndex("ZIDSHARE"));
            pic.shareOnFacebook = cursor.getInt(cursor.getColumnIndex("ZSHOULDSHAREONFACEBOOK")) == 1;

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
        return queryVisitsFor("UPDATE zattraction SET zpicture =(SELECT zpicture.zimagefilename FROM zpicture WHERE   zattraction.z_pk=zpicture.zattraction  order by zpicture.zposition asc limit 1) WHERE " +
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
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).nextRandom() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   where zattraction.z_pk=" + attractionId);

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
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).nextRandom() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   where zattraction.z_pk=" + attractionId + " and zpicture.zlanguage='" + this.language + "'");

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
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).nextRandom() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   left join zlanguage on zlanguage.zcode=zpicture.zlanguage where  zlanguage.ZDEFAULTLANGUAGE=1 and zattraction.z_pk=" + attractionId);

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
            cursor = this.database.rawQueryGuarded("select ZATTRACTION.zpicture, zpicture.zidmtrip, (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !=" + attractionId + " LIMIT " + TripSettings.getInstance(this).nextRandom() + ",1) from zattraction left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME   where zattraction.z_pk=" + attractionId + " and zpicture.zlanguage='en'");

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
                removePicture(pic.name);
            // Every column is written on each save, so a field left null on pic overwrites the
            // stored value.
            this.values.put("zposition", pic.position);
            this.values.put("zidmtrip", pic.tripId);
            this.values.put("zattraction", pic.attractionId);
            this.values.put("zupdatedat", Long.valueOf(pic.syncedAt));
            this.values.put("zlongitude", pic.longitude);
            this.values.put("zlatitude", pic.latitude);
            this.values.put("zimageupdatedat", pic.createdAt);
            this.values.put("zdate", Long.valueOf(pic.getTimeMillis()));
            this.values.put("zuri", pic.localPath);


            this.values.put("zimagefilename", pic.name);
            this.values.put("zbasename", pic.baseName);
            this.values.put("zcopyrightowner", pic.copyrightOwner);
            this.values.put("zcopyright", pic.copyright);
            this.values.put("ztrip", pic.dbVersion);
            this.values.put("zalreadySuggested", pic.alreadySuggested);
            this.values.put("zshouldShare", pic.isPublic);
            this.values.put("ZISSUGGEST", pic.isSuggest);
            this.values.put("ZSHOULDSHAREONFACEBOOK", pic.shareOnFacebook);
            this.values.put("ZCAPTION", pic.legend);
            stampModified(update, this.values);

            if (update && !forceInsert) {
                if (idLookup)
                    update_ = database.updateWithArgs("ZPICTURE", "Z_PK=?", this.values, new String[]{pic.localId + ""}) > 0;
                else
                    update_ = database.updateWithArgs("ZPICTURE", "ZPICTURE.ZIMAGEFILENAME LIKE ?", this.values, new String[]{String.valueOf(pic.name)}) > 0;

                // nothing updated: insert the picture instead
                if (!update_)
                    update_ = database.insert("ZPICTURE", this.values) > 0;
            } else {


                if (pic.isSuggest)
                    AppPreferences.setPictureSuggested(this.context, true);
                update_ = database.insert("ZPICTURE", this.values) > 0;
            }

            // Only pictures tied to a trip (dbVersion, the ZTRIP key, > 0) mark the main trip as changed. Exceptions
            // are swallowed, and false is returned.
            if (update_ && pic.dbVersion > 0)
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

	public final Cursor getReviews(){
		// Only reviews never shared, or changed after their last share, and not yet tied to an
		// mtrip id are returned; a null or zero zidshare both count as never shared.
		return database.queryDistinctGuarded("zreview", "left join zattraction  on  zreview.zattraction=zattraction.z_pk", TripQueryColumns.REVIEW_PROJECTION,
				"("+"zreview.zidshare is null or zreview.zidshare=0 or ( zreview.zupdatedat>0 and zreview.zupdatedat>zreview.zsharedat)) and (zreview.zidmtrip is null or zreview.zidmtrip=0)", null, null);
	}

	public final Cursor getUserRatings(){
		// Same share rule as getReviews, but without the mtrip id filter.
		return database.queryDistinctGuarded("zuserrating", "left join zattraction  on zuserrating.zattraction=zattraction.z_pk", TripQueryColumns.USER_RATING_PROJECTION,
				"("+"zuserrating.zidshare is null or zuserrating.zidshare=0 or ( zuserrating.zupdatedat>0 and zuserrating.zupdatedat>zuserrating.zsharedat))", null, null);

	}

	public final boolean deleteVisitsAfterDay(double dayNumber, int tripId){
		boolean result = false;
		try {
			// The day number is a double and goes into the SQL as-is, so for example 2.0 deletes
			// visits on days above 2.0.
			result = database.delete("zvisit", "ztrip="+(Integer)tripId +
					" and zdaynumber>" + dayNumber);
			if(result){
				// The main trip is touched only when the delete reports success; any exception
				// gives false and the touch is skipped.
				touchMainTrip();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public final String getAttractionAreaName(int attractionId){
		Cursor cursor = null;
		try {
			cursor = database.queryGuarded("zattraction", " left join zcityarea on zattraction.zcityarea=zcityarea.z_pk",
                    new String[]{"ZCITYAREA.zname", "ZCITYAREA.z_pk"}, "zattraction.z_pk=" + (Integer)attractionId, null, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
            // A translated area name in the current language wins; the untranslated zname from the
            // join is the fallback.
            String name = getCityAreaName(cursor.getInt(1));
            if(!StringUtils.isEmpty(name)){
                return name;
            }else {
                return cursor.getString(0);
            }

		} catch (Throwable e) {
		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return null;

	}

    private String getCityAreaName(int cityAreaId){
        Cursor cursor = null;
        try {
            cursor = database.queryTableGuarded("ZCITYAREATRANSLATION", new String[]{"ZCITYAREATRANSLATION.zname"},
                    "ZCITYAREATRANSLATION.zcityarea=" + (Integer)cityAreaId+" and ZCITYAREATRANSLATION.zlanguage like '" + language + "' ", null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.getString(0);
            return name;
        } catch (Throwable e) {
        } finally{
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Throwable e) {

            }
        }
        return null;
    }

	public final ArrayList<String> getSharableCounts(Context context){
		ArrayList<String> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Each column alias is a format string that receives the count of that column
			cursor = database.rawQueryGuarded(String.format("SELECT (SELECT COUNT(*) FROM ZUSERRATING where (zalreadysuggested=0 or zalreadysuggested is null)) AS '%s' , (SELECT COUNT(*) FROM ZREVIEW left join zattraction on zattraction.z_pk=zreview.zattraction where (((zreview.zidmtrip is null or zreview.zidmtrip=0) and (zreview.zalreadysuggested=0 or zreview.zalreadysuggested is null) and zattraction.zidmtrip>0) or zreview.zuserAskToPostOnFacebook=1)) AS '%s',  (SELECT COUNT(*) FROM ZPICTURE where ( zattraction>0 and (zidmtrip is null or zidmtrip=0) and (zalreadysuggested=0 or zalreadysuggested is null) and (zissuggest=1 or zshouldshareonfacebook=1))) AS '%s' , (SELECT COUNT(*) FROM ZATTRACTION where ((zidmtrip is null or zidmtrip=0) and zname not like 'City Center' and (zalreadysuggested=0 or zalreadysuggested is null) and (zisprivate is null or zisprivate=0)) )AS '%s' , (  SELECT COUNT(*) FROM ZSUGGESTPOICORRECTION)AS '%s',(SELECT COUNT(*) FROM zpostcard) AS '%s'",
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.rating_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.review_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.picture_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.point_s__of_interest).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.point_of_interest_correction_s_).replaceAll("'", "''")),
					context.getString(R.string.STRING_STRING_to_share, "%1$d",
							context.getString(R.string.postcard_s_).replaceAll("'", "''"))));
			if (cursor != null && cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					int count = cursor.getInt(i);
					if (count > 0) {
						// The column name is reused as the format pattern, so a count of 3 turns
						// an alias like "%1$d ratings to share" into "3 ratings to share"; columns
						// with a zero count add no entry.
						items.add(String.format(cursor.getColumnName(i), count));
					}
				}
			}
		} catch (Throwable e) {
			return items;
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	private boolean clearShareFlags(String table){
		boolean result = false;
		// Values are cleared before and after, because the shared ContentValues instance would
		// otherwise carry fields from an earlier call into this update.
		clearValues();
		try {
			values.put("ZIDSHARE", 0);
			values.put("ZSHAREDAT", 0);
			// A null where clause updates every row of the table; the result is true only when at
			// least one row changed.
			int i = database.update(table, null, values);
			if(i > 0){
				result = true;
			}
		} catch (Throwable e) {

		}finally{
			clearValues();
		}
		return result;
	}

    /**
     * Always returns true, whatever each table reset returned.
     */
    public final boolean resetSharedFlags(){
        clearShareFlags("ztrip");
        clearShareFlags("zpoivisit");
        clearShareFlags("zattraction");
        clearShareFlags("zpicture");
        clearShareFlags("zreview");
        clearShareFlags("zuserrating");
        return true;
    }

	// Searches backwards from the last row for the given image file name
	public static int findImagePosition(String picName, Cursor c){
		int pos = 0;
		if(c == null || picName == null) {
			return pos;
		}
		int count = c.getCount();
		if(count <= 0){
			return pos;
		}
		int colImageFileName = 0;

		colImageFileName = c.getColumnIndex("ZIMAGEFILENAME");

		c.moveToLast();
		// A null file name in a row throws here, because equalsIgnoreCase is called on the row
		// value.
		if (c.getString(colImageFileName).equalsIgnoreCase(picName)) {
			return c.getPosition();
		} else {
			while (c.moveToPrevious()) {
				if (c.getString(colImageFileName).equalsIgnoreCase(picName)) {
					return c.getPosition();
				}
			}
		}
		return pos;
	}

    public final String getAffiliateUrl(int ancillaryId){
        Cursor cursor = null;
        try {
            cursor = database.rawQueryGuarded( " select " + " ZAFFILIATE_ID, ZAFFILIATE_SUB_ID , ZURL from ZANCILLARY where z_pk="+ancillaryId);
            if (cursor == null) {
                return "";
            }
            if (!cursor.moveToFirst()) {
                return "";
            }
            String affiliateUrl = cursor.getString(2);
            String affiliateId = cursor.getString(0);
            String affiliateSubId = cursor.getString(1);
            // An empty URL gives "", which buildGuideScreen treats as "hide this entry".
            if(StringUtils.isEmpty(affiliateUrl)){
                return "";
            }
            NamedPlace pv = AppPreferences.getCurrency(TripDao.this);

            if(pv!= null && !StringUtils.isEmpty(pv.name)){
                // With no currency preference the whole "currency=---currency---" pair is removed
                // instead of leaving the placeholder in the URL.
                affiliateUrl = affiliateUrl.replace("---currency---", pv.name);
            }else {
                affiliateUrl = affiliateUrl.replace("currency=---currency---", "");
            }
            // The other placeholders are always replaced; the null-check above covers only the
            // preferences object and its currency.
            affiliateUrl = affiliateUrl.replace("---affiliate_id---",affiliateId).replace("---affiliate_sub_id---",affiliateSubId).replace("---language---", language);
            return affiliateUrl;
        } catch (Throwable e) {
        } finally{
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Throwable e) {

            }
        }
        return "";
    }

	public final MatrixCursor buildGuideScreen(MatrixCursor buildedCursor, boolean isGuideInactive) {
		Cursor cursor = null;
		try {

            cursor = database.queryGuarded("ZGUIDESCREENITEM",
                    " left join zsubject on zsubject.z_pk=ZGUIDESCREENITEM.zsubject " +
                            "left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject "+
                " and ZSUBJECTtranslation.zlanguage like '"+language+"' "+
                            " left join ZANCILLARY on ZGUIDESCREENITEM.ZANCILLIARY=ZANCILLARY.z_pk ",
                    TripQueryColumns.appendColumns(TripQueryColumns.SUBJECT_PROJECTION, "ZGUIDESCREENITEM.ZSPECIFIC as ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY as ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLIARY as ZGUIDESCREENITEM_ZANCILLIARY"),
                    "ZGUIDESCREENITEM.ZISACTIVE=1 and ((ZSubject.ztype not like 'advertising'     and "+buildSubjectFilter()+")"+
                            " or zguidescreenitem.zspecific not null  or ZGUIDESCREENITEM.zarticlecategory>0"
                            +" or ( ZGUIDESCREENITEM.ZANCILLIARY>0  and ZANCILLARY.zactive=1 ))",
                    null, "  ZGUIDESCREENITEM.ZPOSITION asc ");
			int textColor = context.getResources().getColor(R.color.guideTextColor);
            // Controls whether the upgrade entry is added further down.
            boolean inactiveCategoryTranslated = AppConfig.isCategoryPoiTranslated(context);

			if (cursor != null) {
				int count = cursor.getCount();
				if(count > 0){
					while (cursor.moveToNext()) {
						try {

							String categoryCode2 = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
							String categoryCode3 = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
							String symbol = StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("ZSYMBOL"))) ? "" : cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
							int idMtrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
							String guidescreenItemType = cursor.getString(cursor.getColumnIndex("ZTYPE"));
							String guidescreenItemSpecific = cursor.getString(cursor.getColumnIndex("ZGUIDESCREENITEM_ZSPECIFIC"));
							int articleCategoryKey = cursor.getInt(cursor.getColumnIndex("ZGUIDESCREENITEM_ZARTICLECATEGORY"));
							int ancillaryKey = cursor.getInt(cursor.getColumnIndex("ZGUIDESCREENITEM_ZANCILLIARY"));

                            // Rows with this id are dropped when their article category has no
                            // articles, before any other branch can add them.
                            if (idMtrip == 900003) {
                                if (!hasArticles(articleCategoryKey)) continue;
                            }

                            // The branches below are checked in order, so a row with an ancillary
                            // key never reaches the article category, coupon or specific-value
                            // branches even if those columns are also set.
                            if(ancillaryKey>0){
                                String affiliateUrl = getAffiliateUrl(ancillaryKey);
                                if(StringUtils.isEmpty(affiliateUrl)){
                                    continue;
                                }
                                if(affiliateUrl.startsWith("mtrip://tag/")){
                                    if (getSubjectIdForTag(Integer.valueOf(affiliateUrl.substring(12))) <= 0) continue;
                                }else if(affiliateUrl.startsWith("mtrip://subjects?type=")){
                                    String subjectType = affiliateUrl.substring(22);
                                    boolean visible = hasAttractionOfType(subjectType) || hasArticles(subjectType);
                                    if(!visible){
                                        continue;
                                    }
                                }
                                RouteEntry ancillary = getAncillary(ancillaryKey);
                                String name = ancillary!=null?ancillary.title:"";
                                // Each added row uses the current row count as its first value, so
                                // ids run 0, 1, 2 in the order rows are added, not in the order of
                                // the query.
                                buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, ancillary.color, 900012 ,
                                        ancillary.color == Color.TRANSPARENT ?context.getResources().getColor(R.color.guideTextColor):Color.WHITE ,
                                        ancillary.symbol ,"ZANCILLARY",ancillaryKey});

                            }else if(articleCategoryKey>0) {
								int articleCategoryIdMtrip = getIdMtripFromTable(articleCategoryKey, "ZARTICLECATEGORY");
								Entity entity = getArticleCategory(articleCategoryKey);
								String name = entity!=null? entity.name:"";
								int articleCategoryId = articleCategoryIdMtrip;
								// The category stays visible if either lookup finds something: an
								// article in the box returned by findBox, or a non-empty list from
								// getCategoryArticles.
								boolean visible = findArticleId(findBox(false,false,false,false).regionId, articleCategoryId)>0 ||
                                        getCategoryArticles(String.valueOf(articleCategoryId)).size()>0;
								if(visible){
									if(entity != null && !StringUtils.isEmpty(entity.symbol)){
										if(entity.color == Color.TRANSPARENT){
											// A transparent category colour gets the theme text
											// colour for its icon; any other colour gets white so
											// the icon stays readable on the coloured background.
											buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
													textColor ,articleCategoryIdMtrip==20?"\u00e4":entity.symbol ,"none",articleCategoryIdMtrip});
										}else {
											buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
													Color.WHITE ,articleCategoryIdMtrip==20?"\u00e4":entity.symbol ,"none",articleCategoryIdMtrip});
										}
									}else {
										int color = entity!=null?entity.color:Color.TRANSPARENT;
										buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, color , 900003 ,
												entity != null && entity.color == Color.TRANSPARENT?textColor:Color.WHITE ,
												articleCategoryIdMtrip==20?"\u00e4":( entity!=null && !StringUtils.isEmpty(entity.symbol)?entity.symbol:"r") , "none",
												articleCategoryIdMtrip});
									}
								}
							} else if ("coupon".equalsIgnoreCase(guidescreenItemType)) {
								boolean visible = hasRecordsFor(idMtrip);
								if(visible){
									String name = "booking_hotel".equalsIgnoreCase(guidescreenItemSpecific) ? context.getString(R.string.Book_your_hotel): cursor.getString(1);
									// Colour strings from the query are passed to Color.parseColor
									// as they are, so a malformed value throws and the per-row
									// catch drops only this row.
									buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, idMtrip == 900003?0 :StringUtils.isEmpty(categoryCode2) ? 0:Color.parseColor(categoryCode2), idMtrip,
											StringUtils.isEmpty(categoryCode3) || idMtrip == 900003 ? textColor :Color.parseColor(categoryCode3), StringUtils.isEmpty(symbol)?  AppConstants.SPECIAL_CHAR:symbol,
											guidescreenItemType ,-1});
								}
								
							} else if ("upgrade".equalsIgnoreCase(guidescreenItemSpecific)) {
								if(inactiveCategoryTranslated){
									buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), context.getString(R.string.Premium_Guide), context.getResources().getColor(R.color.upgradeColor), 900009 ,
											Color.WHITE ,"8" ,"none",-1});
								}
							}else if ("add_place".equalsIgnoreCase(guidescreenItemSpecific)) {
								buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), context.getString(R.string.Add_a_place), 0, 900006 ,
										textColor ,"=" ,"none" ,-1});
							}
							else if (!StringUtils.isEmpty(guidescreenItemSpecific) && guidescreenItemSpecific.contains("###")) {

								try {
									// The specific value is expected as "<kind>###<id>", for
									// example "tag###12"; a missing id part throws an index or
									// number error that the inner catch swallows, so no row is
									// added.
									String[] strs = guidescreenItemSpecific.split("###");
									if(strs[0].toLowerCase().startsWith("tag")){
										int tagId = Integer.valueOf(strs[1]);
										int subjectId = getSubjectIdForTag(tagId);
										OsmPoi subject = getSubject(subjectId);
										if (subject != null) {
                                            String tagName = getTagName(tagId);
											buildedCursor.addRow(new Object[]{(buildedCursor.getCount()),
                                                    StringUtils.isEmpty(tagName)?subject.name:tagName,
                                                    subject.mainColor,
                                                    idMtrip,
                                                    subject.iconColor,
                                                    subject.symbol, guidescreenItemSpecific,-1});
										}
									}else if(strs[0].toLowerCase().startsWith("article")){
										int id2IdMtrip = getArticleCategoryIdByIdMtrip(Integer.valueOf(strs[1]));
										// The article is added only when it has a localized
										// description with text; its title is preferred for the
										// name and the category name is used when the title is
										// empty.
										Stop localizedDescription = getLocalizedDescription(findPrimaryKey(Integer.valueOf(strs[1]), "ZARTICLE"));
										if(localizedDescription != null && !StringUtils.isEmpty(localizedDescription.notes)){
											Entity entity = getArticleCategory(id2IdMtrip);
                                            String name ="";
											if(localizedDescription != null){
                                                name = localizedDescription.address;
                                            }
                                            if(StringUtils.isEmpty(name)){
                                                name = entity!=null?entity.name:"";
                                            }
											if(entity != null && !StringUtils.isEmpty(entity.symbol)){
												if(entity.color == Color.TRANSPARENT){
													buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
															textColor ,id2IdMtrip==20?"\u00e4": entity.symbol ,guidescreenItemSpecific,id2IdMtrip});
												}else {
													buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, entity.color, 900012 ,
															Color.WHITE ,id2IdMtrip==20?"\u00e4": entity.symbol ,guidescreenItemSpecific,id2IdMtrip});
												}
											}else {
                                                int color = entity!=null?entity.color:Color.TRANSPARENT;
												buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, color == Color.TRANSPARENT?0:color, 900003 ,
														entity != null && entity.color == Color.TRANSPARENT?textColor:Color.WHITE , id2IdMtrip==20?"\u00e4":(entity!=null && !StringUtils.isEmpty(entity.symbol)?entity.symbol : "r") , guidescreenItemSpecific,id2IdMtrip});
											}
										}
									}
								} catch (Exception e) {

								}

							}
							else if ("more_guides".equalsIgnoreCase(guidescreenItemSpecific)) {
								buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), context.getString(R.string.Other_destinations), StringUtils.isEmpty(categoryCode2) ?0:Color.parseColor(categoryCode2), 900007 ,
										StringUtils.isEmpty(categoryCode3) ? textColor:Color.parseColor(categoryCode3) ,"u" ,guidescreenItemType, -1});
							}
							else {
                                String name = "booking_hotel".equalsIgnoreCase(guidescreenItemSpecific) ? context.getString(R.string.Book_your_hotel): cursor.getString(1);
                                buildedCursor.addRow(new Object[]{(buildedCursor.getCount()), name, idMtrip == 900003?0 :StringUtils.isEmpty(categoryCode2) ? 0:Color.parseColor(categoryCode2), idMtrip,
												StringUtils.isEmpty(categoryCode3) || idMtrip == 900003 ? textColor :Color.parseColor(categoryCode3), StringUtils.isEmpty(symbol)?  AppConstants.SPECIAL_CHAR:symbol,
										guidescreenItemType ,-1});

							}
						} catch (Exception e) {
						}
					}
				} else {
					// An empty query result returns null rather than the passed cursor, so callers
					// must handle null even when they supplied a cursor.
					buildedCursor = null;
				}

			} else {
				buildedCursor = null;
			}
		} catch (Throwable e) {
				// Any failure outside the per-row catch also gives null, discarding rows already
				// added.
				buildedCursor = null;
		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return buildedCursor;
	}

	private boolean hasArticles(int articleCategoryKey) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = database.rawQueryGuarded( " select "+" count(zarticle.z_pk) " +
			"from zarticle"+
			" left join ZARTICLECATEGORY on ZARTICLECATEGORY.z_pk = zarticle.ZARTICLECATEGORY" +
			"  where zarticle.ZARTICLECATEGORY=" + (Integer)articleCategoryKey);
			if (cursor == null) {
				return false;
			}
			if (cursor.moveToFirst()) {
				if(cursor.getInt(0)>0){
					result = true;
				}
			}

		} catch (Throwable e) {

		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return result;

	}

    private Entity getArticleCategory(int articleCategoryId){
        Cursor cursor = null;
        try {
            cursor = database.rawQueryGuarded("select "+ TripQueryColumns.coalesceTranslation("ZARTICLECATEGORYTRANSLATION.zname","ZARTICLECATEGORY.zname") + "," +
                    "ZARTICLECATEGORY.zcolor,ZARTICLECATEGORY.zsymbol" +
                    "   from ZARTICLECATEGORY  left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk"+
                    "  and ZARTICLECATEGORYTRANSLATION.zlanguage='"+language +"' where  ZARTICLECATEGORY.z_pk="+ (Integer)articleCategoryId);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String color = cursor.getString(1);
			Entity entity = new Entity();
            String symbolCode = cursor.getString(2);
            // A non-empty symbol code is read as an int and converted to a single character; an
            // empty code leaves the symbol empty, which sends callers to their fallback symbol.
            entity.symbol = StringUtils.isEmpty(symbolCode)?"":MtripUtils.intToHexChar(cursor.getInt(2));
			// Stored colours lack the leading '#', so one is added before parsing; an empty value
			// maps to TRANSPARENT, which callers use to pick the text colour.
			entity.color = !StringUtils.isEmpty(color)?Color.parseColor("#" + color):Color.TRANSPARENT;
			entity.id = articleCategoryId;
			entity.name = cursor.getString(0);
            return entity;
        } catch (Throwable e) {
		} finally{
			try {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Throwable e) {

			}
		}
		return null;
	}

	private RouteEntry getAncillary(int pAncillaryId) {
		RouteEntry entry = null;
		Cursor cr =null;
		try {
			cr = database.rawQueryGuarded("select " + TripQueryColumns.coalesceTranslation("ZTRANSLATION.zname","ZAncillary.zname") + ", ZAncillary.zcolor," +
					"ZAncillary.zsymbol " +
					"  from ZAncillary " +
					" left join ZTRANSLATION on ZTRANSLATION.ZANCILLIARY=ZAncillary.z_pk " +
					" and ZTRANSLATION.zlanguage='"+language+ "' where  ZAncillary.z_pk="+pAncillaryId);
		
			if(cr == null) {
				return null;
			}
			
			if(cr.moveToFirst()) {
				entry = new RouteEntry();
				
				String color = cr.getString(1);
				String symbol = cr.getString(2);
				
				if(StringUtils.isEmpty(symbol)){
					symbol = "";
				}
				
				entry.symbol = symbol;
				// An empty color becomes 0, which is fully transparent black. A malformed color
				// throws inside parseColor, and the catch then makes the whole lookup return null.
				entry.color = StringUtils.isEmpty(color) ? 0 : android.graphics.Color.parseColor(color); 
				entry.id = pAncillaryId;
				entry.title = cr.getString(0);
			}
			
		} catch (Throwable t) {
			return null;
		} finally {
			if(cr != null) {
				cr.close();
			}	
		}
		
		return entry;
	}



	private boolean hasRecordsFor(int pModelItem) {
        Cursor cr =null;

        try {
        	 cr = queryCategories(pModelItem, true);

            if(cr!=null && cr.getCount() > 0){
                return true;
            }

            return false;

        } catch (Exception e) {
            return false;
        }
        finally {
        	if(cr!=null){
        		cr.close();
        	}
        }
    }
	
	
	public final OsmPoi getSubject(int pSubjectId) {
		Cursor cr = null;
        try {
        	 cr = database.queryGuarded("ZSubject",
        			 " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'",
        			 TripQueryColumns.SUBJECT_PROJECTION, "ZSubject.Zidmtrip = "+pSubjectId, null, null);
        	 
        	 if(cr==null){
        		 return null;
        	 }
        	 
             if(cr.moveToFirst()) {
            	
            	OsmPoi p = new OsmPoi();
            	String color = cr.getString(2);
            	String color2 = cr.getString(3);
            	String symbol = cr.getString(4);
            	
            	if(StringUtils.isEmpty(symbol)) {
            		symbol = AppConstants.SPECIAL_CHAR;
            	}
            	
           
            	p.symbol = symbol;
            	
            	
            	// A missing main color means transparent and a missing icon color means white. A
            	// malformed value throws, and the method returns null.
            	p.mainColor = StringUtils.isEmpty(color) ? android.graphics.Color.TRANSPARENT : android.graphics.Color.parseColor(color);
            	p.iconColor = StringUtils.isEmpty(color2) ? android.graphics.Color.WHITE : android.graphics.Color.parseColor(color2);
            	p.subjectId = pSubjectId;
            	
            	// These fixed subject ids take their label from string resources instead of the
            	// translation column. Every other id uses ZSUBJECT_TRANSLATION, which may be null
            	// when no translation exists for the language.
            	switch(pSubjectId) {
            		case SUBJECT_ACCOMMODATION: p.name = context.getString(R.string.Accommodation); break;
            		case 900006: p.name = context.getString(R.string.Add_a_place); break;
            		case 900007: p.name = context.getString(R.string.Other_destinations); break;
            		case 900008: p.name = context.getString(R.string.Book_your_hotel); break;
            		case 900009: p.name = context.getString(R.string.Premium_Guide); break;
            		default: 
            			p.name = cr.getString(cr.getColumnIndex("ZSUBJECT_TRANSLATION")); break;
            	}
            	
            	
            	
            	return p;
            }
        	
            return null;
        } catch(Throwable t) {
            return null;
        }
        finally {
        	if(cr!=null){
        		cr.close();
        	}
        }
	}


	
	/**
	 * Returns the subject of the first active, visible attraction carrying the tag. Returns -1
	 * when there is no match or on error.
	 */
	public final int getSubjectIdForTag(int pTag) {
		Cursor cr = null;
		try {
			
			StringBuffer b = new StringBuffer();
			b.append("select zsubject.zidmtrip from zattraction left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk");
			b.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
			b.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			b.append(" where zattraction.zisactive=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ");
			b.append(" zsubject.zactive=1 ");
			// The tag condition sits in WHERE, so the left joins to ztag effectively act as inner
			// joins.
			b.append(" and ztag.zidmtrip="+pTag);
			b.append(" limit 1");
			
       	 	cr = database.rawQueryGuarded(b.toString());
       	 	
       	 	 if(cr==null){
            	return -1;
            }
            if(!cr.moveToFirst()){
            	return -1;
            }
            return cr.getInt(0);

        } catch(Throwable t) {
            return -1;
        }
        finally {
        	if(cr!=null){
        		cr.close();
        	}
        }
	}

	private boolean hasAttractionOfType(String pType) {
		StringBuffer q = new StringBuffer();
		Cursor mCursor = null;
		try {
			
			q.append(" SELECT ");
			q.append(" zattraction.z_pk");
			q.append(" FROM zattraction");
			q.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			q.append(" where");
			q.append(" zsubject.ztype='"+pType+"'");
			q.append(" and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
			q.append(" limit 1");
	
			mCursor = database.rawQueryGuarded(q.toString());

			if(mCursor!=null && mCursor.moveToFirst()){
				return true;
			}

		} catch (Throwable e) {
			return false;
		}
		finally {
			if(mCursor!=null){
				mCursor.close();
			}
		}

		return false;
	}


	public final boolean hasActiveAttraction(int pIdmTrip) {
		StringBuffer q = new StringBuffer();
		Cursor mCursor = null;
		try {
			
			q.append(" SELECT ");
			q.append(" zattraction.z_pk");
			q.append(" FROM zattraction");
			q.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			q.append(" where");
			// The int is compared as a quoted string, which relies on SQLite type affinity for the
			// comparison.
			q.append(" zsubject.zidmtrip='"+pIdmTrip+"'");
			q.append(" and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
			q.append(" limit 1");
	
			mCursor = database.rawQueryGuarded(q.toString());

			if(mCursor!=null && mCursor.moveToFirst()){
				return true;
			}

		} catch (Throwable e) {
			return false;
		}
		finally {
			if(mCursor!=null){
				mCursor.close();
			}
		}

		return false;
	}


	public final boolean hasArticles(String pId) {
		try {
			if(hasArticleForType(pId,language)){
				return true;
			}

			return false;

		} catch (Throwable e) {
			return false;
		}

	}

	private boolean hasArticleForType(String pType, String pLanguage) {
		StringBuffer q = new StringBuffer();
		Cursor mCursor = null;
		try {
			
			q.append("select zarticle.z_pk from zarticle");
			
			q.append(" left join zsubject on zsubject.z_pk=zarticle.zsubject");
			
			// An article with no description at all still counts, through the "is null" branch
			// below.
			q.append(" left join zdescription on zdescription.zarticle=zarticle.z_pk where zsubject.ztype='"+pType+"' ");
			
			q.append(" and (zdescription.zlanguage='"+pLanguage+"' or zdescription.zlanguage is null )" );
			q.append(" limit  1\n");
			

			mCursor = database.rawQueryGuarded(q.toString());

			if(mCursor!=null && mCursor.moveToFirst()){
				
				return true;
			}

		} catch (Throwable e) {
			return false;
		}
		finally {
			if(mCursor!=null){
				mCursor.close();
			}
		}

		return false;
	}


	private String getTagName(int pIdMTrip) {
		StringBuffer b  = new StringBuffer();
		Cursor cursor = null;
		try {
			
			
			b.append("select " + TripQueryColumns.coalesceTranslation("ztranslation.zname","ztag.zname") + " from ztag "+
			        "left join ztranslation on ztranslation.ztag=ztag.z_pk "+
			        " and ztranslation.zlanguage='"+language+"' where ztag.zidmtrip="+pIdMTrip);

			cursor = database.rawQueryGuarded(b.toString());

			if(cursor==null){
				return ""; 
			}
			
			if(cursor.moveToFirst()) { 
				return cursor.getString(0);
			}

			return "";

		} catch(Throwable t) { 
			return ""; 
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns -1 when the article is unknown or on error. A null category column reads as 0, not
	 * -1.
	 */
	private int getArticleCategoryIdByIdMtrip(int pIdMTrip) {

		StringBuffer b = new StringBuffer();
		b.append(" select zarticle.ZARTICLECATEGORY ");
		b.append(" from zarticle where zarticle.zidmtrip="+pIdMTrip);

		Cursor cursor = null;
		try {
			cursor = database.rawQueryGuarded(b.toString());

			if(cursor==null){
				return -1;
			}

			if(cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

			return -1;

		} catch(Throwable t) {
			return -1;
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	public final String getArticleCategoryName(int articleCategoryId) {
		String name = queryArticleCategoryName(articleCategoryId, language);
		return StringUtils.isEmpty(name) ? "" : name;
	}
	
	private String queryArticleCategoryName(int pArticleCategoryId, String pLanguage) {

		Cursor cursor = null;
		try{

			cursor = database.rawQueryGuarded("select " + TripQueryColumns.coalesceTranslation("ZARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname") + " " +
					" from ZARTICLECATEGORY " +
					" left join ZARTICLECATEGORYTRANSLATION on ZARTICLECATEGORYTRANSLATION.zarticlecategory=zarticlecategory.z_pk  and ZARTICLECATEGORYTRANSLATION.zlanguage='" + pLanguage+"' where  ZARTICLECATEGORY.z_pk="+pArticleCategoryId);

			if(cursor ==null) { 
				return ""; 
			}
			
			if(cursor.moveToFirst()) {
				return cursor.getString(0);
			}

		} catch(Throwable t) { 
			return "";
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return "";
	}

	/**
	 * Returns null if the query throws. The caller owns and must close the returned cursor.
	 */
	public final Cursor getSubjectsCursor(boolean pAll) {
		Cursor cursor = null;
		try {
			String subQuery = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'";
			
			StringBuilder k = new StringBuilder();
			k.append("ZSubject.ztype not like 'advertising' ");
			
			if(!pAll) {
				// When not showing all, subjects 900003 and 900000 are always kept in addition to
				// those passing the filter.
				k.append(" and ("+buildSubjectFilter() + " or (zsubject.zidmtrip == " + 900003 + " or zsubject.zidmtrip == " + 900000 +")"+")");
			}

			cursor = database.queryGuarded("ZSubject",
					subQuery, 
					TripQueryColumns.SUBJECT_PROJECTION,
					k.toString(), null, "ZSubject.ZPOSITION IS NULL, ZSubject.ZPOSITION asc ");

		} catch(Throwable e) { 
		}

		return cursor;
	}
	
	/**
	 * The union of attraction-backed and article-backed subjects for the type. Only the attraction
	 * branch excludes advertising, and the article branch does not check active or hidden flags.
	 * Returns null on error, and the caller closes the cursor.
	 */
	public final Cursor getFilteredSubjectsCursor(String pType) {
		Cursor cursor = null;
		
		try {
			StringBuilder q = new StringBuilder();
			
			q.append("select " + TripQueryColumns.joinColumns(TripQueryColumns.SUBJECT_PROJECTION) +   " ,ZSubject.ZPOSITION as ZPOSITION from zattraction ");
			q.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
			q.append(" left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject ");
			q.append(" and ZSUBJECTtranslation.zlanguage like '"+ language+"'");
			
			q.append(" where zsubject.ztype='"+pType+"' and zattraction.ZISACTIVE=1 and");
			q.append(" (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ");
			q.append(" and ZSubject.ztype not like 'advertising' " );

			q.append(" union select " + TripQueryColumns.joinColumns(TripQueryColumns.SUBJECT_PROJECTION) + " ,ZSubject.ZPOSITION as ZPOSITION from zarticle left join zsubject on zsubject.z_pk=zarticle.zsubject");

			q.append(" left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject ");
			q.append(" and ZSUBJECTtranslation.zlanguage like '"+ language+"'");
			
			q.append("   left join zdescription on zdescription.zarticle=zarticle.z_pk where zsubject.ztype='"+pType+"'  and (zdescription.zlanguage='"+language+"' or zdescription.zlanguage is null ) ");
			
			// The GROUP BY belongs to the second SELECT, so only article rows are collapsed per
			// subject. UNION then removes exact duplicates across both branches.
			q.append("  group by zsubject.zidmtrip");
			
			
			q.append(" order by  ");

			q.append(" ZSubject.ZPOSITION desc ");

			cursor = database.rawQueryGuarded(q.toString());

		} catch(Throwable e) {}

		return cursor;
	}
	
	
	public final Cursor getMapSubjects() {
		Cursor cursor = null;
	
		try {
			
			String[] projection = new String[]{"ZSubject.zidmtrip as ZIDMTRIP","ZSUBJECTtranslation.zname as ZSUBJECT_TRANSLATION","ZSubject.ZA_MAINCOLOR" +
					" as ZA_MAINCOLOR","ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR","ZSubject.ZSYMBOL as ZSYMBOL","ZSUBJECT.ZSHOW_ON_MAP as ZSHOW_ON_MAP"};
			
			String from = "ZSubject";
					 
			String subQuery = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'";
			
			// Subject 900001 is shown on the map whatever its ZSHOW_ON_MAP flag is.
			String where = "ZSubject.ZSHOW_ON_MAP=1 or ZSubject.zidmtrip=900001";
			
			cursor = database.queryGuarded(from, 
					subQuery,
					projection, 
					where, null, null);
			
		} catch(Throwable e) { }
		
		return cursor;
	}
	
	public final Cursor getSubjectsForList() {
		Cursor cursor = null;
	
		try {
		
			String[] projection = new String[]{"ZSubject.zidmtrip as ZIDMTRIP",TripQueryColumns.coalesceTranslation("ZSUBJECTtranslation.zname","zsubject.zname") +" as ZSUBJECT_TRANSLATION","ZSubject.ZA_MAINCOLOR" +
					" as ZA_MAINCOLOR","ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR","ZSubject.ZSYMBOL as ZSYMBOL","ZSUBJECT.ZSHOW_ON_MAP as ZSHOW_ON_MAP","zsubject.ZSHOW_ON_MAP as ZSHOW_ON_MAP"};
			
			String from = "ZSubject";
			
			String subQuery = " left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '"+ language +"'";
			
			String where = "ZSubject.ztype not like 'advertising' and ZSubject.ztype not like 'free_text'" +
					" and ((select z_pk  from zattraction where zsubject=zsubject.z_pk limit 1 ) >0  or (zsubject.zidmtrip == " + 900003 + " or zsubject.zidmtrip == " + 900000 +")" +
					")";
			
			cursor = database.queryGuarded(from, 
					subQuery,
					projection, 
					where, null, "zsubject.zposition asc");
			
		} catch(Throwable e) { }
		
		return cursor;
	}

	public final Cursor getGeniusCategories() {
		Cursor cursor = null;
	
		try {
		
			// DISTINCT applies to the whole row, and _id is unique per category, so a category
			// still appears once per matching attraction.
			String[] projection = new String[]{"distinct(ZCATEGORYTRANSLATION.zname) as ZCATEGORY_ZNAME", "zcategory.z_pk as  _id", "zcategory.ZIDMTRIP as  ZCATEGORY_ZIDMTRIP"};
			
			String from = "ZCATEGORY";
			
			String subQuery = " left join zattraction on zattraction.ZCATEGORY  =ZCATEGORY.z_pk " + categoryTranslationJoin();

			// The comparison z_pk>0 drops categories whose left join found no attraction, which
			// makes the join an inner one.
			String where = "zcategory.ZIS_IN_GENIUS=1 and zattraction.z_pk>0";
			
			cursor = database.queryGuarded(from, 
					subQuery,
					projection, 
					where, null, "zposition");
			
		} catch(Exception e) { }
		
		return cursor;
	}
	
	
	public final void loadCityBoundingBoxes(List<org.mapsforge.android.maps.overlay.OverlayItem> pItemList, RouteMapView pMapView) {
		Cursor cr = null;
	
		try {
		
			if(cityAreaMode){
				cr = database.queryGuarded("zcityarea",
						"left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ", BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcityarea>0", null, "  zcityarea.zposition asc ");
			}
			else{
				cr = database.queryGuarded("zcity",
						"left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ", BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcity>0", null, "  zcity.zposition asc ");
			}

			if(cr!=null){
				// Resets the cursor before the moveToNext loop, so every row is visited even if
				// the cursor was already positioned.
				cr.moveToPosition(-1);
			}

			// Any exception ends the scan silently. Items already added to pItemList stay there.
			while (cr!=null && cr.moveToNext()) {

				RouteNode p = new RouteNode(cr.getDouble(cr.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE")), cr.getDouble(cr.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE")));
				p.nodeId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK"));
				// The max zoom is rounded up to one decimal and then truncated to an int, so 14.25
				// becomes 14.3 and then 14. Fractional zoom is therefore effectively floored
				// unless it crosses an integer.
				p.textSize = new BigDecimal(cr.getDouble(cr.getColumnIndex("ZBOUNDINGBOX_ZMAXZOOM"))).setScale(1,BigDecimal.ROUND_CEILING).intValue();
				p.selected = cityAreaMode;

				int cityId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITY"));
				int cityAreaId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));

				// The area id is used as the icon id in area mode, otherwise the city id. The
				// query filter keeps the chosen id positive.
				p.iconResId = cityAreaMode ? cityAreaId : cityId;

				// The name comes from the city when a city id is present, even in area mode. The
				// area name is used only when the row has no city.
				p.name = cityId>0 ? queryCityName(cityId) : queryCityAreaName(cityAreaId);

				pItemList.add(pMapView.createTapItem(p));
			}

		} catch(Exception e) { 
			
		} finally {
			if(cr != null) {
				cr.close();
			}
		}	
		
	}

	
	/**
	 * Returns a fresh list built from the query, never pAreas itself. If the query throws before
	 * the list is replaced, pAreas is returned unchanged; if it throws mid-loop, the partial new
	 * list is returned.
	 */
	public final ArrayList<FilterListItem> loadCityAreas(ArrayList<FilterListItem> pAreas,boolean pGuide) {
		ArrayList<FilterListItem> areas = pAreas;

		Cursor cr = null;
	
		try {
			String defaultArea = "";
			boolean guide = AppPreferences.isFreeGuide(context) && pGuide;

			cr = database.queryGuarded("ZBOUNDINGBOX", 
					"left join zcityarea on ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ", 
					BoundingBoxColumns.withColumn("zcityarea.zismain as ZCITYAREA_ZCITY"), pGuide ? "ZBOUNDINGBOX.zguide>0 or ZBOUNDINGBOX.zcityarea>0  " : "ZBOUNDINGBOX.zcityarea>0", null, " ZBOUNDINGBOX.zistopten desc, zcityarea.zposition asc  ,ZCITYAREA.zname ");
			
			areas = new ArrayList<FilterListItem>();

			if(cr!=null){
				cr.moveToPosition(-1);
			}

			boolean hasMain = false;

			while (cr!=null && cr.moveToNext()) {
				int id = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITYAREA"));

				int boundingBoxId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK"));

				boolean isTopTen = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN"))==1;
				
				boolean isGuide = false;

				// A row with no city area gets the main guide name, and it stays in defaultArea
				// for later rows too.
				if(id<=0){
					defaultArea = queryMainGuideName();
				}
				
				// outside free-guide mode only the first main area is marked
				if(!guide && !hasMain){
					// Once one row reports zismain==1, hasMain stays true and no later row is
					// checked. So at most one item is marked as guide outside free-guide mode, and
					// that is the first main row in sort order.
					hasMain = cr.getInt(cr.getColumnIndex("ZCITYAREA_ZCITY"))==1;
					
					if(hasMain) {
						isGuide = true;
					}
		
				}
				// In free-guide mode the marker goes to rows with no city area instead of the main
				// row.
				if(guide && id<=0){
					isGuide = true;
				}

				areas.add(new FilterListItem(isTopTen,id<=0?defaultArea:queryCityAreaName(id),boundingBoxId,id,isGuide,false));
			}

		} catch(Exception e) { 
			
		} finally {
			if(cr != null) {
				cr.close();
			}
		}

		return areas;
	}
	
	
	
	/**
	 * Same contract as loadCityAreas: a fresh list on success, pAreas only if the query throws
	 * before the list is replaced. Rows are restricted to cities with zguide=1.
	 */
	public final ArrayList<FilterListItem> loadCities(ArrayList<FilterListItem> pAreas,boolean pGuide) {
		ArrayList<FilterListItem> cities = pAreas;

		Cursor cr =null;
	
		try {
			
			boolean guide = AppPreferences.isFreeGuide(context) && pGuide;

			cr = database.queryGuarded("ZBOUNDINGBOX", 
					"left join zcity on ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ",
					BoundingBoxColumns.withColumn("zcity.zismain as ZISMAIN_ZCITY"),
					(pGuide ? "ZBOUNDINGBOX.zguide>0 or ZBOUNDINGBOX.zcity>0 " : "ZBOUNDINGBOX.zcity>0") + " and zcity.zguide=1 ", null, " zcity.zposition asc ");

			cities = new ArrayList<FilterListItem>();

			if(cr!=null){
				cr.moveToPosition(-1);
			}

			boolean hasMain = false;
			
			while (cr!=null && cr.moveToNext()) {

				int cityId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZCITY"));

				int boundingBoxId = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK"));

				String cityName = cityId<=0 ? getMainGuideName() : queryCityName(cityId);
	
				boolean isTopTen = cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN"))==1;
			
				boolean isGuide = false;
				
				// Only the first city with zismain==1 in zposition order gets isGuide outside
				// free-guide mode.
				if(!guide && !hasMain) {
					hasMain = cr.getInt(cr.getColumnIndex("ZISMAIN_ZCITY"))==1;
					if(hasMain) {
						isGuide = true;
					}
				}
				
				// In free-guide mode the entry without a city (the main guide box) is marked
				// instead.
				if(guide && cityId<=0){
					isGuide = true;
				}
				
				cities.add(new FilterListItem(isTopTen, cityName,boundingBoxId,cityId,isGuide,true));
			}

		} catch(Exception e) { 
			
		} finally {
			if(cr != null) {
				cr.close();
			}
		}

		return cities;
	}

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

    public final MapRegion getRegionByName(String cityName) {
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

    public final MapRegion findBoxByPoint(org.pellatec.track.GeoPoint geoPoint) {

        MapRegion box;
        // Without a point, or with the guide not city-filtered, the default bounding box is used
        // directly.
        if (geoPoint == null || !cityFiltered) {
            box = getBoundingBox(true, true);

        } else {
            try {
                double lng = geoPoint.longitude;
                double lat = geoPoint.latitude;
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
                                geoPoint.latitude, geoPoint.longitude)) {
                            box = getBoundingBox(true, true);
                        } else if (box.hasPolygon()) {
                            if (!com.velbevik.util.GeoUtils
                                    .isPointInPolygon(
                                            box.polygonX,
                                            box.polygonY,
                                            (float) geoPoint.latitude,
                                            (float) geoPoint.longitude)) {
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

    public final MapRegion getRegionAtMapPoint(org.mapsforge.core.model.GeoPoint geoPoint) {

        MapRegion box ;
        // Unlike findBoxByPoint, this lookup runs even when cityFiltered is false.
        if(geoPoint==null){
            box = getBoundingBox(true, true);
        }else {
            try {
                double lng = geoPoint.longitude;
                double lat = geoPoint.latitude;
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
                                geoPoint.latitude, geoPoint.longitude)) {
                            box = getBoundingBox(true, true);
                        } else if (box.hasPolygon()) {
                            if (!com.velbevik.util.GeoUtils
                                    .isPointInPolygon(
                                            box.polygonX,
                                            box.polygonY,
                                            (float) geoPoint.latitude,
                                            (float) geoPoint.longitude)) {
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

    public final String[] getAdData() {
        Cursor cursor = null;
        String[] result = null;
        try {
            int item = AppPreferences.getInstance(this.context).getInt(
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

            AppPreferences.getInstance(this.context).putInt(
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
            int item = AppPreferences.getInstance(this.context).getInt(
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

            AppPreferences.getInstance(this.context).putInt(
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
                return cursor.getString(0);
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
            int item = AppPreferences.getInstance(this.context).getInt(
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
            AppPreferences.getInstance(this.context).putInt(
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
                TripSettings.getInstance(this).setTrip((NamedPlace) null);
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
                AppPreferences.getInstance(context).putInt("TRIP_PK",
                        tripID);
                AppPreferences.getInstance(context).putBoolean(
                        "TRIP_IS_TEMPLATE", isTemplate);
                TripSettings.getInstance(this).setSelectedPlace((Trip) null);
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
            TripSettings.getInstance(this).setSelectedPlace((Trip) null);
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

    public final org.pellatec.track.GeoPoint getDefaultPoint() {
        org.pellatec.track.GeoPoint result = null;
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

    /**
     * The main city name that the constructor stored in the preferences (storeCityName), or null.
     */
    private String getStoredGuideTitle() {
        return AppPreferences.getInstance(context).getString("HACK_ZCITY_ZNAME_VALUE");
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

  public final Cursor getSuggestedItinerariesCursor() {
    try {
      Cursor fetch = database.queryGuarded("ZTRIP",
          "left outer join ZTRIPINFO on ZTRIPINFO.ztrip=ztrip.Z_pk  and ZTRIPINFO.ZLANGUAGE like '" + this.language + "'",
          new String[]{"ZTRIP.z_pk as _id", "ZTRIPINFO.ZNAME", "ZTRIP.ZDURATION", "ZTRIPINFO.ZTHEME", "ZTRIPINFO" +
              ".ZDESC", "ztrip.z_pk", "(SELECT zattraction" + ".zpicture  FROM zvisit left join zattraction on zvisit.zattraction=zattraction.z_pk " +
              " left join zperiodtype on zvisit.zperiodtype=zperiodtype.zidmtrip where zperiodtype.ZISACCOMMODATION!=1 " + "and ZVISIT.ztrip=ztrip.z_pk and " + "zattraction.zpicture is not null " + "order by zvisit.ZDAYNUMBER " + "asc,zvisit.ZORDERINPERIOD asc " + ",zperiodtype.zposition asc limit " + "1) AS " + "DEFAULTPICTURE", "ztrip.zname"}, "ZTRIP.zistemplate=1 and " + "ZTRIP.zisactive=1", null, null);
      return fetch;
    } catch (Throwable t) {
      return null;
    }
  }

  public final Cursor getFirstTrip() {
    try {
      Cursor fetch = database.queryWithArgs("ZTRIP", new String[]{"ZTRIP.z_pk as _id" ,"ZTRIP.ZNAME", "(SELECT " + "COUNT(*) " + "FROM ZVISIT left join zperiodtype on zperiodtype.zid" + "mtrip=zvisit.zperiodtype where  zperiodtype" + ".ZISACCOMMODATION!=1 and  ZVISIT.ztrip=ztrip.z_pk) AS " + "NUMBER" + "_VISIT","ztrip.z_pk", "(SELECT zattraction.zpicture " + "FROM zvisit left join zperiodtype on zperiodtype.zid" + "mtrip=zvisit.zperiodtype left join zattraction on " +
          "zvisit.zattraction=zattraction.z_pk  where zperiodtype.ZISACCOMMODATION!=1 and " + "ZVISIT.ztrip=ztrip.z_pk and zattraction.zpicture is not null order by zvisit.ZDAYNUMBER,zvisit.ZORDERINPERIOD limit " + "1 ) " + "AS DEFAULTPICTURE", "ZTRIP.ZDURATION"}, "ZTRIP.ZENDDATE>0  " + "and ztrip.ZSTARTDATE>0 " + "and ZTRIP.zistemplate!=1 order by ztrip.ZCREATEDAT asc limit 1", null, null );
      return fetch;
    } catch (Throwable t) {
      return null;
    }
  }

  public final boolean hasActiveTrip() {
    Cursor cursor = null;
    boolean b = false;
    try {
      cursor = queryMainTrips();
      // True as soon as at least one main, non-template trip with both dates set exists.
      b = cursor.moveToFirst();

      return b;

    } catch (Throwable localException) {
      // A failed query counts as having no main trip.
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private Cursor queryMainTrips() {
    try {
      Cursor fetch = database.queryWithArgs("ZTRIP",
          new String[]{"ZTRIP.z_pk as _id", "ZTRIP.ZNAME",
              "(SELECT COUNT(*) FROM ZVISIT left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype " +
                  "where  zperiodtype.ZISACCOMMODATION!=1 and  ZVISIT.ztrip=ztrip" + ".z_pk) AS NUMBER_VISIT",
              "ztrip.z_pk", "(SELECT zattraction.zpicture" + " FROM zvisit left join zperiodtype on zperiodtype" +
              ".zidmtrip=zvisit.zperiodtype left join zattraction on zvisit.zattraction=zattraction.z_pk  where zperiodtype.ZISACCOMMODATION!=1 " + "and " + "ZVISIT.ztrip=ztrip.z_pk and zattraction.zpicture is not null order by zvisit" +
              ".ZDAYNUMBER,zvisit.ZORDERINPERIOD limit 1 ) AS DEFAULTPICTURE", "ZTRIP.ZDURATION"},
          "ZTRIP.ZENDDATE>0  and ztrip.ZSTARTDATE>0 and ZTRIP.zistemplate!=1 and ZTRIP.zismain=1", null, null);
      return fetch;
    } catch (Throwable t) {
      return null;
    }
  }

  public final int getMainTripDays() {
    Cursor cursor = null;
    try {

      cursor = database.queryWithArgs("ZTRIP", new String[]{"ZTRIP.zduration"},
          "ZTRIP.zismain=1 and ztrip.ZISTEMPLATE=1 limit 1 ", null, null);
      if ((cursor != null) && (cursor.moveToFirst())) {

        // ZDURATION is read as milliseconds. Whole days wrap at 365, and any leftover hour or
        // minute counts as one more day. Example: 2 days 3 hours gives 2 + 1 = 3. Leftover seconds
        // alone do not add a day.
        long duration = cursor.getLong(0);
        int days = (int) (duration / 86400000L % 365L);
        int hours = (int) (duration / 3600000L % 24L);
        long minutes = duration % 3600000L / 60000L;
        if ((hours > 0) || (minutes > 0L)) {
          days++;
        }
        // Returns 0 when no row matches or the query throws.
        return days;
      }
    } catch (Throwable localException) {
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return 0;
  }

  public final boolean hasSuggestedTrips() {
    Cursor cursor = null;
    boolean b = false;
    try {
      // queryFirst's cursor is checked by row count. Null or empty means no shared template.
      cursor = database.queryFirst("ZTRIP", new String[]{"ZTRIP.z_pk"}, "ztrip.ZISTEMPLATE=1 and ztrip.zidshare>0", (String[]) null);
      b = (cursor != null) && (cursor.getCount() > 0);
      return b;
    } catch (Throwable localException) {
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public final boolean saveSuggestion(int tripId, String suggestion, int columnNameRes) {
    // Rejects a non-positive trip id, an empty suggestion and a column resource of -1 before any
    // database work.
    if ((tripId > 0) && (suggestion != null) && (suggestion.length() > 0) && (columnNameRes != -1)) {
      try {
        // The column name comes from a string resource, so the target column depends on resources.
        return upsertSuggestion(tripId, suggestion, context.getString(columnNameRes));
      } catch (Exception localException) {
        return false;
      }
    }
    return false;
  }

  private boolean upsertSuggestion(int tripId, String suggestion, String columnName) {
    boolean success = true;
    try {
      int updated;
      try {

        clearValues();
        values.put("ZIDMTRIP", Integer.valueOf(tripId));
        values.put(columnName, suggestion);
        // The creation time is stored in seconds, not milliseconds.
        values.put("ZCREATEDAT", Long.valueOf(System.currentTimeMillis() / 1000L));
        // Tries an update keyed on the trip id first and falls back to insert only when no row was
        // updated, so each trip keeps at most one row written this way.
        updated = database.update("ZSUGGESTPOICORRECTION", "ZIDMTRIP=" + tripId, values);

      } catch (Throwable localThrowable1) {
        return false;
      }

      if (updated <= 0) {
        try {
          // An insert row id of 0 or less is reported as failure without throwing.
          if (database.insert("ZSUGGESTPOICORRECTION", values) <= 0L) {
            success = false;
          }

        } catch (Throwable localThrowable2) {
          return false;
        }
      }
      // Runs only after the row was written. A failure here does not change the returned result.
      try {
        AppPreferences.setAskSync(context, true);
      } catch (Throwable localThrowable3) {
        // the saved suggestion stays valid even if the sync flag could not be set
      }
      return success;
    } finally {
      clearValues();
    }
  }

  public final boolean switchDays(int day1, int day2) {
    try {
      // Returns false without touching the database when neither day has a visit on the main trip.
      if ((hasVisitOnDay(day1)) || (hasVisitOnDay(day2))) {
        clearValues();
        // The -400 placeholder parks day1's visits so the day2 update cannot catch them; without
        // it both days' visits would end up on day1. The three updates must run in this order.
        values.put("ZDAYNUMBER", "-400");
        database.update("zvisit", "zvisit.z_pk in (select zvisit.z_pk from zvisit" + " left join" + " ztrip on " + "ztrip.z_pk=" + "zvisit.ztrip where ztrip.zismain=1 and ztrip" + ".z" + "istemplate!=1 and zvisit.zdaynumber=" + day1 + ")", values);

        // values is reused: ZDAYNUMBER is overwritten, so this update moves day2's visits onto
        // day1.
        values.put("ZDAYNUMBER", String.valueOf(day1));
        database.update("zvisit", "zvisit.z_pk in (select zvisit.z_pk from zvisit left join " +
            "ztrip on " +
            "ztrip.z_pk=" +
            "zvisit.ztrip where " +
            "ztrip.zismain=1 and " +
            "ztrip" + ".z" + "istemplate!=1 and " +
            "zvisit" +
            ".zdaynumber=" + day2 + ")", values);

        // Moves the parked visits (former day1) onto day2, completing the swap.
        values.put("ZDAYNUMBER", String.valueOf(day2));
        database.update("zvisit", "zvisit.z_pk in (select zvisit.z_pk from zvisit left join " + "ztrip on ztrip.z_pk=zvisit.ztrip where ztrip.zismain=1 and ztrip.zistemplate!=1 and zvisit.zdaynumber=" + -400 + ")", values);
        return true;
      } else {
        return false;
      }
    } catch (Throwable t) {
      return false;
    } finally {
      clearValues();
    }
  }

  private boolean hasVisitOnDay(int day) {
    Cursor localCursor = null;
    boolean b = false;
    try {
      localCursor = database.queryGuarded("ZVISIT", "  left join ZTRIP on ZVISIT.ztrip=ztrip.z_pk  "
          , new String[]{"ZVISIT.ZDAYNUMBER"}, "ZTRIP.zismain=1 and ZVISIT.ZDAYNUMBER=" + day, null, null);
      b = (localCursor != null) && (localCursor.moveToFirst());
      return b;
    } catch (Throwable t) {
      return false;
    } finally {
      if (localCursor != null) {
        localCursor.close();
      }
    }
  }

  public final boolean execute(String table, String where) {
    // The where text is passed as is and run against the given table.
    return database.delete(table, where);

  }

  public final boolean hasNearbyAttractions(boolean isPlaceUser){
    boolean result=false;
    try{
      org.pellatec.track.GeoPoint geoPoint =null;
      Cursor cursorPeriod =database.queryGuarded("ztrip",
          "left join zvisit on zvisit.ztrip=ztrip.z_pk left join zperiodtype on zperiodtype.zidmtrip=zvisit" +
              ".zperiodtype left join zattraction on zattraction.z_pk=zvisit" +
              ".zattraction ",
        new String[]{"zattraction.zlatitude", "zattraction.zlongitude", "ztrip.ZCURRENTPERIOD"}, "zattraction.zisactive=1 "+
        " " + " and (zattraction.ZHIDDEN=0 or " +
        "zattraction.zhidden is null) " +
        " and ztrip" + ".zismain=1 and ZTRIP.ZISTEMPLATE!=1 and zperiodtype.zposition"+(isPlaceUser?"<":">")+" (select zperiodtype.zposition from " + "zperiodtype " + "where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1) ",
        new String[]{}, "zperiodtype.zposition desc limit 1");
      if(cursorPeriod!=null) {
        if (cursorPeriod.moveToFirst()) {
          geoPoint = new org.pellatec.track.GeoPoint(cursorPeriod.getDouble(0),
              cursorPeriod.getDouble(1));

          // The cursor is closed early, before the second query runs, so two cursors are never
          // open at once here.
          int currentPeriod = cursorPeriod.getInt(2);

          if (cursorPeriod != null) {
            cursorPeriod.close();
            cursorPeriod = null;
          }

          // Searches a 500 box around the attraction of the chosen period. A non-positive current
          // period skips the search and the result stays false.
          MapRegion box = GeoUtils.boundingBoxAround(geoPoint, 500.0);
          if (box!= null && currentPeriod>0){
            Cursor cursor =database.queryGuarded( "zattraction", "left join zsubject on zattraction" +
                    ".zsubject=zsubject.z_pk left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction." +
                    "z_pk " + "and  ZTRANSLATION.zlanguage like '" + language + "'",
               new String[]{TripQueryColumns.translatedNameColumn()}, "zattraction.zisactive=1 " + " " + " and " +
                "(zattraction.ZHIDDEN=0 or " + "zattraction.zhidden is null) " + " " + " " + " and " +
                "zsubject.zidmtrip" + " in (   SELECT distinct(zsubject.zidmtrip) FROM " +
                "ZPERIODTYPESUBJECT left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join " +
                "zperiodtype on zperiodtype.Z_pk=ZPERIODTYPESUBJECT.zperiodtype where zperiodtype.zidmtrip=" + currentPeriod + ") AND " +
                "ZATTRACTION.ZLATITUDE BETWEEN " + box.latMin + " AND " + box.latMax + " " + "AND zattraction.zlongitude BETWEEN " + box.lonMin + " AND " + box.lonMax,
                new String[]{},
                null );
            result = (cursor != null) && (cursor.moveToFirst());


          }
        }
      }

    }catch (Exception e){
      result =false;
    }
    return result;
  }

  public final Cursor queryAttractionsAround(String textFilter, int subjectId, DateMode filter,
      ArrayList<String> categoryIds, boolean sortedNear, org.pellatec.track.GeoPoint position){
    // true takes the location from an earlier period, false from a later one. Either may be null.
    org.pellatec.track.GeoPoint placeUser =findPeriodLocation(true);
    org.pellatec.track.GeoPoint placeNext =findPeriodLocation(false);
    return queryAttractionsInAreas(textFilter, subjectId, placeUser, placeNext, filter, categoryIds, null, sortedNear,
        position);
  }

  private Cursor queryAttractionsInAreas(String textFilter, int subjectId, org.pellatec.track.GeoPoint pointA, org.pellatec.track.GeoPoint pointC,
                                         DateMode order, ArrayList<String> categoryIds, String extraCondition, boolean sortedNear, org.pellatec.track.GeoPoint position){
    Cursor result = null;
    try{
      // With neither location known, no query runs and null is returned.
      if (pointA!=null||pointC!=null) {

        MapRegion region1 =null;
        MapRegion region2 =null;

        if (pointA!=null) {
          region1 =GeoUtils.boundingBoxAround(pointA,500.0 );
        }
        if (pointC!=null) {
          region2 =GeoUtils.boundingBoxAround(pointC,500.0 );
        }


        String[] selectColumns = TripQueryColumns.DISTINCT_ATTRACTION_PROJECTION;
        String tableJoin = "left join zsubject on zattraction" + ".zsubject=zsubject.z_pk " +
            "   " + "left  join " + "ZCATEGORY on  ZCATEGORY.Z_PK=zattraction" + ".ZCATEGORY " + " " + categoryTranslationJoin() +
            buildCityJoin() + "      left join zpoivisit on zpoivisit" + ".zattraction=zattraction" +
            ".z_pk " + " left join ZTRANSLATION on " + "ZTRANSLATION.zattraction=zattraction.z_pk and " + " " + "ZTRANSLATION.zlanguage like '" + language + "' left" + " join zpicture on" + " zattraction.zpicture=zpicture.ZIMAGEFILENAME ";

        String andThreshold1 = "";
        if (region1!=null){
          andThreshold1 ="   (ZATTRACTION.ZLATITUDE BETWEEN " + region1.latMin + " AND " + region1.latMax + " AND " + "zattraction.zlongitude BETWEEN "   +region1.lonMin+ " " + "AND "  +region1.lonMax+")";
        }
        String andThreshold2 = "";
        if (region2!=null){
          // " or " is added only when the first box exists, so one box or the union of both is
          // filtered.
          andThreshold2 =(region1!=null?" or ":"")+" ( "+"ZATTRACTION.ZLATITUDE BETWEEN " + region2.latMin + " AND " + region2.latMax + " AND zattraction.zlongitude BETWEEN "   +region2.lonMin+ " AND "  +region2.lonMax+")";
        }

        if (region1!=null|| region2!=null){
          // Wraps the boxes in one parenthesised group so the OR does not bind against the
          // preceding AND terms.
          andThreshold1 =" and ( "+andThreshold1+andThreshold2+ " ) ";
        }

        String sortOrder = "";
        if (order == DateMode.DISTANCE) {
          String distanceOrder ="";
          if (sortedNear&&position!=null) {
            // The distance expression is put into the filter's sort-order format string. Outside
            // distance sort, or without a position, an empty string fills the slot.
            distanceOrder =MtripUtils.buildDistanceFormula(position.latitude,position.longitude
            ) + " desc ,";
          }

          sortOrder = String.format(order.orderClause, distanceOrder) + " ";
        } else {
          sortOrder = order.orderClause;
        }

        // The name filter ends in "and ", so an empty text filter falls back to a single space.
        // The category filter must then supply its own join into the condition.
        String condition = (!StringUtils.isEmpty(textFilter) ? buildNameFilter(textFilter) : " ") + buildCategoryFilter(categoryIds) + "  and zattraction.ZISACTIVE=1 " + " and " + "(zattraction.ZHIDDEN=0 or zattraction.zhidden is null) " + "and zsubject.zidmtrip =" + subjectId + " " + andThreshold1 + sortOrder;

        result = database.queryGuarded("zattraction", tableJoin, selectColumns, condition, new String[]{},
            null);
      }
    }catch (Throwable t){
      result =null;
    }
    return result;
  }

  private org.pellatec.track.GeoPoint findPeriodLocation(boolean previousDay) {
    Cursor cursor = null;
    try {
      cursor = database.queryGuarded("ztrip",
          "left join zvisit on zvisit.ztrip=ztrip.z_pk left join zperiodtype on " + "zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zattraction" + ".z_pk=zvisit" + ".zattraction ", new String[]{"zattraction" + ".zlatitude", "zattraction.zlongitude"}, "ztrip" + ".zismain=1 " + " and ZTRIP.ZISTEMPLATE!=1 " + "and zperiodtype" + ".zposition" + (previousDay ? "<" : ">") + "(select zperiodtype.zposition from " + "zperiodtype " + "where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1)", new String[]{}, "zperiodtype.zposition desc limit 1");
      if ((cursor != null) && (cursor.moveToFirst())) {
        org.pellatec.track.GeoPoint result = new org.pellatec.track.GeoPoint(cursor.getDouble(0), cursor.getDouble(1));

        return result;
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  private String buildNameFilter(String textFilter) {
    // Single quotes are doubled before being embedded in the like pattern so the text stays inside
    // the SQL string literal. The same text is matched against both the base name and the
    // translated name.
    return "(" + AppUtils.wrapWithAffixes("ZATTRACTION.ZNAME", this) + " like '%" + AppUtils.stripAccents(textFilter.replaceAll("'", "''")) + "%'  OR  " + "( " + AppUtils.wrapWithAffixes("ZTRANSLATION" + ".zname", this) + " like" + " '%" + AppUtils.stripAccents(textFilter.replaceAll("'", "''")) + "%' ))  and ";
  }

  public final boolean hasAttractionsNearPlace(int subjectId, PointOfInterest placePoi){
    if (placePoi==null||!GeoUtils.isValidCoordinate(placePoi.getLatitude(), placePoi.getLongitude())){
      return false;
    }
    Cursor cursor =null;
    try {
      // The place's own row is excluded through its dbId.
      org.pellatec.track.GeoPoint geoPoint =new org.pellatec.track.GeoPoint(placePoi.getLatitude(), placePoi.getLongitude());
      cursor = queryAttractionsNearLocation(subjectId, geoPoint, placePoi.dbId);
      return cursor != null && cursor.getCount() > 0;
    }catch (Exception e){
    }finally {
      if (cursor!=null){
        cursor.close();
      }
    }

    return false;
  }


  public final Cursor queryAttractionsNearLocation(int subjectId, org.pellatec.track.GeoPoint geoPoint, int placeId) {
    if (geoPoint == null){
      return null;
    }

    try {
      MapRegion region = GeoUtils.boundingBoxAround(geoPoint,
          TripSettings.getInstance(this).nearbyRadius);
      if (region == null) {
        return null;
      }


      String[] selectColumns = TripQueryColumns.withLocationDistance(geoPoint, TripQueryColumns.DISTINCT_MAP_PROJECTION);

      String tableJoin = "left join zsubject on zattraction" + ".zsubject=zsubject.z_pk " + "   " + "left  " +
          "join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction" + ".ZCATEGORY " + " " + categoryTranslationJoin() + " " + buildCityJoin() + " " + "left join zpoivisit on zpoivisit." + "zattraction=zattraction" + ".z_pk " + " left join ZTRANSLATION on ZTRANSLATION" + ".zattraction=zattraction.z_pk and " + " " + "ZTRANSLATION.zlanguage like" + " " + "'" + language + "'";

      String andThreshold1 = "";

      andThreshold1 = "   (ZATTRACTION.ZLATITUDE BETWEEN " + region.latMin + " AND " + region.latMax + " AND " + "zattraction.zlongitude BETWEEN " + region.lonMin + " " + "AND " + region.lonMax + ")";


      andThreshold1 = " and ( " + andThreshold1 + " ) ";

      // A placeId of 0 or less applies no exclusion, and a subjectId of 0 or less applies no
      // subject filter.
      String condition = ((placeId > 0) ? (" zattraction.z_pk!=" + placeId + " " + "and ") : "") + " " + "zattraction.ZISACTIVE=1" + " and (zattraction.ZHIDDEN=0 or zattraction" + ".zhidden is null) " + ((subjectId > 0) ? (" and zsubject.zidmtrip = " + subjectId) : "") + " " + andThreshold1;

      return database.queryGuarded("zattraction", tableJoin, selectColumns, condition, new String[]{},
        (GeoUtils.isValidPoint(geoPoint)) ? "ZA_ZDISTANCE desc  " : "");
    } catch (Throwable t) {
      return null;
    }
  }

  public final boolean hasAttractionsAround(PointOfInterest pointOfInterest){
    try{
      if (pointOfInterest == null||!GeoUtils.isValidCoordinate(
          pointOfInterest.getLatitude(),
          pointOfInterest.getLongitude())) {
        return false;
      } else {
        return hasAttractionsAt(new org.pellatec.track.GeoPoint(pointOfInterest.getLatitude(),
          pointOfInterest.getLongitude()), pointOfInterest.dbId);
      }
    }catch (Exception e){
      return false;
    }
  }

  private boolean hasAttractionsAt(org.pellatec.track.GeoPoint position, int placeId) {
    boolean result = false;
    Cursor cursor = null;
    try {
      MapRegion box = GeoUtils.boundingBoxAround(position, TripSettings.getInstance(this).nearbyRadius);
      if (box ==null){
        return false;
      }
      String andThresholds = " and ((ZATTRACTION.ZLATITUDE BETWEEN "+box.latMin+" AND "+box.latMax+" AND "+
          "zattraction.zlongitude BETWEEN "+box.lonMin+" AND "+box.lonMax+")) ";

      cursor = database.rawQueryGuarded(
          "select count(*)" + " from " + "zattraction " + "where" + " " + (placeId > 0 ? (" zattraction.z_pk!=" + placeId + " " + "and ") : "") + " zattraction.ZISACTIVE=1 " + " " + " and " + "(zattraction.ZHIDDEN=0 or " + "zattraction.zhidden is null) " + " " + andThresholds + " limit 1  ");
      if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
        result = true;
      }
    } catch (Throwable t) {
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public final boolean hasPoisAround(int subjectId, org.pellatec.track.GeoPoint position) {
    Cursor cursor = null;
    boolean result = false;
    try {
      // A subjectId of 0 or less returns false without querying, even though the query itself
      // would accept it.
      if (subjectId > 0) {
        cursor = queryAttractionsNearLocation(subjectId, position,-1);
        if (cursor != null && cursor.getCount() > 0) {
          result = true;
        }
      }
    } catch (Exception e) {
      return false;
    } finally {

      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    }
    return result;
  }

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
                MapRegion box = GeoUtils.boundingBoxAround(accommodation, settings.searchRadius);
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
                            append((accommodation.dbId > 0 ? " zattraction.z_pk!=" + accommodation.dbId + " and " : "")).
                            append(buildCategoryFilter(types)).
                            append("  and   zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) ").
                            append((excludeMainTrip > 0 ? " and zsubject.zidmtrip = " + excludeMainTrip : "")).
                            append(" ").
                            append(" and ( " + "   (ZATTRACTION.ZLATITUDE BETWEEN " + box.latMin + " AND " + box.latMax + " AND zattraction.zlongitude BETWEEN " + box.lonMin + " AND " + box.lonMax + ")" + " ) ").
                            append(filterClause == null ? "" : filterClause).
                            append(sort == DateMode.DISTANCE ? String.format(sort.orderClause, GeoUtils.isValidPoint(accommodation) ? "ZA_ZDISTANCE desc , " : "") : sort.orderClause);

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
                res.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
                res.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
                res.title = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                res.poiId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                res.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                res.categoryId = resolveIdMtrip(cursor, cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY")));
                res.iconUrl = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                res.typeId = StringUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                res.typeName = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                res.enabled = cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING")) == 1;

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
                                             org.pellatec.track.GeoPoint locationSource, String nameFilter) {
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
            selection.append(subjectId == SUBJECT_FAVORITE ? " (zattraction.zfavorite=1 ) " : (subjectId == SUBJECT_ACCOMMODATION ? " zsubject.ztype='accommodation'" : ("zsubject.zidmtrip=" + subjectId))).
                    append(cityFilterClause(subjectId == SUBJECT_FAVORITE, false)).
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
            if (subjectId == SUBJECT_FAVORITE) {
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
            sb.append(favoritesMode ? favoritesCondition : (subjectId == SUBJECT_ACCOMMODATION ? " zsubject.ztype='accommodation'" : ("zsubject.zidmtrip=" + subjectId))).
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
                    append(cityFilterClause(subjectId == SUBJECT_FAVORITE, false)).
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

            boolean favoritesMode = subjectId == SUBJECT_FAVORITE;
            boolean hasNameFilter = !StringUtils.isEmpty(nameFilter);
            StringBuilder sb = new StringBuilder();
            sb.append(subjectId != SUBJECT_FAVORITE ? (subjectId == SUBJECT_ACCOMMODATION ? " zsubject.ztype='accommodation'" : ("zsubject.zidmtrip=" + subjectId))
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
    public final Cursor queryPoisWithLimit(int subjectId, org.pellatec.track.GeoPoint location, String filter, ArrayList<String> types, int maxCount) {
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
                org.pellatec.track.GeoPoint point = new org.pellatec.track.GeoPoint(c.getDouble(1), c.getDouble(2));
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
                    + " where (ZREVIEW.ZUSERID is null or ZREVIEW.ZUSERID=" + AppPreferences.getInstance(this.context).getProfile(this.context).mode + ")"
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

	public final boolean hasBookingWebsite(int parAttRecId) {
		boolean ovrat = false;
		if (parAttRecId > 0) {
			Cursor mCursor = null;

			try {
				// queryFirst is expected to return at most one row, so a count above 0 means at
				// least one booking row has a non-empty website.
				mCursor = database.queryFirst("ZBOOKINGINFO",
						new String[] { "z_pk" },
						"ZATTRACTION =" + parAttRecId
								+ " and ZWEBSITE is not null and ZWEBSITE not like ''  ",
						new String[0]);

				if (mCursor != null && mCursor.getCount() > 0) {
					ovrat = true;
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final String getBookingWebsite(int parAttRecId) {
		String ovrat = "";
		if (parAttRecId > 0) {
			Cursor mCursor = null;

			try {
				mCursor = database.queryFirst("ZBOOKINGINFO",
						new String[] { "ZWEBSITE" },
						"ZATTRACTION =" + parAttRecId
								+ " and ZWEBSITE is not null and ZWEBSITE not like '' ",
						new String[0]);

				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						ovrat = mCursor.getString(0);
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final int findArticleId(int parTripId, int parCategId) {
		// -1 is returned when either id is not positive, when nothing matches, or when the query
		// fails.
		int ovrat = -1;
		if (parTripId > 0 && parCategId > 0) {
			Cursor mCursor = null;

			try {
				// The self-join through ZSUBARTICLE finds the parent article, and t3 is the
				// category of that parent. The last condition keeps articles that have no parent,
				// or whose parent belongs to no city.
				String sqlStr = "SELECT  "
						+ "  t0.Z_PK   "
						+ "FROM ZARTICLE t0 "
						+ "LEFT OUTER JOIN ZSUBARTICLE t1 ON t0.ZSUPERARTICLE = t1.Z_PK  "
						+ "LEFT OUTER JOIN ZARTICLE t2 ON t1.ZPARENT = t2.Z_PK "
						+ "LEFT OUTER JOIN ZARTICLECATEGORY t3 on t3.z_pk=t2.ZARTICLECATEGORY "
						+ "WHERE ( "
						+ "t3.zidmtrip "
						+ " = "
						+ parCategId
						+ " AND  t0.ZCITY = "
						+ parTripId
						+ " AND ( "
						+ " t0.ZSUPERARTICLE IS NULL OR "
						+ "  t2.ZCITY IS NULL" + ")" + ")";

				mCursor = database.rawQueryGuarded(sqlStr);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						ovrat = mCursor.getInt(0);
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}

		}
		return ovrat;
	}



	public final void beginTransaction() {
		if (database != null) {
			database.beginTransaction();
		}
	}

	public final void commitTransaction() {
		if (database != null) {
			// commitTransaction calls database.endTransaction and endTransaction calls
			// setTransactionSuccessful, so the names are crossed. For work to be kept, call
			// endTransaction first and then commitTransaction.
			database.endTransaction();
		}
	}

	public final void endTransaction() {
		if (database != null) {
			database.setTransactionSuccessful();
		}
	}

	/**
	 * razme šablóny
	 */
	public final void deleteTemplateTrips() {
		try {
			clearValues();
			// Visits are deleted before their template trips, because the sub-select needs the
			// ztrip rows to still exist to find which visits belong to templates.
			database.delete("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
			database.delete("ztrip", "ZISTEMPLATE=1");
			// With a null where clause, every ZTRIPINFO row is deleted, not only those of template
			// trips.
			database.delete("ZTRIPINFO", null);
			// zdela. sa priznaky isUsed u vsetkych atrakcii, ktore mali v
			// predchadzajucom trippe nastavene
			values.put("ZUSEDINTRIP", 0);
			// Only attractions still marked used and no longer referenced by any remaining visit
			// are reset. This must run after the ZVISIT delete for the NOT IN check to see the
			// reduced set.
			database.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", values);
		} catch (Throwable e) {
		} finally {
			// This runs in finally, so the current trip is cleared even when one of the deletes
			// failed partway.
			TripSettings.getInstance(this).setSelectedPlace((Trip) null);
			// values is a shared field, so it is cleared both before and after use. That keeps
			// leftover keys from leaking into the next update.
			clearValues();
		}
	}

	public final boolean hasPictureFile(String parPictureFileName) {
		boolean ovrat = false;
		if (parPictureFileName != null && parPictureFileName.length() > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZPICTURE", new String[] { "zidmtrip" }, "zimagefilename like '"
						+ parPictureFileName + "'", null);
				// queryFirst's cursor is read with getInt(0) without moveToFirst, so the result
				// depends on queryFirst returning a cursor already placed on its first row. With
				// no matching picture, the read throws and the method returns false.
				if (mCursor != null) {
					int tripId = mCursor.getInt(0);
					if (tripId > 0) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean isPictureSuggested(String parPictureFileName) {
		boolean ovrat = false;
		if (parPictureFileName != null && parPictureFileName.length() > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZPICTURE", new String[] { "ZISSUGGEST" }, "zimagefilename like '"
						+ parPictureFileName + "'", null);
				if (mCursor != null) {
					// This read also relies on queryFirst leaving the cursor on its first row.
					// Only the exact value 1 counts as suggested, and null or any other number
					// gives false.
					int isSuggested = mCursor.getInt(0);
					if (isSuggested == 1)
						ovrat = true;
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean showsRating(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ZSHOW_RATING" }, "zidmtrip = '"
						+ parSubjectId + "'", null);
				if (mCursor != null) {
					// Only ZSHOW_RATING equal to 1 returns true. A missing subject or a failed
					// read falls through to false.
					int rating = mCursor.getInt(0);
					if (rating == 1) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean isEventSubject(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ztype" }, "zidmtrip = '" + parSubjectId + "'",
						null);
				String aType = "";
				if (mCursor != null) {
					// The type is compared case-insensitively, so "Event" and "EVENT" both match.
					// A null type gives false, not an exception.
					aType = mCursor.getString(0);
					if ("event".equalsIgnoreCase(aType)) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean isTourSubject(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ztype" }, "zidmtrip = '" + parSubjectId + "'",
						null);
				String aType = "";
				if (mCursor != null) {
					// Same lookup as isEventSubject, except the type must equal "tour", ignoring
					// case.
					aType = mCursor.getString(0);
					if ("tour".equalsIgnoreCase(aType)) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final boolean showsPicture(int parSubjectId) {
		boolean ovrat = false;
		if (parSubjectId > 0) {
			Cursor mCursor = null;
			try {
				mCursor = database.queryFirst("ZSUBJECT", new String[] { "ZSHOW_PICTURE" }, "zidmtrip = '" + parSubjectId
						+ "'", null);
				if (mCursor != null) {
					// Only ZSHOW_PICTURE equal to 1 returns true. Every failure path returns
					// false.
					int showPict = mCursor.getInt(0);
					if (showPict == 1) {
						ovrat = true;
					}
				}
			} catch (Throwable e) {

			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		}
		return ovrat;
	}

	public final DateMode getSortMode(int subjectId) {
		DateMode ovrat = null;
		boolean found = false;
		Cursor mCursor = null;
		try {
			String sortQuery = " left join  zsortkeymodel on zsubject.z_pk=zsortkeymodel.zsubject"+ 
			    " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey ";
			mCursor = database.queryGuarded("zsubject", sortQuery, new String[] {
							"zsortkey.zidmtrip" },
					"ZSORTKEYMODEL.ZDEFAULTKEY=1 and ZSUBJECT.zidmtrip= "
							+ subjectId, null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = DateMode
							.fromId(mCursor.getInt(0));
					found = true;
				}
			}
		} catch (Throwable e) {
			// pri chybe sa pouzije predvoleny kluc sprievodcu
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		// When the subject has no default sort key, or the query failed, the guide-wide default is
		// used instead.
		if (!found) {
			ovrat = getDefaultSortKey();
		}
		return ovrat;
	}

	private DateMode getDefaultSortKey() {
		DateMode ovrat = null;
		boolean found = false;
		Cursor mCursor = null;
		try {
			String sortQuery = " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "; 
			mCursor = database.queryGuarded("ZSORTKEYMODEL",sortQuery, new String[] {"zsortkey.zidmtrip" }
					,"ZSORTKEYMODEL.ZDEFAULTKEY=1 and ZSORTKEYMODEL.zguide=1 ",
					null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = DateMode
							.fromId(mCursor.getInt(0));
					found = true;
				}
			}
		} catch (Throwable e) {

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		if (!found) {
			// This is the last fallback when no guide default row exists. It is assumed that
			// fromId(1) is always a valid mode.
			ovrat = DateMode.fromId(1);
		}
		return ovrat;
	}

	public final String getSortKeyName(int parCatId) {
		String ovrat = null;
		boolean found = false;
		Cursor mCursor = null;
		try {
			String translationJoinWhere = " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk and ztranslation.zlanguage='"
					+ language + "'";
			mCursor = database.queryGuarded("zsortkey", translationJoinWhere, new String[] {
							TripQueryColumns
									.coalesceTranslation(
											"ztranslation.zname",
											"zsortkey.zname") },
					" zsortkey.zidmtrip= " + parCatId, null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = mCursor.getString(0);
					found = true;
				}
			}
		} catch (Throwable e) {
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		// When no row exists for the current language, the method falls back to the name in the
		// default language. If that also fails, it returns an empty string, not null.
		if (!found) {
			ovrat = getDefaultSortKeyName(parCatId);
		}
		return ovrat;

	};

	private String getDefaultSortKeyName(int parCatId) {
		String ovrat = "";
		Cursor mCursor = null;
		try {
			// staci 1. recordy vratit
			String translationDefJoinWhere = " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk ";
			mCursor = database
					.queryGuarded("zsortkey", translationDefJoinWhere, new String[] {
									TripQueryColumns
											.coalesceTranslation(
													"ztranslation.zname",
													"zsortkey.zname") },
							" zsortkey.zidmtrip= "
									+ parCatId
									+ "  and ztranslation.zlanguage in "
									+ "(select zcode from zlanguage where ZDEFAULTLANGUAGE=1)",
							null, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					ovrat = mCursor.getString(0);
				}
			}
		} catch (Throwable e) {

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return ovrat;
	}

	public final Cursor getSortKeyCursor(int parSubjectId) {
		Cursor ovrat = null;
		try {
			String sql = "select zsortkey.zidmtrip,("
					+ TripQueryColumns.coalesceTranslation(
							"ztranslation.zname", "zsortkey.zname")
					+ ") as ZCATEGORY_ZNAME from ZSORTKEYMODEL "
					+ " left join  zsubject  on zsubject.z_pk=zsortkeymodel.zsubject "
					+ "left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey "
					+ "left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk "
					+ " where  ztranslation.zname not null "
					+ " and ztranslation.zname not like '' "
					+ "and  ZSUBJECT.zidmtrip=" + parSubjectId
					+ " and ztranslation.zlanguage='" + language
					+ "' order by ztranslation.zname ";
			ovrat = database.rawQueryGuarded(sql);
			// An empty result counts the same as a failure. The cursor is closed before it is
			// replaced, so no cursor is left open. The caller owns the cursor returned and must
			// close it.
			if (ovrat == null || ovrat.getCount() <= 0) {
				if (ovrat != null) { // ak ziadny rekord, zavrem kurzor
										// a vratim kategorie sprievodcu
					ovrat.close();
				}
				ovrat = getGuideCategoryCursor();
			}
		} catch (Throwable e) {
			ovrat = getGuideCategoryCursor();
		}
		return ovrat;
	}

	private Cursor getGuideCategoryCursor() {
		Cursor ovrat = null;

		try {
			String sql = "  select zsortkey.zidmtrip,("
					+ TripQueryColumns.coalesceTranslation(
							"ztranslation.zname", "zsortkey.zname")
					+ ") as ZCATEGORY_ZNAME from zsortkeymodel "
					+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey"
					+ " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk"
					+ " and ztranslation.zlanguage='" + language + "'"
					+ " where  zsortkeymodel.zguide=1 "
					+ "  ORDER BY  ZCATEGORY_ZNAME";
			ovrat = database.rawQueryGuarded(sql);
		} catch (Throwable e) {
			// pri chybe sa skusia anglicke nazvy
			ovrat = getEnglishCategoryCursor();
		}
		return ovrat;
	}

	private Cursor getEnglishCategoryCursor() {
		Cursor ovrat = null;

		try {
			String sql = "  select zsortkey.zidmtrip,("
					+ TripQueryColumns.coalesceTranslation(
							"ztranslation.zname", "zsortkey.zname")
					+ ") as ZCATEGORY_ZNAME from zsortkeymodel "
					+ " left join zsortkey on zsortkey.z_pk=zsortkeymodel.zsortkey"
					+ " left join ztranslation on ztranslation.zsortkey=zsortkey.z_pk"
					+ " and ztranslation.zlanguage='" + "en" + "'"
					+ " where  zsortkeymodel.zguide=1 "
					+ "  ORDER BY  ZCATEGORY_ZNAME";
			ovrat = database.rawQueryGuarded(sql);
		} catch (Throwable e) {
		}
		return ovrat;
	}

	public final ArrayList<String[]> getSubjectColorList() {
		ArrayList<String[]> ovrat = new ArrayList<String[]>();
		Cursor mCursor = null;
		try {
			mCursor = database.queryWithArgs("ZSUBJECT", new String[] { "zidmtrip",
					"ZA_MAINCOLOR", "ZSYMBOL" }, null, null, null);
			while (mCursor != null && mCursor.moveToNext()) {
				// This one subject id gets its colour from the app resource instead of
				// ZA_MAINCOLOR. The mask drops alpha so the format prints six hex digits, for
				// example 0xFF333333 becomes "#333333".
				if (mCursor.getInt(0) == 900002) {
					ovrat.add(new String[] {
							mCursor.getString(0),
							String.format(
									"#%06X",
									(0xFFFFFF & context
											.getResources().getColor(
													R.color.darkGreyColor))),
							mCursor.getString(2) });
				} else {
					ovrat.add(new String[] { mCursor.getString(0),
							mCursor.getString(1), mCursor.getString(2) });
				}
			}
		} catch (Throwable e) {
			// On any failure this returns null rather than a partial list, so callers must check
			// for null.
			return null;
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return ovrat;
	}

	/**
	 * vráti dostupné typy obd v aktuálnom subjekte
	 *
	 * @return ArrayList<Integer> id typov obd. zoradené podla pozície obdobia
	 */
	public final ArrayList<Integer> getPeriodTypeIds(int subjectId) {
		ArrayList<Integer> zoznamObdId = new ArrayList<Integer>();

		if (subjectId > 0) {
			Cursor kurzor = null;
			try {
				String filter = "select zperiodtype.zidmtrip from ZPERIODTYPESUBJECT left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject left join zperiodtype on zperiodtype.z_pk=ZPERIODTYPESUBJECT.zperiodtype "
						+ "where zsubject.zidmtrip=" + subjectId + " order by zperiodtype.zposition asc ";
				kurzor = database.rawQueryGuarded(filter);
				while (kurzor != null && kurzor.moveToNext()) {
					int periodTypeId = kurzor.getInt(0);
					zoznamObdId.add(Integer.valueOf(periodTypeId));
				}
			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return zoznamObdId;
	}

	public final int getPreviousPeriod(int parPeriodTypeId) {
		if (parPeriodTypeId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr =  "select zperiodtype.zidmtrip from  zperiodtype "+ 
				    " where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ parPeriodTypeId + ")-1)";
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null && kurzor.moveToNext()) {
					parPeriodTypeId = kurzor.getInt(0);
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return parPeriodTypeId;
	}

	public final int getNextPeriod(int parPeriodTypeId) {
		if (parPeriodTypeId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "select zperiodtype.zidmtrip from  zperiodtype "+ 
				    " where zperiodtype.zposition=((select zposition from zperiodtype where zidmtrip="
						+ parPeriodTypeId + ")+1)";
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null && kurzor.moveToNext()) {
					parPeriodTypeId = kurzor.getInt(0);
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return parPeriodTypeId;
	}

	/**
	 * vráti kurzor s dostupnými typmi obd v aktuálnom subjekte: _id - id obd.,
	 * nazov obd. (z prekladu)
	 *
	 * @return Cursor zoradený podla pozície obdobia
	 */
	public final Cursor getPeriodTypeCursor(int parSubjectId) {
		Cursor kurzor = null;
		if (parSubjectId > 0) {
			try {
				String sqlStr = "select zperiodtype.zidmtrip as _id,"
						+ TripQueryColumns
								.coalesceTranslation("ZTRANSLATION.zname",
										"zperiodtype.zname") +
						" from ZPERIODTYPESUBJECT "
						+ "left join zperiodtype on zperiodtype.z_pk= ZPERIODTYPESUBJECT.zperiodtype "
						+ "left join zsubject on zsubject.z_pk=ZPERIODTYPESUBJECT.zsubject "
						+ "left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPESUBJECT.ZPERIODTYPE and "
						+ "ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where zsubject.zidmtrip=" + parSubjectId
						+ " order by zperiodtype.zposition asc ";
				kurzor = database.rawQueryGuarded(sqlStr);
			} catch (Throwable e) {

			}
		}
		return kurzor;
	}

	/**
	 * vráti vsetky typy obd (sortovane podla zposition)
	 *
	 * @return Cursor so stlpcami
	 *         {zidmtrip,ZISACCOMMODATION,zposition,ZADDCELLWHENEDITING
	 *         ,ZUSEWHENNUMBERINGVISITS,zname,ZCLOSEADDAFTERSELECTION ,z_pk}
	 */
	public final Cursor getAllPeriodTypes() {
		Cursor ovrat = null;
		try {
			String sqlStr = " select zidmtrip,ZISACCOMMODATION,"
					+ "zposition,ZADDCELLWHENEDITING,ZUSEWHENNUMBERINGVISITS,zname,"
					+ "ZCLOSEADDAFTERSELECTION ,z_pk from zperiodtype "
					+ "order by zposition asc ";
			ovrat = database.rawQueryGuarded(sqlStr);
		} catch (Throwable e) {

		}
		return ovrat;
	}

	/**
	 * vráti kurzor s typmi obdobi lishiacimi sa od typu pre ukubytovanie:
	 * _id - id obd., nazov obd. (z prekladu). Je prispoobene pre listy
	 *
	 * @return Cursor zoradený podla pozície obdobia
	 */
	public final Cursor getNonAccommodationPeriodTypes() {
		Cursor ovrat = null;
		try {
			String sqlStr = "select zperiodtype.zidmtrip as _id,"
					+ TripQueryColumns
							.coalesceTranslation("ZTRANSLATION.zname",
									"zperiodtype.zname") + " from zperiodtype "
					+ "left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk  and "
					+ "ZTRANSLATION.zlanguage like '" + language + "' "
					+ "where zperiodtype.ZISACCOMMODATION!=1 "
					+ "order by zposition asc ";
			ovrat = database.rawQueryGuarded(sqlStr);

		} catch (Throwable e) {

		}
		return ovrat;
	}

	/**
	 * vráti lokalizovaný nazov periodu.
	 *
	 * @param periodTypeId
	 *            id periodu
	 * @return String lokalizovaný alebo default nazov periodu
	 */
	public final String getPeriodTypeName(int periodTypeId) {
		String ovrat = null;
		if (periodTypeId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "SELECT ZPERIODTYPE.zname,ZTRANSLATION.zname "
						+ " FROM ZPERIODTYPE "
						+ "left join ZTRANSLATION on ZTRANSLATION.ZPERIODTYPE=ZPERIODTYPE.z_pk  and "
						+ "ZTRANSLATION.zlanguage like '" + language + "' "
						+ "where ZPERIODTYPE.zidmtrip=" + periodTypeId;
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null) {
					if (kurzor.moveToFirst()) {
						// The translation is preferred, and an empty or null translation falls
						// back to the base name. The result is null when the id is not positive or
						// nothing matches.
						String tmpStr = kurzor.getString(1);
						if (StringUtils.isEmpty(tmpStr)) {
							ovrat = kurzor.getString(0);
						} else {
							ovrat = tmpStr;
						}
					}
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return ovrat;
	}

	/**
	 * indikuje či zadaný typ obdobia je ten, pre ukubytovanie.
	 *
	 * @param parPeriodId
	 *            id obdobia, ktory zist,ujem
	 * @return boolean true ak je to ten pre ukubytovanie
	 */
	public final boolean isAccommodationPeriodType(int parPeriodId) {
		boolean ovrat = false;
		if (parPeriodId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "SELECT ZISACCOMMODATION  "
						+ "FROM ZPERIODTYPE  where zidmtrip="
						+ parPeriodId;
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null) {
					if (kurzor.moveToFirst()) {
						int tmpStr = kurzor.getInt(0);
						if (tmpStr == 1) {
							ovrat = true;
						}
					}
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}

		}
		return ovrat;
	}

	/**
	 * indikuje či sa má pri zadanom type obdobia pridávanie zavrieť po výbere.
	 *
	 * @param parPeriodId
	 *            id obdobia, ktory zist,ujem
	 * @return boolean true ak je nastavený ZCLOSEADDAFTERSELECTION
	 */
	public final boolean isCloseAddAfterSelection(int parPeriodId) {
		boolean ovrat = false;
		if (parPeriodId > 0) {
			Cursor kurzor = null;
			try {
				String sqlStr = "SELECT ZCLOSEADDAFTERSELECTION  "
						+ "FROM ZPERIODTYPE  where zidmtrip="
						+ parPeriodId;
				kurzor = database.rawQueryGuarded(sqlStr);
				if (kurzor != null) {
					if (kurzor.moveToFirst()) {
						int tmpStr = kurzor.getInt(0);
						if (tmpStr == 1) {
							ovrat = true;
						}
					}
				}

			} catch (Throwable e0) {

			} finally {
				if (kurzor != null) {
					kurzor.close();
				}
			}
		}
		return ovrat;
	}

	/**
	 * vráti id typu obdobia, ktory sa vyuziva na ubytovanie. Ak taky
	 * neexistuje, funkcia vráti -1.
	 *
	 * @return int ID typu obdobia ubytovania, -1 ak chyba
	 */
	public final int getAccommodationPeriodTypeId() {
		int ovrat = -1;
		Cursor kurzor = null;
		try {
			String sqlStr = "SELECT  zidmtrip "
					+ "FROM ZPERIODTYPE  where ZISACCOMMODATION=1";

			kurzor = database.rawQueryGuarded(sqlStr);
			if (kurzor != null) {
				// Only the first row is used if several types are marked as accommodation.
				if (kurzor.moveToFirst()) {
					ovrat = kurzor.getInt(0);
				}
			}

		} catch (Throwable e) {

		} finally {
			if (kurzor != null) {
				kurzor.close();
			}
		}
		return ovrat;
	}

	public final boolean hasPeriodType(int visitId) {
		// hasPeriodType tests getTopRelatedAttractionId for the visit, not any period type lookup.
		// It is true only for a positive result.
		int obdobieId = getTopRelatedAttractionId(visitId);
		return (obdobieId > 0);
	}

	public final int countSuggestedPictures() {
		int retIntVal = 0;
		Cursor kurzor = null;
		try {
			String sql = "SELECT COUNT(*) FROM zpicture "
					+ "left join ZATTRACTION on zattraction.z_pk=zpicture.zattraction where "
					+ "(zpicture.ZALREADYSUGGESTED=0 or zpicture.ZALREADYSUGGESTED is null) and zpicture.ZISSUGGEST"
					+ "=1 and zpicture.zattraction>0  and zattraction.zidmtrip>0";
			kurzor = database.rawQueryGuarded(sql);
			if (kurzor != null && kurzor.moveToFirst()) {
				retIntVal = kurzor.getInt(0);
			}
		} catch (Throwable e) {

		} finally {
			if (kurzor != null) {
				kurzor.close();
			}
		}
		return retIntVal;
	}

    public final boolean hasMultipleStations() {
        Cursor cursor = null;
        boolean result = false;
        try {
            StringBuilder query = new StringBuilder();
            query.append("select count(Z_pk) from ZSTATIONNAME  ");

            cursor = database.rawQueryGuarded(query.toString());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // True only for two or more station names; zero, one or a failed query all
                    // give false.
                    result = (cursor.getInt(0) > 1);
                }
            }

        }
        catch (final Throwable t){

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final int getTopRelatedAttractionId(int poiIdMtrip){
        int result = -1;
        // Ids of zero or below skip the query and return -1, the same value as no match or a
        // failed query.
        if(poiIdMtrip >  0){
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder(" select zattraction.z_pk ");
                query.append(" from zattraction ");
                query.append(" left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk");
                query.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
                query.append(" left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk");
                query.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
                query.append(" where ");
                query.append(" zsubject.ztype='tour'");
                query.append(" and ztag.zidmtrip=202");
                query.append(" and ZPOIRELATION.ztopoi not null");
                // The relation must point at the given id; with several matches the highest
                // popularity rank wins.
                query.append(" and ZPOIRELATION.ztopoi ").append(" =").append(poiIdMtrip);
                query.append(" order by zattraction.zpopularityrank desc limit 1 ");
                cursor = database.rawQueryGuarded(query.toString());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                }
            }
            catch (final Throwable t) {

            }
            finally{
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }

    public final Object[] getAttractionPictureInfo(int packageIdMtrip){
        Object[] result = null;
        if(packageIdMtrip >  0){
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder(" select zattraction.z_pk, ");
                query.append("zattraction.zpicture,");
                query.append("zattraction.zidmtrip ");
                query.append(" from zattraction ");
                query.append(" left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk");
                query.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
                query.append(" left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk ");
                query.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
                query.append(" where ");
                query.append(" (zattraction.zhidden=0 or zattraction.zhidden is null) ");
                query.append(" and zattraction.zisactive=1");
                query.append(" and zattraction.zpicture not null");
                query.append(" and zattraction.zpicture not like ''");
                query.append(" and zsubject.ztype='tour'");
                query.append(" and ztag.zidmtrip=69");
                query.append(" and ZPOIRELATION.ztopoi not null");
                // The subquery limits relations to active, non-hidden attractions of the given
                // package, so hidden targets never contribute a picture.
                query.append(" and ZPOIRELATION.ztopoi ").append(" in").append(" (select zattraction.z_pk");
                query.append(" from zattraction left join zsubject on zsubject.z_pk=zattraction.zsubject");
                query.append(" where (zattraction.zhidden=0 or zattraction.zhidden is null)");
                query.append(" and zattraction.zisactive=1");
                query.append(" and zsubject.zidmtrip=").append(packageIdMtrip).append(") ");
                query.append(" order by zattraction.zpopularityrank desc limit 1 ");
                cursor = database.rawQueryGuarded(query.toString());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int attractionPk = cursor.getInt(0);
                        String picture = cursor.getString(1);
                        int attractionIdMtrip = cursor.getInt(2);
                        // The first element is true only when the primary key is positive; null is
                        // returned when no attraction qualifies, so callers must check for null
                        // before indexing.
                        result = new Object[]{(attractionPk>0),picture,attractionIdMtrip};
                    }
                }
            }
            catch (final Throwable t) {

            }
            finally{
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }



    public final String getArticleHtml(int packageIdMtrip){
        String result = null;
        if(packageIdMtrip >  0){
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("SELECT zdescription.ZTEXTHTML FROM zarticle");
                query.append(" left join zsubject on zsubject.z_pk=zarticle.zsubject");
                // The language filter is in the join, but the not-null checks in the where clause
                // then drop articles without text in that language, so the result is null rather
                // than a row of nulls.
                query.append(" left join zdescription on zdescription.zarticle=zarticle.z_pk and zdescription.zlanguage = '"+language+"'");
                query.append(" where zsubject.zidmtrip=").append(packageIdMtrip);
                // Both null and empty html are excluded, so a non-null result always has at least
                // one character.
                query.append(" and zdescription.ZTEXTHTML not null ");
                query.append(" and zdescription.ZTEXTHTML not like ''");
                cursor = database.rawQueryGuarded(query.toString());

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                }

            }
            catch (final Throwable t) {

            }
            finally{
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }




    /**
     * Always returns a map, empty when the id is not positive, nothing matches or the query fails.
     */
    public final HashMap<String,String> getSourceUrls(int packageIdMtrip){
        final HashMap<String, String> result = new HashMap<String, String>();
        if(packageIdMtrip >  0){
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("select distinct(ZSOURCETYPE.ZNAME),ZSOURCE.zurl");
                query.append(" from zsource ");
                query.append(" left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk");
                query.append(" where ZSOURCETYPE.zvisible=1 and zsource.zpoi= ").append(packageIdMtrip);
                cursor = database.rawQueryGuarded(query.toString());
                // A null cursor ends the loop at once, leaving the map empty.
                while (cursor != null ? cursor.moveToNext() : false) {
                    final String source = cursor.getString(0);
                    final String URL = cursor.getString(1);
                    // A repeated source name overwrites the earlier url, so only the last row per
                    // name is kept.
                    result.put(source, URL);
                }
                result.containsKey("mTrip");
            }
            catch (final Throwable t) {
            }
            finally{
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }




    public final String[] getArticle(int packageIdMtrip){
        String[] result = null;
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT zdescription.ZSUBJECT ,");
            query.append("zdescription.ztexthtml");
            query.append(" FROM zarticle");
            query.append(" left join zdescription on zdescription.zarticle=zarticle.z_pk");
            // The language check sits in the join condition, not the where clause, so an article
            // with no matching description still yields one row with null subject and text.
            query.append(" and zdescription.zlanguage= '"+language+"'");
              query.append(" where zarticle.zidmtrip=").append(packageIdMtrip);
            cursor = database.rawQueryGuarded(query.toString());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = new String[]{cursor.getString(0),cursor.getString(1)};
                    return result;
                }
            }

        }
        catch (final Throwable t) {

        }
        finally{
            if(cursor != null) cursor.close();
        }
        // nothing in the current language: fall back to the default language
        result = getDefaultArticleSubjectAndHtml(packageIdMtrip);
        return result;
    }




    private String[] getDefaultArticleSubjectAndHtml(int packageIdMtrip){
        String[] result = null;
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT zdescription.ZSUBJECT ,");
            query.append("zdescription.ztexthtml");
            query.append(" FROM zarticle");
            query.append(" left join zdescription on zdescription.zarticle=zarticle.z_pk ");
            // The language join does not filter rows, so the first description row is returned
            // whatever its language; null fields are returned as they are rather than falling
            // through.
            query.append(" left join ZLANGUAGE on zdescription.ZLANGUAGE=ZLANGUAGE.zcode and zlanguage.ZDEFAULTLANGUAGE=1");
            query.append(" where zarticle.zidmtrip=").append(packageIdMtrip);
            cursor = database.rawQueryGuarded(query.toString());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = new String[]{cursor.getString(0),cursor.getString(1)};
                    return result;
                }
            }

        }
        catch (final Throwable t) {

        }
        finally{
            if(cursor != null) cursor.close();
        }
        return null;
    }



    /**
     * The caller owns the returned cursor and must close it; null is returned if the query throws.
     */
    public final Cursor getUserPoiCursor(int packageIdMtrip){
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT zattraction.z_pk as _id," +
                    " zsubject.zsymbol as ZSYMBOL," +
                    " "+TripQueryColumns.translatedNameColumn() +
                    ", ZSUBJECT.ZTYPE as ZTYPE " +
                    ", ZUSER_POI_RELATIONS.ZATTRACTION_SHARE_ID as ZA_ZIDSHARE" +
                    ",zattraction.zidmtrip as ZA_ZIDMTRIP");
            query.append(" FROM ZUSER_POI_RELATIONS");
            query.append(" left join zattraction on ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION=zattraction.zidmtrip");
            query.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
            query.append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"+language+"'");
            query.append(" where ZUSER_POI_RELATIONS.ZATTRACTION_SHARE_ID").append(" = ").append(packageIdMtrip);
            // Rows come back in the user's saved position order.
            query.append(" order by ZUSER_POI_RELATIONS.zposition asc");
            cursor = database.rawQueryGuarded(query.toString());
        }
        catch (final Throwable t) {

        }
        return cursor;
    }


    public final ArrayList<PointOfInterest> getUserPoiList(int packageIdMtrip){
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();
        Cursor cursor = null;
        try {
            cursor = getRelatedTourCursor(packageIdMtrip);
            while (cursor != null ? cursor.moveToNext() : false) {
                // Column 0 of the featured projection is taken as the point id; name and picture
                // are looked up by their aliases.
                final PointOfInterest p=new PointOfInterest(cursor.getInt(0));
                p.title=cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                p.iconUrl=cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                result.add(p);
            }

        }
        catch (final Throwable t) {
        }
        finally{
            if(cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * The caller owns the returned cursor and must close it; at most four tours are returned, most
     * popular first, or null on failure.
     */
    public final Cursor getRelatedTourCursor(int poiIdMtrip){
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder(" select ");
            query.append(joinWithComma(TripQueryColumns.DISTINCT_FEATURED_PROJECTION));
            query.append(" from zattraction ");
            query.append("  left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk");
            query.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
            query.append(" left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk");
            query.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject");
            query.append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"+language+"'");
            query.append(" where ");
            query.append("  ZPOIRELATION.ztopoi ").append(" =").append(poiIdMtrip);
            query.append(" and zsubject.ztype='tour'  ");
            // Attractions carrying tag 69 or 202 are excluded here, so the picture and top-related
            // lookups and this list never return the same attraction.
            query.append(" and zattraction.z_pk not in(select zattraction.z_pk from zattraction ");
            query.append(" left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk ");
            query.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
            query.append(" where ");
            query.append(" ztag.zidmtrip in (69,202) ");
            // Grouping by primary key collapses the duplicate rows that the tag and relation left
            // joins produce, so each attraction appears at most once among the four returned.
            query.append(" ) group by zattraction.z_pk ");
            query.append(" order by zattraction.zpopularityrank desc limit 4");

            cursor = database.rawQueryGuarded(query.toString());
        }
        catch (final Throwable t) {

        }
        return cursor;
    }



    /**
     * The caller owns the returned cursor and must close it; null on failure.
     */
    public final Cursor getRelatedCouponCursor(int packageIdMtrip){
        Cursor cursor = null;
        try {
            Date today = Calendar.getInstance().getTime();
            // Truncating to the start of the day keeps a coupon that ends later today from being
            // dropped before the day is over.
            Date tz = AppUtils.truncateDateToDay(today);
            long time=AppUtils.elapsedSeconds(tz.getTime());
            StringBuilder joins = new StringBuilder();
            joins.append("left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk ");
            joins.append("left join ztag on zmodeltag.ztag=ztag.z_pk ");
            joins.append("left join ZPOIRELATION on ZPOIRELATION.zfrompoi=zattraction.z_pk "); //relation
            joins.append("left join zsubject on zsubject.z_pk=zattraction.zsubject ");
            joins.append("  " +
                    "left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "+
                    " "+this.categoryTranslationJoin()+" "
            );
            joins.append(this.buildCityJoin());
            // The city table is only joined in city-area mode, so projection columns taken from it
            // are only valid when this flag is set.
            if (cityAreaMode) {
                joins.append(" left   join ZCITY  on zattraction.zcity=zcity.z_pk ");
            }
            joins.append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ");
            joins.append(" left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ");
            joins.append("left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"+language+"' ");
            joins.append("left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");
            joins.append("left join zsubjecttranslation on zsubjecttranslation.zsubject = zsubject.z_pk and zsubjecttranslation.zlanguage like '" + language + "' ");
                    StringBuilder query = new StringBuilder(" select ");
            query.append(joinWithComma(TripQueryColumns.ATTRACTION_SUBJECT_PROJECTION));
            query.append(" from ").append("zattraction").append(" ")
            .append(joins.toString());
            query.append(" where ");
            query.append("  ZPOIRELATION.ztopoi ").append(" =").append(packageIdMtrip);
            // A coupon stays visible through the whole of today: the cutoff is today's midnight in
            // elapsed seconds, and rows with no end date never expire.
            query.append(" and zsubject.ztype='coupon' and (ZOPERATIONHOURS.zendDate >=").append(time).append("  or ZOPERATIONHOURS.zendDate is null)  " );
            query.append(" and zattraction.z_pk not in(select zattraction.z_pk from zattraction ");
            query.append(" left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk ");
            query.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
            query.append(" where ");
            query.append(" ztag.zidmtrip in (69,202) ");
            // Grouping collapses duplicates from the tag, relation, visit and operation-hours
            // joins; an attraction with several hours rows still counts once toward the limit of
            // four.
            query.append(" ) group by zattraction.z_pk ");
            query.append(" order by zattraction.zpopularityrank desc limit 4");
            cursor = database.rawQueryGuarded(query.toString());
        }
        catch (final Throwable t) {

        }
        return cursor;
    }




    /**
     * The caller owns the returned cursor and must close it; null on failure.
     */
    public final Cursor getRelatedPoiCursor(int packageIdMtrip){
        Cursor cursor =  null;
        try {
            StringBuilder joins = new StringBuilder();
            joins.append("left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk ");
            joins.append("left join ztag on zmodeltag.ztag=ztag.z_pk ");
            // The relation is joined on the given id rather than on the attraction row, so every
            // attraction pairs with each relation leaving that id; the where clause then keeps
            // only attractions that are targets of those relations.
            joins.append("left join ZPOIRELATION on ZPOIRELATION.zfrompoi=").append(packageIdMtrip).append(" "); //relation
            joins.append("left join zsubject on zsubject.z_pk=zattraction.zsubject ");
            joins.append("  " +
                    "left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY "+
                    " "+this.categoryTranslationJoin()+" "
            );
            joins.append(this.buildCityJoin());
            if (cityAreaMode) {
                joins.append(" left   join ZCITY  on zattraction.zcity=zcity.z_pk ");
            }
            joins.append(" left join zpoivisit on zpoivisit.zattraction=zattraction.z_pk ");
            joins.append(" left join ZOPERATIONHOURS on ZOPERATIONHOURS.zattraction=zattraction.z_pk ");
            joins.append("left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ZTRANSLATION.zlanguage like '"+language+"' ");
            joins.append("left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME ");
            StringBuilder query = new StringBuilder(" select ");
            query.append(joinWithComma(TripQueryColumns.DISTINCT_FEATURED_PROJECTION));
            query.append(" from ");
            query.append("zattraction ");
            query.append(joins.toString());
            query.append(" where ");
            // Matching the relation target to the outer attraction is what limits results to
            // points related to the given id; without it every attraction paired with any relation
            // would pass.
            query.append("ZPOIRELATION.ztopoi ").append(" =zattraction.z_pk ");
            query.append(" and zattraction.z_pk not in(select zattraction.z_pk from zattraction ");
            query.append(" left join zmodeltag on zmodeltag.zpoi=zattraction.z_pk ");
            query.append(" left join ztag on zmodeltag.ztag=ztag.z_pk");
            query.append(" where ");
            query.append(" ztag.zidmtrip in (69,202) ");
            query.append(" ) group by zattraction.z_pk ");
            query.append(" order by zattraction.zpopularityrank desc limit 4");

            cursor = database.rawQueryGuarded(query.toString());
        }
        catch (final Throwable t) {
        }
        return cursor;
    }



    /**
     * Joins entries with commas and no spaces, for example a, b, c gives "a,b,c"; one entry gives
     * it unchanged and an empty array gives "".
     */
    private static String joinWithComma(
            String[] list
    ) {
        String r = "";
        try {
            final StringBuffer result = new StringBuffer();
            int len = list.length;
            for (int j = 0; j < len; j++) {
                result.append(list[j]);
                if (j != len - 1) {
                    result.append(",");
                }
            }
            r = result.toString();
        }
        catch (final Exception e) {
        }
        return r;
    }



    /**
     * Only the first matching attraction's type is checked, case-insensitively; no match or a null
     * type gives false.
     */
    public final boolean isCoupon(int idMtrip){
        boolean result = false;
        Cursor cursor = null;
        try {

            StringBuilder query = new StringBuilder();
            query.append("SELECT zsubject.ztype" +
                    " FROM zattraction ");
            query.append(" left join zsubject on zsubject.z_pk=zattraction.zsubject ");
            query.append(" where zattraction.zidmtrip=").append(idMtrip);
            cursor = database.rawQueryGuarded(query.toString());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String type = cursor.getString(0);
                    result = "coupon".equalsIgnoreCase(type);
                }
            }

        }
        catch (final Throwable t) {

        }
        finally{
            if(cursor != null) cursor.close();
        }

        return result;
    }



    public final int countAttractionsWithPicture(){
        // Two is returned when the query fails or yields no row, so callers cannot tell a failure
        // from a real count of two.
        int result =  2;

        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("select count(Z_pk) from zattraction ");
            // Empty picture strings are still counted; only null pictures are left out.
            query.append(" where zpicture is not null ");

            cursor = database.rawQueryGuarded(query.toString());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);

                }
            }
        }
        catch (final Throwable t) {

        }
        finally{
            if(cursor != null) cursor.close();
        }

        return result;
    }


    public final String getPictureUrl(int idMtrip){
        String result =  null;
        // Unlike the other lookups, an id of zero is allowed through.
        if(idMtrip>=0){
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("select ZPICTURE.ZIDMTRIP,ZATTRACTION.ZPICTURE ");
                query.append("from ZATTRACTION ");
                query.append("left join zpicture on zattraction.zpicture=zpicture.ZIMAGEFILENAME");
                query.append(" where zattraction.zidmtrip=").append(idMtrip);

                cursor = database.rawQueryGuarded(query.toString());

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // A null picture id reads as 0 from the cursor, which then appears as that
                        // path segment in the url.
                        int pictureIdMtrip = cursor.getInt(0);
                        String pictureZpicture = cursor.getString(1);
                        // The file name is encoded before being put into the path so spaces and
                        // other reserved characters survive.
                        pictureZpicture = DataSyncer.urlEncode(pictureZpicture);
                        // urlencode
                        result="http://cdn.tripguide.example/img/"+pictureIdMtrip+"/original/"+pictureZpicture;
                    }
                }
            }
            catch (final Throwable t) {

            }
            finally{
                if(cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * The language code this DAO reads translations in.
     */
    public final String getCurrentLanguageCode() {
        return language;
    }

    /**
     * A new active trip under the next free id; saveTrip stores it.
     */
    public final Trip createTrip() {
        Trip trip = new Trip();
        trip.tripId = getNextTripId();
        trip.archived = true;
        return trip;
    }

    /**
     * The attraction's name in the given language, or null when it has no translation there.
     */
    public final String getTranslatedName(long attractionId, String languageCode) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = database.queryWithArgs("ZTRANSLATION", new String[]{"ZNAME"}, "ZATTRACTION=? and ZLANGUAGE like ?",
                    new String[]{String.valueOf(attractionId), String.valueOf(languageCode)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * A point at the first node of the street with this index in the street files, for centring
     * the map on the street; null when the files give no node.
     */
    public final PointOfInterest findPoi(int nodeIndex, Context context) {
        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context).getVoyageDataDir(this) + "/name_to_nodes_dat.PNG"));
            int nodeId;
            try {
                stream.skipBytes((nodeIndex + 1) * 4);
                nodeId = stream.readInt();
            } finally {
                stream.close();
            }
            int nodeValue = readNodeEntry(nodeId, context);
            if (nodeValue < 0) {
                return null;
            }
            // The coordinate file stores longitude first, then latitude.
            double[] coord = readNodeCoordinate(nodeValue, context);
            PointOfInterest poi = new PointOfInterest();
            poi.setLatitude(coord[1]);
            poi.setLongitude(coord[0]);
            return poi;
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * The bounding boxes of the city areas (in city-area mode) or else of the cities, in their
     * display order, for the map's area labels.
     */
    public final ArrayList<MapRegion> getMapRegions() {
        ArrayList<MapRegion> regions = new ArrayList<MapRegion>();
        Cursor cr = null;
        try {
            if (cityAreaMode) {
                cr = database.queryGuarded("zcityarea", "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcityarea.ZBOUNDINGBOX ",
                        BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcityarea>0", null, "  zcityarea.zposition asc ");
            } else {
                cr = database.queryGuarded("zcity", "left join ZBOUNDINGBOX on  ZBOUNDINGBOX.z_pk=zcity.ZBOUNDINGBOX ",
                        BoundingBoxColumns.PROJECTION, "ZBOUNDINGBOX.zcity>0", null, "  zcity.zposition asc ");
            }
            while (cr != null && cr.moveToNext()) {
                MapRegion region = findBoxByPk(cr.getInt(cr.getColumnIndex("ZBOUNDINGBOX_Z_PK")));
                if (region != null) {
                    regions.add(region);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return regions;
    }

    /**
     * Primary key of the city area with this name, or -1 when there is none.
     */
    public final int findDistrictId(String areaName) {
        int id = -1;
        Cursor cursor = null;
        try {
            cursor = database.queryWithArgs("ZCITYAREA", new String[]{"Z_PK"}, "ZNAME like ?", new String[]{String.valueOf(areaName)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
}
