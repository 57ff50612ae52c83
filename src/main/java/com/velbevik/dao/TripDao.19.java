package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.dao.QueryFilter;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import java.util.ArrayList;

public class TripDao {
  protected DatabaseAccess      database;
  protected ContentValues       values = new ContentValues();
  public Context                context;
  protected String            language;

  public final Cursor getTemplateTrips() {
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

  public final boolean hasMainTrip() {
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
        long l = cursor.getLong(0);
        int i = (int) (l / 86400000L % 365L);
        int i2 = (int) (l / 3600000L % 24L);
        long l2 = l % 3600000L / 60000L;
        if ((i2 > 0) || (l2 > 0L)) {
          i++;
        }
        // Returns 0 when no row matches or the query throws.
        int j = i;
        return j;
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

  public final boolean hasSharedTemplate() {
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

  public final boolean swapDays(int day1, int day2) {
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
      org.a.a.a.a.b geoPoint =null;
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
          geoPoint = new org.a.a.a.a.b(cursorPeriod.getDouble(0),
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

  public final Cursor queryAttractionsAround(String textFilter, int subjectId, QueryFilter filter,
      ArrayList<String> categoryIds, boolean sortedNear, org.a.a.a.a.b position){
    // true takes the location from an earlier period, false from a later one. Either may be null.
    org.a.a.a.a.b placeUser =findPeriodLocation(true);
    org.a.a.a.a.b placeNext =findPeriodLocation(false);
    return queryAttractionsInAreas(textFilter, subjectId, placeUser, placeNext, filter, categoryIds, null, sortedNear,
        position);
  }

  private Cursor queryAttractionsInAreas(String textFilter, int subjectId, org.a.a.a.a.b pointA, org.a.a.a.a.b pointC,
                                         QueryFilter order, ArrayList<String> categoryIds, String extraCondition, boolean sortedNear, org.a.a.a.a.b position){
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
        if (order == QueryFilter.DISTANCE) {
          String distanceOrder ="";
          if (sortedNear&&position!=null) {
            // The distance expression is put into the filter's sort-order format string. Outside
            // distance sort, or without a position, an empty string fills the slot.
            distanceOrder =MtripUtils.buildDistanceFormula(position.as,position.at
            ) + " desc ,";
          }

          sortOrder = String.format(order.sortOrder, distanceOrder) + " ";
        } else {
          sortOrder = order.sortOrder;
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

  private org.a.a.a.a.b findPeriodLocation(boolean previousDay) {
    Cursor cursor = null;
    try {
      cursor = database.queryGuarded("ztrip",
          "left join zvisit on zvisit.ztrip=ztrip.z_pk left join zperiodtype on " + "zperiodtype.zidmtrip=zvisit.zperiodtype left join zattraction on zattraction" + ".z_pk=zvisit" + ".zattraction ", new String[]{"zattraction" + ".zlatitude", "zattraction.zlongitude"}, "ztrip" + ".zismain=1 " + " and ZTRIP.ZISTEMPLATE!=1 " + "and zperiodtype" + ".zposition" + (previousDay ? "<" : ">") + "(select zperiodtype.zposition from " + "zperiodtype " + "where zperiodtype.zidmtrip= ztrip.ZCURRENTPERIOD limit 1)", new String[]{}, "zperiodtype.zposition desc limit 1");
      if ((cursor != null) && (cursor.moveToFirst())) {
        org.a.a.a.a.b result = new org.a.a.a.a.b(cursor.getDouble(0), cursor.getDouble(1));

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
    if (placePoi==null||!GeoUtils.isValidCoordinate(placePoi.latitude, placePoi.longitude)){
      return false;
    }
    Cursor cursor =null;
    try {
      // The place's own row is excluded through its dbId.
      org.a.a.a.a.b geoPoint =new org.a.a.a.a.b(placePoi.latitude, placePoi.longitude);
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


  public final Cursor queryAttractionsNearLocation(int subjectId, org.a.a.a.a.b geoPoint, int placeId) {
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
          pointOfInterest.latitude,
          pointOfInterest.longitude)) {
        return false;
      } else {
        return hasAttractionsAt(new org.a.a.a.a.b(pointOfInterest.latitude,
          pointOfInterest.longitude), pointOfInterest.dbId);
      }
    }catch (Exception e){
      return false;
    }
  }

  private boolean hasAttractionsAt(org.a.a.a.a.b position, int placeId) {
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

  public final boolean hasAttractionsNearLocation(int subjectId, org.a.a.a.a.b position) {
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

}
