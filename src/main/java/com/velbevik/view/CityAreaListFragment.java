/*
 * Shows a list dialog whose entries are loaded in the background by LoadMenuItemsTask, which
 * writes them into this fragment's items list and asks for a refresh. When the TripSettings flag
 * is on, a CityAreaSelectorFragment is embedded as a child, and each area selection starts a new
 * load. When the flag is off, the selector container is hidden.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.List;

public class CityAreaListFragment extends ItemListDialog implements AreaSelectionCallback
{
	/**
	 * Owned here but refilled by LoadMenuItemsTask.onPostExecute. loadItems returns this same
	 * instance, so the base list sees each refill.
	 */
	ArrayList<OsmEntry> items = new ArrayList<OsmEntry>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		boolean enabled = TripSettings.getInstance(getPrimaryDao()).facebookCaError;

		if (enabled == true)
		{
			FragmentManager fragmentManager = getChildFragmentManager();
			// Looking the child up by tag before adding it keeps a single selector when the view
			// is recreated and the child manager has already restored it.
			Fragment fragment = fragmentManager.findFragmentByTag("city_area_container");

			if (fragment == null)
			{
				fragment = new CityAreaSelectorFragment();
				fragmentManager.beginTransaction().add(R.id.cityAreaContainer, fragment, "city_area_container").commit();
			}
		}
		else
		{
			view.findViewById(R.id.cityAreaContainer).setVisibility(View.GONE);
		}

		// The list starts empty and is filled only when this task finishes.
		new LoadMenuItemsTask(this).execute();
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (items != null)
		{
			items.clear();
			// After destroy, loadItems returns null.
			items = null;
		}
	}

	@Override
	protected final List<OsmEntry> loadItems()
	{
		return items;
	}

	@Override
	protected final int getListId()
	{
		return 1041;
	}

	@Override
	public final boolean hasSelection()
	{
		return false;
	}

	@Override
	public final void onAreaSelected()
	{
		new LoadMenuItemsTask(this).execute();
	}

	@Override
	protected final int getLayoutId()
	{
		return R.layout.list_view_v3_city_area;
	}
}
