package com.velbevik.model;

import com.velbevik.dao.TripDao;

import java.util.Date;

/**
 * A trip of the trip planner (a ZTRIP row), or a guide's suggested itinerary shown as a trip.
 * <p>
 * Field and column pairs: {@code dayNumber} ZCURRENTDAYNUMBER, {@code firstDay} ZCURRENTPERIOD
 * (current period), {@code position} ZIDSHARE (share id), {@code deleted} ZISMAIN (main trip),
 * {@code archived} ZISACTIVE, {@code isDirty} ZISTEMPLATE, {@code notifyOnStart} ZSHOULDSHARE,
 * {@code visible} ZSHAREINCLUDENOTES, {@code mapEnabled} ZSHAREINCLUDEPICTURES, {@code note}
 * ZWEBPAGE, {@code updatedAt} ZDURATION, {@code version} ZUSERID, {@code downloadedAt} ZSHAREDAT,
 * {@code lastModified} ZUPDATEDAT, {@code uuid} ZIDLOCAL, {@code title} ZNAME; the first and last
 * day are ZSTARTDATE and ZENDDATE (0 when the trip has no dates).
 */
public class Trip {
    /**
     * Every day is taken as exactly 24 hours; the rounding in getDayCount absorbs 23- or 25-hour
     * days at clock changes.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    public int tripId;
    /** The current day, from 1 (a new trip starts on its first day). */
    public int dayNumber = 1;
    public int firstDay;
    public int position;
    public String title;
    public String uuid;
    public String note;
    public int version;
    public boolean deleted;
    public boolean archived;
    public boolean isDirty;
    public boolean isPublic;
    public boolean notifyOnStart;
    public boolean visible;
    public boolean mapEnabled;
    public long creationTime;
    public long lastModified;
    public long downloadedAt;
    public long updatedAt;

    /** Set on a guide's suggested itinerary, which is no stored trip. */
    public boolean isGuide;
    public boolean isSynced;
    public int type;
    public int status;

    private long startMillis;
    private long endMillis;

    public Trip() {
    }

    /** First day of the trip, in milliseconds (0: no dates). */
    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    /** Last day of the trip, in milliseconds (0: no dates). */
    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    /** True when both the first and the last day are set. */
    public boolean hasDateRange() {
        // A value of 0 or below counts as unset, so both days must be positive.
        return startMillis > 0 && endMillis > 0;
    }

    /** Number of days from the first to the last day, both included; 1 for a trip without dates. */
    public double getDayCount() {
        if (!hasDateRange()) {
            // A trip without dates counts as one day.
            return 1;
        }
        // Rounded to whole days, plus one because both ends count: days 3 apart give 4, and a
        // 23-hour gap rounds to 1 and gives 2.
        return Math.round((double) (endMillis - startMillis) / DAY_MILLIS) + 1;
    }

    /** Date of the current day ({@code dayNumber}, 1 = first day), or null for a trip without dates. */
    public Date getDateOfDay() {
        if (!hasDateRange()) {
            return null;
        }
        // A dayNumber below 1 is taken as 1; dayNumber 3 gives the first day plus 2 days. There is
        // no upper bound.
        return new Date(startMillis + (long) (Math.max(dayNumber, 1) - 1) * DAY_MILLIS);
    }

    /** True when the trip has dates and the database holds planned places for it. */
    public boolean isAvailableIn(TripDao dao) {
        // The database is queried only when there is a DAO and the trip has dates.
        return dao != null && hasDateRange() && dao.hasNonAccommodationVisits(tripId);
    }
}
