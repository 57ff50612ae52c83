/*
 * One row of the city and area list: OsmEntry data plus bold, which selects CityAreaAdapter's
 * typeface, and flagged and sortOrder, which EditNameFragment passes to setMainCityOrArea.
 */
package com.velbevik.view.fragment;

import com.velbevik.view.item.OsmEntry;

public final class FilterListItem extends OsmEntry
{
    boolean bold;
    boolean flagged;
    int sortOrder;

    public FilterListItem(final boolean bold, final String subtitle, final int targetId, int sortOrder, final boolean visible,
            final boolean flagged)
    {
        super("", subtitle, targetId, visible);
        this.bold = bold;
        this.flagged = flagged;
        this.sortOrder = sortOrder;
    }
}
