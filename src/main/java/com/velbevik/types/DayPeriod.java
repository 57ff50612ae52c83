package com.velbevik.types;

/**
 * Period of a trip day. {@code id} is the period type id of the database (ZPERIODTYPE.ZIDMTRIP,
 * kept in ZVISIT.ZPERIODTYPE); {@code startHour}/{@code endHour} bound the period for the
 * opening-hours checks. The planner deals places only to the {@code enabled} periods, at most
 * {@code maxPois} each (negative: no limit).
 */
public enum DayPeriod {
    /**
     * Only MORNING and AFTERNOON are enabled, so the planner deals places to those two; none has a
     * cap.
     */
    ALL(0, 8, 20, false, -1),
    MORNING(1, 8, 13, true, -1),
    AFTERNOON(2, 13, 20, true, -1),
    /**
     * Ids skip 3, so fromValue(3) gives null. ACCOMMODATION spans the whole day, 0 to 24.
     */
    ACCOMMODATION(4, 0, 24, false, -1);

    public final int id;
    public final int startHour;
    public final int endHour;
    public final boolean enabled;
    public final int maxPois;

    DayPeriod(int id, int startHour, int endHour, boolean enabled, int maxPois) {
        this.id = id;
        this.startHour = startHour;
        this.endHour = endHour;
        this.enabled = enabled;
        this.maxPois = maxPois;
    }

    /** The period with this id, or null for an unknown id (no period: no opening-hours limit). */
    public static DayPeriod fromValue(int id) {
        for (DayPeriod period : values()) {
            if (period.id == id) {
                return period;
            }
        }
        return null;
    }
}
