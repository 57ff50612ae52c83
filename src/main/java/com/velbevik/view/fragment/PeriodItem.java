/*
 * Period row that also carries the start and end dates handed to the host on selection; database
 * rows leave both null.
 */
package com.velbevik.view.fragment;

import com.velbevik.view.item.OsmEntry;

import java.util.Date;

public final class PeriodItem extends OsmEntry {
    Date endDate;
    Date startDate;

    public PeriodItem(String name, String displayName, int period, boolean checked, Date start, Date end) {
        super(name, displayName, period, checked);
        startDate = start;
        endDate = end;
    }
}
