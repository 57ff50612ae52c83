/*
 * Caches the icon and title text views of a more_panel_list_item row for MorePanelListAdapter.
 * Both lookups happen once, when the holder is built.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class MorePanelRowHolder
{
	public final TextView iconView;
	public final TextView titleView;
	
	// Parents reference
	final MorePanelListAdapter adapter;
	
	public MorePanelRowHolder(MorePanelListAdapter adapter, View row)
	{
		this.adapter = adapter;
		this.iconView = (TextView)row.findViewById(R.id.itemIconIV);
		this.titleView = (TextView)row.findViewById(R.id.itemTitleTV);
	}
}
