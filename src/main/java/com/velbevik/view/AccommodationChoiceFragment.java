/*
 * Builds the item list for an ItemListDialog subclass and, when the facebookCaError flag of
 * TripSettings is set, hosts a CityAreaSelectorFragment as a child fragment in
 * R.id.cityAreaContainer. The parent class calls onCreateView, getLayoutId, getListId and
 * loadItems. The layout returned by getLayoutId has to contain cityAreaContainer, because both
 * branches of onCreateView use that view: one fills it and the other hides it.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.item.OsmEntry;
import com.quito.guide.R;

import java.util.Arrays;
import java.util.List;

/**
 * List with an optional city area selector on top.
 */
public class AccommodationChoiceFragment extends ItemListDialog implements AreaSelectionCallback {

	/**
	 * The area selector is added only when the trip enables city areas and none is present yet, so
	 * a recreated view keeps the existing child.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (TripSettings.getInstance(getPrimaryDao()).facebookCaError) {
			FragmentManager childFragmentManager = getChildFragmentManager();
			if (childFragmentManager.findFragmentByTag("city_area_container") == null) {
				CityAreaSelectorFragment fragment = new CityAreaSelectorFragment();
				// commit() schedules the transaction rather than running it at once. The
				// "city_area_container" tag given here is what the findFragmentByTag check matches
				// the next time the view is created.
				childFragmentManager.beginTransaction().add(R.id.cityAreaContainer, fragment, "city_area_container").commit();
			}
		} else {
			// With the flag off, the container is set to GONE rather than left empty, so it takes
			// no space above the list.
			rootView.findViewById(R.id.cityAreaContainer).setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.list_view_v3_city_area;
	}
	
	@Override
	protected final int getListId() {
		// Fixed list id 1040 identifies this list to the parent class.
		return 1040;
	}
	
	@Override
	protected final List<OsmEntry> loadItems() {
		List<OsmEntry> items;
		// The subject entries of type 900000 come first only if subject items exist; the private
		// place and favorites entries are always there.
		if (getPrimaryDao().hasAccommodation()) {
			// Arrays.asList returns a fixed-size list, so a caller cannot add entries to or remove
			// entries from the list returned here. In both branches the favorites entry is built
			// with the current result of hasFavorites().
			items = Arrays.asList(new OsmEntry(true, getPrimaryDao().loadSubjectEntry(900000)),
					new OsmEntry("=", getString(R.string.Private_Place), 12111112),
					new OsmEntry("9", getString(R.string.Favorites), 
							12111113, getPrimaryDao().hasFavorites()));
		} else {
			items = Arrays.asList(new OsmEntry("=", getString(R.string.Private_Place), 12111112),
					new OsmEntry("9", getString(R.string.Favorites), 
							12111113, getPrimaryDao().hasFavorites()));
		}
		return items;
	}

	@Override
	public final boolean hasSelection() {
		// Always returns false, whatever the list holds.
		return false;
	}

	@Override
	public final void onAreaSelected() {
		
	}
}
