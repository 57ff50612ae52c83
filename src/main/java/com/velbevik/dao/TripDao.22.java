package com.velbevik.dao;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TripDao {

    protected DatabaseAccess database;

    protected String language;

    public Context context;

    public boolean cityAreaMode = false;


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




    public final String[] getArticleSubjectAndHtml(int packageIdMtrip){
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


}
