package com.velbevik.model;

import com.velbevik.util.AppUtils;

import java.util.Date;

/**
 * Base of the journal entries and pictures: a stored item with a date, a file and a text.
 */
public abstract class DatedItem {
    /** Row id. */
    public int id;
    /** Id the item has on the server (0: not uploaded). */
    public int serverId;
    /** Name of the item's picture file. */
    public String fileName;
    /** Full path of the item's picture file. */
    public String path;
    /** Local id of the item (names its image folder). */
    public String imageDir;
    public String text;
    /** The item is shared on the social network. */
    public boolean visible;
    /** The item's file was made on this device. */
    public boolean isLocal;
    /** The item is new and not yet stored or sent. */
    public boolean isNew;

    /** The item's time in the stored form (as the DAO writes it), or null when it has none. */
    private Long time;

    protected DatedItem() {
    }

    /** The item's date as the journal shows it (the stored time turned back), or null when it has none. */
    public Date getDate() {
        // setDate stores with false and this reads back with true, so a date set and then read
        // passes through both shifts.
        return time != null ? new Date(AppUtils.shiftTimeZone(time, true)) : null;
    }

    /** The item's date, or the present time when it has none. */
    public Date getDateOrNow() {
        // With no time, a fresh present time is given on every call.
        return time != null ? getDate() : new Date();
    }

    public void setDate(Date date) {
        // A null date clears the time; getDate then gives null and getTimeMillis gives the present
        // time.
        this.time = date != null ? AppUtils.shiftTimeZone(date.getTime(), false) : null;
    }

    /**
     * The item's time in the stored form; with none, the present time in the stored form (the
     * editors show the present time until a date is picked).
     */
    public long getTimeMillis() {
        // The default is computed per call, so two calls on an undated item can differ.
        return time != null ? time : AppUtils.shiftTimeZone(System.currentTimeMillis(), false);
    }

    /** Sets a stored time (as read from the database). */
    public void setTime(long millis) {
        // No shift is applied, so millis must already be in the stored form.
        this.time = millis;
    }

    /** Sets a picked or taken time, kept in the stored form (as getTimeMillis gives "now"). */
    public void setNormalizedTime(long millis) {
        // Shifted with false, like setDate and the default of getTimeMillis.
        setTime(AppUtils.shiftTimeZone(millis, false));
    }
}
