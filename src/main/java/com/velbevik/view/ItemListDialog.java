/*
 * Supplies AbstractListDialog with an unstriped ItemListAdapter over the OsmEntry list from
 * loadItems(), so a pick reports the chosen entry's count field as its id.
 */
package com.velbevik.view;

import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.velbevik.view.adapter.ItemListAdapter;
import com.velbevik.view.item.OsmEntry;

import java.util.List;

public abstract class ItemListDialog extends AbstractListDialog {

	@Override
	protected BaseAdapter createAdapter() {
		return createItemAdapter();
	}

	protected ArrayAdapter<OsmEntry> createItemAdapter() {
		return new ItemListAdapter(loadItems(), false, getActivity().getApplicationContext());
	}

	protected abstract List<OsmEntry> loadItems();

}
