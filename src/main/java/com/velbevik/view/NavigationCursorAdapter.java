/*
 * Shows one text label per row, read from a fixed column of the voyages cursor; each new row view
 * gets a holder, so binding only has to set text.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

final class NavigationCursorAdapter extends ResourceCursorAdapter {
	final NavigationListFragment owner;
	private int titleColumn = 1;

	NavigationCursorAdapter(NavigationListFragment owner, Context context) {
		this(owner, null, context);
	}

	/**
	 * Starts with no cursor and flags 0, so the adapter neither requeries nor observes the cursor
	 * on its own.
	 */
	private NavigationCursorAdapter(NavigationListFragment owner, Cursor c, Context context) {
		super(context,R.layout.list_view_v3_item_navigation_no_icon,c,0);
		this.owner = owner;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater layoutInflater = ((LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE));
		final View view = layoutInflater.inflate(R.layout.list_view_v3_item_navigation_no_icon,parent,false);
		view.setTag(new NavigationItemHolder(view));
		return view;
	}

	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		final NavigationItemHolder holder = (NavigationItemHolder) view.getTag();
        // Column index 1 is read whatever the column names are, so the cursor must put the label
        // in its second column.
        holder.label.setText(cursor.getString(titleColumn));
		
	}
}
