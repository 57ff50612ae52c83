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

    private Date date;

    protected DatedItem() {
    }

    /** The item's date, or null when it has none. */
    public Date getDate() {
        return date;
    }

    /** The item's date, or the present time when it has none. */
    public Date getDateOrNow() {
        return date != null ? date : new Date();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The item's date in milliseconds; with none, the present time in the stored form (the editors
     * show the present time until a date is picked).
     */
    public long getTimeMillis() {
        return date != null ? date.getTime() : AppUtils.shiftTimeZone(System.currentTimeMillis(), false);
    }

    public void setTime(long millis) {
        this.date = new Date(millis);
    }

    /** Sets a picked or taken time, kept in the stored form (as getTimeMillis gives "now"). */
    public void setNormalizedTime(long millis) {
        setTime(AppUtils.shiftTimeZone(millis, false));
    }
}
