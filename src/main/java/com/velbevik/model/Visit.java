package com.velbevik.model;

import com.velbevik.util.AppUtils;

import java.util.Date;

/**
 * A trip journal (a ZJOURNAL row): {@code tripId} is its row id, {@code comment} its name,
 * {@code done} marks the main journal, {@code status} the user id, {@code stepIndex} the share id
 * and {@code visitDate} the time it was last shared.
 */
public class Visit {
    public int tripId;
    public String comment;
    public boolean done;
    public int status;
    public int stepIndex;
    public Date visitDate;

    private final long createdAt;

    public Visit() {
        // Stored form, taken once at construction: at 12:00 UTC in a zone two hours ahead, this
        // holds 14:00 written as UTC.
        createdAt = AppUtils.shiftTimeZone(System.currentTimeMillis(), false);
    }

    /** Creation time, stored shifted like the journal's other times. */
    public long getTimeMillis() {
        return createdAt;
    }
}
