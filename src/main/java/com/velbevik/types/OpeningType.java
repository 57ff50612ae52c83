package com.velbevik.types;

/**
 * Range type of an opening-hours row (ZOPERATIONHOURS.ZRANGETYPE: "all_year", "for_period",
 * "on_date"). {@code value} orders the rows, the most specific first: single dates, then periods,
 * then yearly rows (the opening checks of PointOfInterest let the first matching row decide).
 */
public enum OpeningType {
    /**
     * Lower value sorts first: ON_DATE (0), then FOR_PERIOD (1), then ALL_YEAR (2), the reverse of
     * declaration order.
     */
    ALL_YEAR(2),
    FOR_PERIOD(1),
    ON_DATE(0);

    public final int value;

    OpeningType(int value) {
        this.value = value;
    }

    /** The type of a stored range type, or null when the text names none. */
    public static OpeningType fromString(String text) {
        for (OpeningType type : values()) {
            // Case-insensitive, so "all_year" matches ALL_YEAR; null text matches none and gives
            // null.
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }
}
