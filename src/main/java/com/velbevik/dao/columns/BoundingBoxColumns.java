package com.velbevik.dao.columns;

import com.velbevik.dao.TripQueryColumns;

/**
 * Projection of a ZBOUNDINGBOX row. The first four columns are read by position (lat max, lon
 * max, lat min, lon min) and column 8 is the region's resource key; the others are read by name.
 */
public final class BoundingBoxColumns {

    /**
     * Keep this order. Positions 0 to 3 and 8 are read by index, so inserting a column before them
     * shifts what they read. Each alias joins table and column with an underscore, keeping names
     * unique beside other tables.
     */
    public static final String[] PROJECTION = new String[] {
            "ZBOUNDINGBOX.ZMAXLATITUDE as ZBOUNDINGBOX_ZMAXLATITUDE",
            "ZBOUNDINGBOX.ZMAXLONGITUDE as ZBOUNDINGBOX_ZMAXLONGITUDE",
            "ZBOUNDINGBOX.ZMINLATITUDE as ZBOUNDINGBOX_ZMINLATITUDE",
            "ZBOUNDINGBOX.ZMINLONGITUDE as ZBOUNDINGBOX_ZMINLONGITUDE",
            "ZBOUNDINGBOX.Z_PK as ZBOUNDINGBOX_Z_PK",
            "ZBOUNDINGBOX.ZCITY as ZBOUNDINGBOX_ZCITY",
            "ZBOUNDINGBOX.ZCITYAREA as ZBOUNDINGBOX_ZCITYAREA",
            "ZBOUNDINGBOX.ZISTOPTEN as ZBOUNDINGBOX_ZISTOPTEN",
            "ZBOUNDINGBOX.ZNAME as ZBOUNDINGBOX_ZNAME",
            "ZBOUNDINGBOX.ZCENTERLATITUDE as ZBOUNDINGBOX_ZCENTERLATITUDE",
            "ZBOUNDINGBOX.ZCENTERLONGITUDE as ZBOUNDINGBOX_ZCENTERLONGITUDE",
            "ZBOUNDINGBOX.ZMINZOOM as ZBOUNDINGBOX_ZMINZOOM",
            "ZBOUNDINGBOX.ZMAXZOOM as ZBOUNDINGBOX_ZMAXZOOM" };

    private BoundingBoxColumns() {
    }

    /** {@link #PROJECTION} followed by one more column. */
    public static String[] withColumn(String column) {
        // The extra column goes last, so the positions read by index stay the same.
        return TripQueryColumns.appendColumns(PROJECTION, column);
    }
}
