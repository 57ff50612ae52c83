package com.velbevik.dao;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.util.AppUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.model.OsmFeature;
import com.velbevik.model.PointOfInterest;
import com.quito.guide.R;

public class TripDao {
    protected String language;

    public Context context;
    boolean busy = false;
    protected DatabaseAccess database;

    /**
     * Loads an attraction by id, including translated subject, picture and
     * review information.
     */
    public final PointOfInterest loadAttraction2(int pk) {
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
                            " (select zpicture  from ZATTRACTION where zpicture not null and Z_PK !="+pk+" LIMIT "+TripSettings.getInstance(this).getRandomOffset()+",1) as ZA_ZPICTURE_RANDOM"
                    ),
                    "zattraction.z_pk=" + pk + " limit 1 ",
                    new String[0], null);

            // Returns null when no row matches or when any step throws. The finally block still
            // closes the cursor.
            if (c != null && c.moveToFirst()) {
                PointOfInterest poi = new PointOfInterest(c.getInt(c.getColumnIndex("_id")));
                poi.priceRange = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));

                poi.idMtrip =  c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi.latitude = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                poi.longitude = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));

                poi.descriptionHtml = c.getString(c.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
                poi.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi.translatedName = c.getString(c.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                poi.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi.randomPicture = c.getString(c.getColumnIndex("ZA_ZPICTURE_RANDOM"));
                poi.pictureIdMtrip = c.getInt(c.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                // Any positive count counts as having reviews.
                poi.hasReviews = c.getInt(c.getColumnIndex("ZA_REVIEW_NUMBER")) > 0 ? true : false;
                poi.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY"));
                poi.subjectIdMtrip = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi.mainColor = StringUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi.showRating = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;

                poi.type = c.getString(c.getColumnIndex("ZTYPE"));
                poi.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
                poi.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
                poi.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));

                poi.duration = c.getLong(c.getColumnIndex("ZA_ZDURATION"));

                // Street comes before house number when the parameter check passes or the language
                // is Portuguese or Dutch. Otherwise the house number comes first. For example,
                // "Calle Sucre" and "12" give "Calle Sucre 12" here and "12 Calle Sucre" in the
                // other branch.
                if (isPatternAddressError() || "pt".equalsIgnoreCase(language) || "nl".equalsIgnoreCase(language)) {
                    // The address is set only when the street is not blank. If the street is
                    // blank, the address stays at its default even when a house number exists.
                    if (!StringUtils.isBlank(poi.street) && !StringUtils.isBlank(poi.houseNumber)) {
                        poi.address = AppUtils.orDefault(poi.street, "") + " " + AppUtils.orDefault(poi.houseNumber, "");
                    } else if (!StringUtils.isBlank(poi.street)) {
                        poi.address = AppUtils.orDefault(poi.street, "");
                    }
                } else if (!StringUtils.isBlank(poi.houseNumber) && !"0".equalsIgnoreCase(poi.houseNumber)) {
                    poi.address = AppUtils.orDefault(poi.houseNumber, "") + " " + AppUtils.orDefault(poi.street, "");
                } else if (!StringUtils.isBlank(poi.street)) {
                    poi.address = AppUtils.orDefault(poi.street, "");
                }

                poi.homepage = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));
                poi.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
                poi.numberOfRooms = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFROOMS"));
                poi.bookingId = c.getInt(c.getColumnIndex("ZA_ZBOOKINGID"));
                poi.idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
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
        p.categoryIdMtrip = getIdMtripFromTable(p.categoryId,"zcategory");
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
            // Unlike loadAttraction2, the ZTRANSLATION join here has no language condition.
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
                poi.priceRange = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
                poi.idMtrip = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi.idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                poi.latitude = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                poi.longitude = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));

                poi.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
                poi.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                poi.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
                poi.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
                poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
                poi.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
                poi.isPrivate = c.getInt(c.getColumnIndex("ZA_ZISPRIVATE")) == 1;
                poi.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
                poi.fax = c.getString(c.getColumnIndex("ZA_ZFAX"));
                poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY"));
                poi.subjectIdMtrip = c.getInt(c.getColumnIndex("ZIDMTRIP"));
                poi.mainColor = StringUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
                poi.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
                poi.showRating = c.getInt(c.getColumnIndex("ZSHOW_RATING")) == 1;
                poi.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));
                poi.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));

                poi.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));

                OsmFeature cityArea = new OsmFeature();
                cityArea.id = c.getInt(c.getColumnIndex("ZA_ZCITYAREA"));
                cityArea.name = c.getString(c.getColumnIndex("ZCITYAREA_ZNAME"));
                poi.cityArea = cityArea;
                // When busy is set, the city id comes from the attraction's own city column.
                // Otherwise it reuses the city-area id read just above.
                if(busy){
                    poi.cityId = c.getInt(c.getColumnIndex("ZA_ZCITY"));
                }else {
                    poi.cityId = cityArea.id;
                }
                poi.email = c.getString(c.getColumnIndex("ZA_ZEMAIL"));

                // Unlike loadAttraction2, this always sets an address and does not check for
                // blanks. Missing parts become empty strings, so the result can have a leading or
                // trailing space, or be a single space.
                if (isPatternAddressError() ||"pt".equalsIgnoreCase(language)||"nl".equalsIgnoreCase(language)) {
                    poi.address = AppUtils.orDefault(poi.street, "") + " " + AppUtils.orDefault(poi.houseNumber, "");
                } else {
                    poi.address = AppUtils.orDefault(poi.houseNumber, "") + " " + AppUtils.orDefault(poi.street, "");
                }
                poi.idLocal = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
                poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
                poi.homepage = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));
                poi.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
                poi.numberOfRooms = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFROOMS"));
                poi.bookingId = c.getInt(c.getColumnIndex("ZA_ZBOOKINGID"));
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
                poi.latitude = c.getDouble(1);
                poi.longitude = c.getDouble(2);

                poi.name = c.getString(4);
                poi.rating = c.getFloat(5);
                int catId = c.getInt(7);
                poi.subjectIdMtrip = resolveIdMtrip(c,catId);

                poi.mainColor = StringUtils.parseColor(c.getString(9));
                poi.symbol = c.getString(10);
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
                    idMtrip = 900000;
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
}
