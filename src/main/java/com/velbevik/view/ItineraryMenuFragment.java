/*
 * Fixed menu with three entries, for loading, saving and sharing an itinerary, each with its own
 * numeric id.
 */
package com.velbevik.view;

import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.Arrays;
import java.util.List;

/**
 * item list with the load, save and share itinerary entries
 */
public class ItineraryMenuFragment extends ItemListDialog
{
	@Override
	protected final List<OsmEntry> loadItems()
	{
		final OsmEntry[] items = new OsmEntry[3];
		items[0] = new OsmEntry("Ê", getString(R.string.Load_an_itinerary), 12111111);
		items[1] = new OsmEntry("Á", getString(R.string.Save_your_itinerary), 12111112);
		items[2] = new OsmEntry("Â", getString(R.string.Share_your_itinerary), 12111113);
		// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
		// remove entries.
		return Arrays.asList(items);
	}

	@Override
	protected final int getListId()
	{
		return 90;
	}
}
