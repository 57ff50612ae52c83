package com.velbevik.enums;

/**
 * Sort and filter mode of the guide lists.
 * <p>
 * {@code value} is the sort key id of the guide database (ZSORTKEY.ZIDMTRIP), which the list
 * screens store as an int preference and show through the sort key's name. Key 8 is the date key,
 * which the period picker expands into the trip-dates row and the month rows. {@code key} is the
 * form read back as a string preference: the text of the id the list screens store.
 * {@code orderClause} is the "order by" text appended to the
 * selection; the distance clause takes one %s, the "ZA_ZDISTANCE desc , " prefix when the query
 * has a distance column, else "".
 */
public enum DateMode {
    /**
     * Only this clause holds %s and must go through String.format. With the prefix it reads "
     * order by ZA_ZDISTANCE desc , ZA_ZNAME collate nocase".
     */
    DISTANCE(1, " order by %sZA_ZNAME collate nocase"),
    AREA(2, " order by ZCITYAREA_ZNAME collate nocase, ZA_ZNAME collate nocase"),
    MUNICIPALITY(3, " order by ZA_ZMUNICIPALITY collate nocase, ZA_ZNAME collate nocase"),
    RATE(4, " order by ZA_ZRATING desc, ZA_ZNAME collate nocase"),
    DATES(8, " order by ZA_ZNAME collate nocase"),
    TRIP_DATES(9, " order by ZA_ZNAME collate nocase");

    public final int value;
    public final String key;
    public final String orderClause;

    DateMode(int value, String orderClause) {
        this.value = value;
        // The key is always the decimal text of value; DATES, for example, has key "8".
        this.key = String.valueOf(value);
        this.orderClause = orderClause;
    }

    /** The mode of a sort key id; an unknown id throws IllegalArgumentException. */
    public static DateMode fromId(int id) {
        for (DateMode mode : values()) {
            if (mode.value == id) {
                return mode;
            }
        }
        // Ids 5 to 7 and any id outside 1 to 9 have no mode and end here.
        throw new IllegalArgumentException("No DateMode with id " + id);
    }

    /** Same as {@link #fromId(int)}: list rows carry the sort key id. */
    public static DateMode fromValue(int value) {
        return fromId(value);
    }

    /** The mode stored under {@code key}; an unknown or null key throws IllegalArgumentException. */
    public static DateMode fromKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("No DateMode key");
        }
        // Surrounding spaces are trimmed. Non-numeric text throws NumberFormatException, a
        // subclass of IllegalArgumentException.
        return fromId(Integer.parseInt(key.trim()));
    }
}
