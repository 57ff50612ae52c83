/*
 * Adapts a list of OsmPoi into rows that pair a colored symbol label with the item's title. Rows
 * are recycled: a holder object is kept in each row's tag, so a reused row skips building a new
 * holder, and every bind rewrites all the colors and texts.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.osm.geo.OsmPoi;
import com.quito.guide.R;

import java.util.List;

/**
 * Adapter listing subjects with their colored icon.
 *
 */
public final class SubjectAdapter extends ArrayAdapter<OsmPoi> { 
	
	final SubjectListFragment fragment;
	private final int greyColor;
	
	public SubjectAdapter(final SubjectListFragment fragment, final List<OsmPoi> objects, final Context context) {
		// Rows come from the overridden getView, which inflates its own layout instead of using
		// the resource id 0 passed here.
		super(context, 0, 0, objects);
		this.fragment = fragment;
		// Resolved once from resources so each bind reuses the same color.
		greyColor = context.getResources().getColor(R.color.TGDarkGreyColor);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the POI's own id field, so an id follows its POI rather than its
		// position.
		return this.getItem(position).id;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		View rowView = convertView;
		 
		SubjectListViewHolder holder = null ;
		// Only a missing convertView triggers inflation; the holder is stored in the tag so later
		// recycling reuses it.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_view_v3_item_navigation_subject, parent, false);
			holder = new SubjectListViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (SubjectListViewHolder) rowView.getTag(); 
		}
		
		final OsmPoi poi = this.getItem(position); 

		// Symbol, colors and title are all set on every bind because a recycled row still shows
		// the previous POI's values.
		holder.iconText.setText(poi.symbol);
		holder.itemText.setText(poi.title);
		holder.iconText.setBackgroundColor(poi.mainColor);
		holder.iconText.setTextColor(poi.iconColor);
		 
		// Titles always use the fixed dark grey, whatever the POI's own colors are.
		holder.itemText.setTextColor(this.greyColor);
		
		return rowView;
	}
}
