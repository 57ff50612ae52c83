package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TripDao {

    protected ContentValues values = new ContentValues();
    protected DatabaseAccess database;
    public Context context;
    protected String language;
    public boolean cityAreaMode=false;
    boolean busy = false;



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
                if (idMtrip == 900000) {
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
                    String string = cursor.getString(0);
                    return string;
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

    public final List<org.mapsforge.android.maps.c.f> loadAttractionMarkers(List<org.mapsforge.android.maps.c.f> collection, RouteMapView routeMapp) {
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
                cursor = database.rawQueryGuarded("SELECT ZSUBJECT.zname,ZSUBJECTtranslation.zname , ZSUBJECT.ZA_MAINCOLOR,ZSUBJECT.ZA_ICONCOLOR,ZSUBJECT.ZSYMBOL FROM ZSUBJECT left join ZSUBJECTtranslation on ZSUBJECT.z_pk=ZSUBJECTtranslation.zsubject  and ZSUBJECTtranslation.zlanguage like '" + language + "' where zsubject.zidmtrip=" + subjectIdMtrip);
                if (cursor != null && cursor.moveToFirst()) {
                    OsmPoi entry = new OsmPoi();
                    entry.mainColor = StringUtils.parseColor(cursor.getString(2));
                    entry.iconColor = StringUtils.parseColor(cursor.getString(3));
                    entry.symbol = cursor.getString(4);
                    entry.subjectId = subjectIdMtrip;
                    // These two subject ids always get fixed titles from resources, whatever the
                    // database name.
                    if (subjectIdMtrip == 900001) {
                        entry.title=context.getString(R.string.Favorites);
                    } else if (subjectIdMtrip == 900000) {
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
                    if (subjectIdMtrip == 900001) {
                        entry.title=context.getString(R.string.Favorites);
                    } else if (subjectIdMtrip == 900000) {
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
            neighbour.latitude=cursor0.getDouble(cursor0.getColumnIndex("ZA_ZLATITUDE"));
            neighbour.longitude=cursor0.getDouble(cursor0.getColumnIndex("ZA_ZLONGITUDE"));
            neighbour.selectedIndex=day;

            // The attraction being placed is left out of its own neighbour list, so it can never
            // be paired with itself.
            if(sequence1!=idAtttraction) {
                neighbour.distance = GeoUtils.distanceMeters(visit.getLatitude(), visit.getLongitude(), neighbour.latitude, neighbour.longitude);
                neighbours.add(neighbour);
            }
        }
        if (cursor0 != null)
            cursor0.close();

        double newdistance,newdistance_0;
        int candidatePosition;
        int i2=0;
        Iterator it=neighbours.iterator();
        PointOfInterest neighbour1=null,neighbour2=null;
        // walks the neighbours pairwise, looking for the gap where the attraction adds the least detour
        while (true) {
            if (!it.hasNext()) {
                candidatePosition = position;
                break;
            }
            if(i2==0) {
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
            if(neighbour1!=null&&neighbour1.sequence==idPeriodType&& i2==0) {
                newdistance_0 = Math.min(bestDistance, neighbour1.distance);
                candidatePosition = newdistance_0 != bestDistance ? 0 : position;
            } else {
                newdistance_0 = bestDistance;
                candidatePosition = position;
            }
            if(neighbour1==null||neighbour2!=null){
                if(neighbour2!=null){
                    newdistance = GeoUtils.distanceMeters(neighbour1.latitude, neighbour1.longitude, neighbour2.latitude, neighbour2.longitude);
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
                i2++;
                continue;
            }
            // A lone trailing neighbour inside the target period allows appending after it. The
            // loop stops at the first lone neighbour that belongs to another period.
            if(neighbour1.sequence==idPeriodType) {
                bestDistance = Math.min(newdistance_0, neighbour1.distance);
                position = candidatePosition;
                i2++;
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
                String category=getCategoryKey(entry.categoryDbId);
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
}
