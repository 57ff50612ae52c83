/*
 * Caches the title view of a more_panel_list_item row for GeneralInfoListAdapter. It also hides
 * the row's icon view once, when the holder is built.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class GeneralInfoRowHolder
{
	public final TextView titleView;
	
	// Parents reference
	final GeneralInfoListAdapter adapter;
	
	public GeneralInfoRowHolder(GeneralInfoListAdapter adapter, View row)
	{
		this.adapter = adapter;
		// Get rid of icon view
		row.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
		this.titleView = (TextView)row.findViewById(R.id.itemTitleTV);
	}
}
