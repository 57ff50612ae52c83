/*
 * Holds a sticky section header row for GuideBrowserPoiAdapter, whose bindHeaderViewHolder writes
 * the section label into titleView.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

////////////////////////////////////////////////////////////
// Header view holder
final class HeaderRowHolder extends RecyclerView.ViewHolder
{
	TextView titleView;
	
	public HeaderRowHolder(View row)
	{
		super(row);
	}
}
