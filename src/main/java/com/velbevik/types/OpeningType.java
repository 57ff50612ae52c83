package com.velbevik.types;

/**
 * Range type of an opening-hours row (ZOPERATIONHOURS.ZRANGETYPE: "all_year", "for_period",
 * "on_date"). {@code value} orders the rows: yearly rows first, then periods, then single dates.
 */
public enum OpeningType {
    ALL_YEAR(0),
    FOR_PERIOD(1),
    ON_DATE(2);

    public final int value;

    OpeningType(int value) {
        this.value = value;
    }

    /** The type of a stored range type, or null when the text names none. */
    public static OpeningType fromString(String text) {
        for (OpeningType type : values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
