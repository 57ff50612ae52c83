/*
 * Supplies the items of a dialog list for choosing how to build an itinerary. Adding places one by
 * one is always offered; automatic filling is offered only when the trip settings report it as
 * available.
 */
package com.velbevik.view;

import com.velbevik.util.TripSettings;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.Arrays;
import java.util.List;

public class RoutingOptionsFragment extends ItemListDialog {

    public RoutingOptionsFragment() {
        super();
    }

    @Override
    protected final List<OsmEntry> loadItems() {
        final TripSettings settings = TripSettings.getInstance(getPrimaryDao());
        final List<OsmEntry> items;
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        if (settings.autoFillAvailable) {
            items = Arrays
                    .asList(new OsmEntry[] {
                            new OsmEntry("=", getString(R.string.Add_places_one_by_one_to_your_itinerary),
                                12111111),
                            new OsmEntry("[", getString(R.string.Fill_your_itinerary_of_visits_automatically),
                                12111112)});
        } else {
            items = Arrays.asList(new OsmEntry[] {new OsmEntry("=",
                    getString(R.string.Add_places_one_by_one_to_your_itinerary),
                    12111111)});
        }
        return items;
    }

    @Override
    protected final int getListId() {
        // A fixed identifier that this dialog reports to ItemListDialog.
        return 1045;
    }

}
