/*
 * Builds the SELECT column lists that the DAO queries pass to the database, as static String
 * arrays of "table.column as ALIAS" entries, plus a few helpers that build or combine such lists.
 * coalesceTranslation produces a CASE expression that prefers a translated column and falls back
 * to a default one. translatedNameColumn applies it to the attraction name, and many of the
 * constant arrays embed these expressions while the class is initialised. withLocationDistance and
 * withDistance can append a computed distance column through appendColumns, and joinColumns turns
 * an array into the comma-separated text of a SELECT clause.
 */
package com.velbevik.dao;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;

/**
 * Reusable SQL column lists and small column builders used by the DAOs.
 */
public final class TripQueryColumns {

    /**
     * Returns a SQL CASE expression that picks translatedColumn when it holds a non-empty value
     * and defaultColumn otherwise. Both arguments are inserted verbatim without quoting, so they
     * must be column names or SQL expressions. The result carries no alias; callers append " as
     * NAME" themselves.
     */
    public static final String coalesceTranslation(String translatedColumn, String defaultColumn) {
        // In SQL, `x not like ''` is true only for a non-empty string, and the IS NOT NULL test
        // handles NULL. For example, a translation of 'Museum' yields 'Museum', while NULL or ''
        // yields the default column's value. The surrounding spaces let the expression be
        // concatenated directly with " as ...".
        return " CASE WHEN " + translatedColumn + " IS NOT NULL and " + translatedColumn + "  not like '' THEN " + translatedColumn + " ELSE " + defaultColumn
                + " END ";
    }

    /**
     * Each call builds a new string. The static projections call it during class initialisation,
     * which works because it depends on no static field.
     */
    public static String translatedNameColumn() {
        // The alias ZA_ZNAME is the same one ATTRACTION_DETAIL_PROJECTION and
        // TRANSLATED_ATTRACTION_PROJECTION give the raw ZATTRACTION.ZNAME. A reader using that
        // alias therefore gets the translated or the raw name depending on which projection the
        // query used. Any query using this column must join ZTRANSLATION.
        return coalesceTranslation("ZTRANSLATION.ZNAME", "ZATTRACTION.ZNAME") + " as ZA_ZNAME";
    }

    /**
     * Adds the distance column only when a location is given; the coordinate check itself is left
     * to withDistance.
     */
    public static String[] withLocationDistance(org.pellatec.track.GeoPoint userLocation, String[] projection) {
        // With no location, the caller's array is returned as is, which may be one of the shared
        // public constants below. Callers must not write into the result.
        if (userLocation == null) {
            return projection;
        }
        // The latitude and longitude are read through the point's getters and passed on as plain
        // doubles.
        return withDistance(userLocation.getLatitude(), userLocation.getLongitude(), projection);
    }

    /**
     * Returns either the original array or a new one that is one entry longer, ending with the
     * distance expression aliased ZA_ZDISTANCE. Code reading the cursor must tolerate a missing
     * ZA_ZDISTANCE column when the coordinates were rejected.
     */
    public static String[] withDistance(double referenceLatitude, double referenceLongitude, String[] projection) {
        // When the helper reports the pair as not a valid coordinate, no distance column is added
        // and the same array instance comes back unchanged.
        if (!GeoUtils.isValidCoordinate(referenceLatitude, referenceLongitude)) {
            return projection;
        }
        // The formula is built from the reference point and appended last. Appending keeps the
        // original columns at their positions, so a leading "distinct (...)" entry stays first.
        // For example, the 16 entries of ATTRACTION_BASIC_PROJECTION become 17, with ZA_ZDISTANCE
        // at index 16.
        return appendColumns(projection,
                MtripUtils.buildDistanceFormula(referenceLatitude, referenceLongitude) + " as ZA_ZDISTANCE");
    }

    /**
     * Returns a new array holding base followed by extras, leaving both inputs unchanged. With no
     * extras the result is a plain copy of base. A null base fails at base.length.
     */
    public static String[] appendColumns(String[] base, String... extras) {
        // Worked example: a base of 3 entries and 2 extras gives a result of length 5.
        String[] result = new String[base.length + extras.length];
        // Extras go to the tail: with length 5 and 2 extras, index 5-2+0=3 takes extras[0] and
        // index 4 takes extras[1]. The two writes cover disjoint ranges, so filling the tail
        // before the head copy is safe.
        for (int i = 0; i < extras.length; i++) {
            result[result.length - extras.length + i] = extras[i];
        }
        // Copies the base entries into indices 0 to base.length-1, ahead of the extras.
        System.arraycopy(base, 0, result, 0, base.length);
        return result;
    }

    /**
     * Joins the entries with a bare comma and no spaces. For example {"a","b","c"} becomes
     * "a,b,c", a single entry comes back unchanged, and an empty array gives "". A null array
     * fails at colums.length.
     */
    public static String joinColumns(String[] colums) {
        // StringBuffer.append(String) writes a null element as the text "null", so null entries
        // end up in the SQL as that word.
        final StringBuffer buff = new StringBuffer();
        final int length = colums.length;
        for (int i = 0; i < length; i++) {
            final String col = colums[i];
            buff.append(col);
            // The comma is skipped after the last element, so the result has no trailing
            // separator.
            if (i != length - 1) {
                buff.append(",");
            }
        }
        return buff.toString();
    }

    /**
     * Raw ZDESCRIPTION columns without aliases. Callers read them by their unqualified column
     * names, and the query must select from ZDESCRIPTION.
     */
    public static final String[] DESCRIPTION_PROJECTION = new String[] { "ZDESCRIPTION.Z_PK", "ZDESCRIPTION.ZARTICLE",
            "ZDESCRIPTION.ZATTRACTION", "ZDESCRIPTION.ZLANGUAGE", "ZDESCRIPTION.ZTEXTHTML", "ZDESCRIPTION.ZSUBJECT",
            "ZDESCRIPTION.ZEXTERNALLINK" };

    /**
     * Attraction list columns. The using query must join ZTRANSLATION (for the translated name),
     * ZCATEGORYTRANSLATION, ZCITYAREA and ZSUBJECT. The category name here is the translation
     * only, with no fallback, so it is NULL when no translation row matches. The leading space in
     * the last entry is ignored by SQL.
     */
    public static final String[] ATTRACTION_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(),
            "ZATTRACTION.ZDURATION as ZA_ZDURATION", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME", "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE" };

    /**
     * Unlike ATTRACTION_PROJECTION, the category name falls back from ZCATEGORYTRANSLATION to
     * ZCATEGORY, so the query must join both tables. The attraction name is not selected at all.
     */
    public static final String[] ATTRACTION_CATEGORY_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES" };

    /**
     * Full detail of one attraction together with its visit, description and subject rows. The
     * name and category name are the raw untranslated columns, so ZA_ZNAME here is never a
     * translation. The query must join ZCATEGORY, ZCITYAREA, ZVISIT, ZSUBJECT and ZDESCRIPTION.
     */
    public static final String[] ATTRACTION_DETAIL_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZISPRIVATE as ZA_ZISPRIVATE",
            "ZATTRACTION.ZMANUALLYDELETEDFROMTRIP as ZA_ZMANUALLYDELETEDFROMTRIP",
            "ZATTRACTION.ZALREADYSUGGESTED as ZA_ZALREADYSUGGESTED", "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZNAME as ZA_ZNAME", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZSTREET as ZA_ZSTREET",
            "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZPHONE as ZA_ZPHONE", "ZATTRACTION.ZCITY as ZA_ZCITY", "ZATTRACTION.ZADDRESS as ZA_ZADDRESS",
            "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE", "ZATTRACTION.ZFAX as ZA_ZFAX", "ZATTRACTION.ZZIP as ZA_ZZIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY",
            "ZATTRACTION.ZEMAIL as ZA_ZEMAIL", "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZVISIT.ZTRIP as ZVISIT_ZTRIP", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML",
            "ZATTRACTION.ZCREATEDAT as ZA_ZCREATEDAT", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR" };

    /**
     * Unquoted SQL identifiers are case-insensitive, so ZSubject, zsubject and ZSUBJECTtranslation
     * match the tables regardless of spelling. The second entry repeats the CASE logic of
     * coalesceTranslation inline, aliased ZSUBJECT_TRANSLATION. The query must join
     * ZSUBJECTtranslation.
     */
    public static final String[] SUBJECT_PROJECTION = new String[] { "ZSubject.zidmtrip as ZIDMTRIP",
            "CASE WHEN ZSUBJECTtranslation.zname IS NOT NULL and ZSUBJECTtranslation.zname  not like '' THEN ZSUBJECTtranslation.zname ELSE zsubject.zname END as ZSUBJECT_TRANSLATION",
            "ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR", "ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR",
            "ZSubject.ZSYMBOL as ZSYMBOL", "ZSubject.ZTYPE as ZTYPE" };

    /**
     * Visit rows with their attraction's duration, position and category. The category name comes
     * only from ZCATEGORYTRANSLATION, so the query must join that table.
     */
    public static final String[] VISIT_CATEGORY_PROJECTION = new String[] { "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME" };

    /**
     * Same visit columns as VISIT_PROJECTION plus ZA_ZIDSHARE and ZA_ZIDLOCAL. The category name
     * is the raw ZCATEGORY.ZNAME.
     */
    public static final String[] VISIT_DISTANCE_PROJECTION = new String[] { "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL" };

    /**
     * Visit columns joined to ZATTRACTION and ZCATEGORY. This is the base set that
     * VISIT_DISTANCE_PROJECTION extends with two identifier columns.
     */
    public static final String[] VISIT_PROJECTION = new String[] { "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT" };

    /**
     * Trip columns. Each alias equals the bare column name, so readers use the same names as the
     * ZTRIP table.
     */
    public static final String[] TRIP_PROJECTION = new String[] { "ZTRIP.Z_PK as Z_PK", "ZTRIP.ZCURRENTDAYNUMBER as ZCURRENTDAYNUMBER",
            "ZTRIP.ZENDDATE as ZENDDATE", "ZTRIP.ZSTARTDATE as ZSTARTDATE", "ZTRIP.ZNAME as ZNAME",
            "ZTRIP.ZSHOULDPUBLISH as ZSHOULDPUBLISH", "ZTRIP.ZSHOULDSHARE as ZSHOULDSHARE",
            "ZTRIP.ZSHAREINCLUDENOTES as ZSHAREINCLUDENOTES", "ZTRIP.ZSHAREINCLUDEPICTURES as ZSHAREINCLUDEPICTURES",
            "ZTRIP.ZISMAIN as ZISMAIN", "ZTRIP.ZWEBPAGE as ZWEBPAGE", "ZTRIP.ZUPDATEDAT as ZUPDATEDAT",
            "ZTRIP.ZSHAREDAT as ZSHAREDAT", "ZTRIP.ZCREATEDAT as ZCREATEDAT", "ZTRIP.ZCURRENTPERIOD as ZCURRENTPERIOD",
            "ZTRIP.ZIDSHARE as ZIDSHARE", "ZTRIP.ZISTEMPLATE as ZISTEMPLATE", " ZTRIP.ZISACTIVE as ZISACTIVE",
            "ZTRIP.ZDURATION as ZDURATION", "ZTRIP.ZIDLOCAL as ZIDLOCAL" };

    /**
     * Only the identifier columns of an attraction: primary key as _id, plus the ZIDMTRIP,
     * ZIDSHARE and ZIDLOCAL values.
     */
    public static final String[] ATTRACTION_SHARE_PROJECTION = new String[] { " ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            " ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL" };

    /**
     * Share id and class of each deleted-object row, read only from ZDELETEDOBJECTS.
     */
    public static final String[] DELETED_OBJECTS_PROJECTION = new String[] { "ZDELETEDOBJECTS.ZOBJECTSHAREID as ZDELETEDOBJECTS_ZOBJECTSHAREID",
            "ZDELETEDOBJECTS.ZOBJECTCLASS as ZDELETEDOBJECTS_ZOBJECTCLASS" };

    /**
     * Note columns plus the owning attraction's ZIDSHARE, so the query must join ZATTRACTION to
     * ZNOTE.
     */
    public static final String[] NOTE_PROJECTION = new String[] { "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", " ZNOTE.Z_PK as ZNOTE_Z_PK",
            "ZNOTE.ZSHOULDSHARE as ZNOTE_ZSHOULDSHARE", " ZNOTE.ZLONGITUDE as ZNOTE_ZLONGITUDE",
            "ZNOTE.ZLATITUDE as ZNOTE_ZLATITUDE", "ZNOTE.ZTEXT as ZNOTE_ZTEXT", "ZNOTE.ZCREATEDAT as ZNOTE_ZCREATEDAT",
            "ZNOTE.ZUPDATEDAT as ZNOTE_ZUPDATEDAT", "ZNOTE.ZATTRACTION as ZNOTE_ZATTRACTION",
            "ZNOTE.ZIDSHARE as ZNOTE_ZIDSHARE", "ZNOTE.ZDATE as ZNOTE_ZDATE" };

    /**
     * Per-attraction visit markers from ZPOIVISIT together with the attraction identifiers. The
     * query must join ZPOIVISIT to ZATTRACTION.
     */
    public static final String[] POI_VISIT_PROJECTION = new String[] { " ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.Z_PK as _id", "ZPOIVISIT.ZCREATEDAT as ZPOIVISIT_ZCREATEDAT",
            "ZPOIVISIT.ZIDSHARE as ZPOIVISIT_ZIDSHARE", "ZPOIVISIT.Z_PK as ZPOIVISIT_Z_PK" };

    /**
     * Postcard rows. The aliases are lower-case, so readers must ask for zpicture and zcreatedat
     * by exactly those names.
     */
    public static final String[] POSTCARD_PROJECTION = new String[] { " ZPOSTCARD.Z_PK as _id", "ZPOSTCARD.ZPICTURE as zpicture",
            "ZPOSTCARD.zcreatedat as zcreatedat" };

    /**
     * Review columns plus the attraction's ZIDSHARE. Several aliases are bare names such as
     * ZCREATEDAT and ZIDSHARE, which the trip and user-rating lists also use for their own tables.
     */
    public static final String[] REVIEW_PROJECTION = new String[] { "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZREVIEW.Z_PK as ZREVIEWZ_PK",
            "ZREVIEW.ZIDMTRIP as ZREVIEW_ZIDMTRIP", "ZREVIEW.ZATTRACTION as ZATTRACTION",
            " ZREVIEW.ZCREATEDAT as ZCREATEDAT", "ZREVIEW.ZUPDATEDAT as ZUPDATEDAT", "ZREVIEW.ZLANGUAGE as ZLANGUAGE",
            "ZREVIEW.ZTEXT as ZREVIEW_ZTEXT", "ZREVIEW.ZIDSHARE as ZIDSHARE" };

    /**
     * User ratings with the rated attraction's share id. The query must join ZATTRACTION to
     * ZUSERRATING.
     */
    public static final String[] USER_RATING_PROJECTION = new String[] { "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            " ZUSERRATING.ZATTRACTION as ZATTRACTION", "ZUSERRATING.ZRATING as ZRATING", "ZUSERRATING.Z_PK as Z_PK",
            "ZUSERRATING.ZCREATEDAT as ZCREATEDAT", "ZUSERRATING.ZIDSHARE as ZIDSHARE" };

    /**
     * Attractions ordered or filtered by popularity. It needs joins to ZTRANSLATION,
     * ZCATEGORYTRANSLATION, ZCITYAREA, ZSUBJECT and ZPOIVISIT. The ZPOIVISIT columns are NULL for
     * attractions with no matching visit row when an outer join is used.
     */
    public static final String[] ATTRACTION_POPULARITY_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP", "ZSUBJECT.ZSYMBOL as ZSYMBOL" };

    /**
     * Attraction with picture, subject and visit booking details. The query must join zpicture,
     * ZVISIT, ZSUBJECT, ZCATEGORYTRANSLATION and ZTRANSLATION.
     */
    public static final String[] ATTRACTION_PICTURE_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME", "ZSUBJECT.ZTYPE as ZTYPE",
            "ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS", "ZVISIT.ZRESERVATION_CODE as ZVISIT_ZRESERVATION_CODE",
            "ZVISIT.ZTYPE_OF_ROOM as ZVISIT_ZTYPE_OF_ROOM", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP" };

    /**
     * Attraction with the subject's ZSHOW_RATING flag, which comes first in the list. Readers must
     * look columns up by alias rather than assume _id is at index 0.
     */
    public static final String[] ATTRACTION_RATING_PROJECTION = new String[] { "ZSUBJECT.ZSHOW_RATING  as ZSHOW_RATING", "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR" };

    /**
     * Attraction as placed in a trip, with visit order, period and start time. It draws on ZVISIT,
     * ZPOIVISIT, ZCITYAREA, zpicture and the translation tables.
     */
    public static final String[] ATTRACTION_VISIT_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME",
            "ZSUBJECT.ZTYPE as ZTYPE", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE" };

    /**
     * The widest attraction-in-trip list. It adds visit duration, comments, reservation and room
     * type, the description HTML and the category symbol. The category name falls back to
     * ZCATEGORY, so both ZCATEGORY and ZCATEGORYTRANSLATION must be joined along with
     * ZDESCRIPTION.
     */
    public static final String[] ATTRACTION_FULL_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME", "ZVISIT.ZVISIT_DURATION as ZVISIT_ZVISIT_DURATION",
            "ZSUBJECT.ZTYPE as ZTYPE", "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML",
            "ZCATEGORY.ZSYMBOL as ZCATEGORY_ZSYMBOL", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS", "ZVISIT.ZRESERVATION_CODE as ZVISIT_ZRESERVATION_CODE",
            "ZVISIT.ZTYPE_OF_ROOM as ZVISIT_ZTYPE_OF_ROOM" };

    /**
     * Reduced version of ATTRACTION_FULL_PROJECTION with no ZPOIVISIT or description columns. The
     * category name is the translation only, without fallback.
     */
    public static final String[] ATTRACTION_BASIC_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR" };

    /**
     * DISTINCT in the first entry applies to the whole selected row, not just the parenthesised
     * key, so it must stay first. appendColumns keeps it there. Category and city-area names fall
     * back from their translation tables to ZCATEGORY and ZCITYAREA.
     */
    public static final String[] DISTINCT_ATTRACTION_PROJECTION = new String[] { "distinct (ZATTRACTION.Z_PK) as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
            coalesceTranslation("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP" };

    /**
     * Adds the price category and booking id columns, so the query must join zpoipricecategory. An
     * attraction with several price rows can still appear more than once, because DISTINCT
     * compares whole rows, including the price.
     */
    public static final String[] DISTINCT_ATTRACTION_PRICE_PROJECTION = new String[] { "distinct (ZATTRACTION.Z_PK) as _id",
            "zpoipricecategory.zprice as ZA_ZPRICECAT", "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP" };

    /**
     * Featured-attraction list without ZPOIVISIT, city-area or picture-table columns. The query
     * needs only ZATTRACTION, ZSUBJECT and the translation tables.
     */
    public static final String[] DISTINCT_FEATURED_PROJECTION = new String[] { "distinct (ZATTRACTION.Z_PK) as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE" };

    /**
     * Holds min(zpoipricecategory.zprice), an aggregate. The using query needs a GROUP BY, such as
     * on the attraction key, to get one row per attraction; without it SQL collapses the result to
     * a single row.
     */
    public static final String[] DISTINCT_GROUPED_PROJECTION = new String[] { "distinct (ZATTRACTION.Z_PK) as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE",
            "min(zpoipricecategory.zprice) as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP" };

    /**
     * Map markers: the same columns as DISTINCT_ATTRACTION_PROJECTION without ZTYPE, the
     * picture-table id and the city-area translation. The city-area name here is the raw
     * ZCITYAREA.ZNAME.
     */
    public static final String[] DISTINCT_MAP_PROJECTION = new String[] { "distinct (ZATTRACTION.Z_PK) as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE" };

    /**
     * Detail view with contact, address, booking and visit columns. The name uses the translation
     * fallback, while the category name is the translation only. The query must join ZVISIT,
     * ZCITYAREA, ZSUBJECT, ZCATEGORYTRANSLATION and ZTRANSLATION.
     */
    public static final String[] ATTRACTION_DETAILED_PROJECTION = new String[] { "ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", translatedNameColumn(),
            "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZATTRACTION.ZSTREET as ZA_ZSTREET",
            "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", "ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME",
            "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
            "ZATTRACTION.ZISPRIVATE as ZA_ZISPRIVATE", "ZATTRACTION.ZPHONE as ZA_ZPHONE",
            "ZATTRACTION.ZADDRESS as ZA_ZADDRESS", "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE",
            "ZATTRACTION.ZFAX as ZA_ZFAX", "ZATTRACTION.ZZIP as ZA_ZZIP",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY",
            "ZATTRACTION.ZEMAIL as ZA_ZEMAIL", "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZVISIT.ZTRIP as ZVISIT_ZTRIP", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", "ZATTRACTION.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS",
            "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID", "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING", "ZATTRACTION.ZCITY as ZA_ZCITY" };

    /**
     * Returns the translated name (ZA_ZNAME_TRADUCTION, possibly NULL) and the raw name (ZA_ZNAME)
     * side by side, so the caller chooses between them in code instead of relying on the CASE
     * expression.
     */
    public static final String[] TRANSLATED_ATTRACTION_PROJECTION = new String[] { "  ZTRANSLATION.ZNAME as ZA_ZNAME_TRADUCTION",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "ZATTRACTION.Z_PK as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZNAME as ZA_ZNAME", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY", "ZATTRACTION.ZSTREET as ZA_ZSTREET",
            "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", " ZCATEGORYTRANSLATION.zname as ZCATEGORY_ZNAME",
            "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZATTRACTION.ZPHONE as ZA_ZPHONE",
            "ZATTRACTION.ZADDRESS as ZA_ZADDRESS", "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE",
            "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL",
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZATTRACTION.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS", "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID",
            "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR", "ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING", "ZSUBJECT.ZTYPE as ZTYPE",
            "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZATTRACTION.ZDURATION as ZA_ZDURATION" };

    /**
     * Journal entries read from ZJOURNALENTRY but aliased with a ZTRIPJOURNALENTRY_ prefix, which
     * readers must use. The last two entries need a join to zsubject. The leading DISTINCT again
     * applies to the whole row.
     */
    public static final String[] JOURNAL_ENTRY_PROJECTION = new String[] { "distinct(ZJOURNALENTRY.Z_PK) as _id",
            "ZJOURNALENTRY.zcreatedat as ZTRIPJOURNALENTRY_ZCREATEDAT",
            "ZJOURNALENTRY.ZTYPE as ZTRIPJOURNALENTRY_ZTYPE",
            "ZJOURNALENTRY.ZIMAGEFILENAME as ZTRIPJOURNALENTRY_ZIMAGEFILENAME",
            "ZJOURNALENTRY.ZTEXT as ZTRIPJOURNALENTRY_ZTEXT", "ZJOURNALENTRY.ZPOINAME as ZTRIPJOURNALENTRY_ZPOINAME",
            "ZJOURNALENTRY.ZPOIIDMTRIP as ZTRIPJOURNALENTRY_ZPOIIDMTRIP",
            "ZJOURNALENTRY.ZIDSHARE as ZTRIPJOURNALENTRY_ZIDSHARE",
            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK",
            "ZJOURNALENTRY.ZJOURNAL as ZTRIPJOURNALENTRY_ZJOURNAL",
            "ZJOURNALENTRY.ZLATITUDE as ZTRIPJOURNALENTRY_ZLATITUDE",
            "ZJOURNALENTRY.ZLONGITUDE as ZTRIPJOURNALENTRY_ZLONGITUDE",
            "ZJOURNALENTRY.ZSHAREDAT as ZTRIPJOURNALENTRY_ZSHAREDAT",
            "ZJOURNALENTRY.ZUPDATEDAT as ZTRIPJOURNALENTRY_ZUPDATEDAT",
            "ZJOURNALENTRY.ZPOIIDLOCAL as ZTRIPJOURNALENTRY_ZPOIIDLOCAL",
            "ZJOURNALENTRY.ZSUBJECTIDMTRIP as ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP",
            "ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZCATEGORYNAME",
            "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL",
            "ZJOURNALENTRY.ZPOIIDSHARE as ZTRIPJOURNALENTRY_ZPOIIDSHARE",
            "ZJOURNALENTRY.ZDATE as ZTRIPJOURNALENTRY_ZDATE",
            " ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZCATEGORYNAME",
            "zsubject.ZSBJSMB as ZTRIPJOURNALENTRY_ZSBJSMB", "zsubject.ZSBJMC as ZTRIPJOURNALENTRY_ZSBJMC" };

    /**
     * Attractions filtered by subject. The last entry aliases the subject name, with fallback from
     * ZSUBJECTTRANSLATION, as ZNAME. The query must join the subject, category and city-area
     * translation tables as well as ZPOIVISIT and zpicture.
     */
    public static final String[] ATTRACTION_SUBJECT_PROJECTION = new String[] { "distinct (ZATTRACTION.Z_PK) as _id",
            "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING",
            "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", translatedNameColumn(),
            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
            "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZATTRACTION.ZCATEGORY as ZA_ZCATEGORY",
            coalesceTranslation("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as ZCATEGORY_ZNAME",
            coalesceTranslation("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",
            "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
            " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",

            "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE",
            " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
            coalesceTranslation("ZSUBJECTTRANSLATION.ZNAME", "ZSUBJECT.ZNAME") + " as ZNAME" };

}
