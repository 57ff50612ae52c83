package com.velbevik.enums;

/**
 * Mode of a map screen. {@code value} is what the map screens pass in the
 * "com.velbevik.map.mode" extra and keep in the map mode preference.
 */
public enum MapMode {
    /**
     * Values are kept in preferences, so renumbering changes what stored values map to. Each value
     * must stay unique, because fromValue returns the first match.
     */
    EXPLORATION(0),
    LOCATE_POI(1),
    ROUTAGE(2),
    STREETS(3),
    LOCATE_POI_TRIP_JOURNAL(4),
    LOCATE_POI_PICTURE(5),
    LOCATE_POI_PICTURE_EXPLORATION(6),
    TRIP_JOURNAL(7),
    LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME(8),
    LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE(9);

    public final int value;

    MapMode(int value) {
        this.value = value;
    }

    /** The mode of a stored value; an unknown value throws IllegalArgumentException. */
    public static MapMode fromValue(int value) {
        for (MapMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No MapMode with value " + value);
    }
}
