/*
 * Builds the menu entries for CityAreaListFragment off the UI thread from the fragment's primary
 * DAO. On the UI thread it then replaces the fragment's items and refreshes the list, but only
 * while the activity is still there.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.quito.guide.R;

import java.util.ArrayList;
import java.util.List;

import org.pellatec.track.GeoPoint;

import com.velbevik.util.TripSettings;
import com.velbevik.view.item.OsmEntry;

final class LoadMenuItemsTask extends AsyncTask<Object, Void, Object>
{
	/**
	 * Strong reference, held until the task ends.
	 */
	final CityAreaListFragment fragment;

	public LoadMenuItemsTask(final CityAreaListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return loadItems();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result)
	{
		List<OsmEntry> items = (List<OsmEntry>) result;

		// On a failed load items is null, and the list is left as it is.
		if (items != null && fragment.isActivityGone() == false)
		{
			fragment.items.clear();
			fragment.items.addAll(items);
			fragment.refreshList();
		}
	}

	private List<OsmEntry> loadItems()
	{
		ArrayList<OsmEntry> entries = null;

		try
		{
			// Only the location's validity is used, to set the flag on the nearby entry.
			final GeoPoint location = fragment.getPrimaryDao().loadCurrentAccommodation();
			entries = new ArrayList<OsmEntry>();
			// The flag is true when nearby attractions exist for either argument value.
			entries.add(new OsmEntry("5", fragment.getString(R.string.on_my_way), 12111111,
							fragment.getPrimaryDao().hasNearbyAttractions(true) || fragment.getPrimaryDao().hasNearbyAttractions(false)));

			if (TripSettings.getInstance(fragment.getPrimaryDao()).showNearby)
			{
				// Added only when the showNearby setting is on.
				entries.add(new OsmEntry((location != null && location.isValid()), fragment.getPrimaryDao().loadSubjectEntry(
								900000)));
			}

			entries.add(new OsmEntry("9", fragment.getString(R.string.Favorites), 12111113,
							fragment.getPrimaryDao().hasFavorites()));

			// The DAO appends the remaining entries for the current trip's first day to this same
			// list.
			fragment.getPrimaryDao().loadSubjectEntries(fragment.getPrimaryDao().getCurrentTrip().firstDay, entries);
		}
		catch (Exception e)
		{
			// A failure partway through yields null rather than a partial list.
			entries = null;
		}

		return entries;
	}
}
