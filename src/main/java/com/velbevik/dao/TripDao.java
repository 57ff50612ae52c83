package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import com.velbevik.common.DateMode;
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

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TripDao {
    public boolean cityAreaMode = false;
    public Context context;
    protected DatabaseAccess database;
    boolean busy = false;
    boolean cityFiltered;
    protected String language;
    private HashMap<String, String> metroLineCache;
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
                        mapView.addRoutePolyline(MapOverlays.toPolyline(coords));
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
                    mapView.addRoutePolyline(MapOverlays.toPolyline(coords));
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
    public final ArrayList<ArrayList<org.a.a.a.a.b>> loadRouteNodes(int nodeIndex, Context context) {
        ArrayList<ArrayList<org.a.a.a.a.b>> routes = new ArrayList<ArrayList<org.a.a.a.a.b>>();

        try {
            DataInputStream stream = new DataInputStream(new FileInputStream(StoragePaths.getInstance(context).getVoyageDataDir(this) + "/name_to_nodes_dat.PNG"));
            try {
                int firstIndex = nodeIndex + 1;
                stream.skipBytes(firstIndex * 4);
                int nodeId = stream.readInt();
                ArrayList<org.a.a.a.a.b> current = new ArrayList<org.a.a.a.a.b>();

                while (true) {
                    int nodeValue = readNodeEntry(nodeId, context);
                    if (nodeValue == -1) {
                        break;
                    }
                    if (nodeValue == -2) {
                        routes.add(current);
                        current = new ArrayList<org.a.a.a.a.b>();
                    } else {
                        double[] coord = readNodeCoordinate(nodeValue, context);
                        current.add(new org.a.a.a.a.b(coord[0], coord[1]));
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
    public final ArrayList<String> getCitySkus2() {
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
    public final boolean hasAttractions(String keyword, int subjectId, DateMode dateMode, String section) {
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
            where.append(cityFilterClause(subjectId == 900001, false));
            where.append(" and zsubject.ztype not like 'free_text' and ");
            where.append(!StringUtils.isEmpty(keyword) ? this.buildNameFilter(keyword) : " ");
            where.append(buildCategoryFilter(categories));
            where.append("  and zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and ");
            where.append("( (ZOPERATIONHOURS.zrangetype like 'all_year' and ZOPERATIONHOURS.zstate not like 'close') " + "or ((ZOPERATIONHOURS.zstartDate <= ").append(eDate).append(" and ZOPERATIONHOURS.zendDate >=").append(sDate).append("))");
            where.append(" or  ZOPERATIONHOURS.z_pk is null or (ZOPERATIONHOURS.zondate between ").append(sDate).append(" and ").append(eDate).append(")) ");
            // The distance order is formatted only when a location exists, since withDistance adds
            // the distance column only then.
            if (dateMode == DateMode.DISTANCE && location != null) {
                where.append(String.format(dateMode.sqlOrder, ""));
            } else {
                where.append(dateMode.sqlOrder);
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
                where.append(String.format(dateMode.sqlOrder, ""));
            } else {
                where.append(dateMode.sqlOrder);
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
     * Filters by a rectangle around center from GeoUtils.boundingBox, so corner results can lie
     * farther away than radius.
     */
    public final Cursor queryAttractionsNear(int subjectId, org.a.a.a.a.b center, double radius) {
        Cursor cursor = null;
        try {
            StringBuilder sb = (new StringBuilder("left join zsubject on zattraction.zsubject=zsubject.z_pk ")).append(this.categoryTranslationJoin()).append(" left join zcityarea on zcityarea.z_pk=zattraction.zcityarea").append(" left join ZTRANSLATION on ZTRANSLATION.zattraction=zattraction.z_pk and ").append("ZTRANSLATION.zlanguage like '").append(this.language).append("'");
            String q = sb.toString();
            sb.setLength(0);
            MapRegion bbox = GeoUtils.boundingBox(center, radius);
            sb.append(" zattraction.ZISACTIVE=1 and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null) and zsubject.zidmtrip=").append(subjectId);
            sb.append(" AND ").append("ZATTRACTION.ZLATITUDE").append(" BETWEEN ").append(bbox.minLatitude).append(" AND ").append(bbox.maxLatitude).append(" AND ").append("zattraction.zlongitude").append(" BETWEEN ").append(bbox.minLongitude).append(" AND ").append(bbox.maxLongitude);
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
}
