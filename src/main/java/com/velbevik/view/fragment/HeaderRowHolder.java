package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

/**
 * The header's holder.
 */
final class HeaderRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final TripActivityListAdapter adapter;

	/**
	 * The title of a section.
	 */
	public TextView titleView;

	/** Day and period of the section. */
	int dayNumber, periodType;

	public HeaderRowHolder(final TripActivityListAdapter adapter, final View view) 
	{
		super(view);
		this.adapter = adapter;
		this.titleView = (TextView)view.findViewById(R.id.separatorLL);
		view.setOnClickListener(this);
	}

	/** A tap on a period makes it the trip's current one, as a tap on its visits does, and offers what to add to it. */
	@Override
	public void onClick(final View v)
	{
		adapter.fragment.selectPeriod(dayNumber, periodType);
		Navigator.showPeriodMenu(adapter.fragment.getChildFragmentManager());
	}

	/**
	 * Updates the content of this view with the model of the passed cursor. The cursor should already be positioned.
	 * 
	 * @param cursor
	 */
	public void bindCursor(Cursor cursor) 
	{
		// The title is hidden by default and shown only for separator rows with a non-empty name,
		// because recycled holders may still show an old title.
		this.titleView.setVisibility(View.GONE);
		this.dayNumber = cursor.getInt(this.adapter.dayNumberColumn);
		this.periodType = cursor.getInt(this.adapter.periodTypeColumn);
		if (cursor.getInt(this.adapter.separatorColumn) != 0)
		{
			String title = cursor.getString(this.adapter.nameColumn);
			if (!StringUtils.isEmpty(title))
			{
				this.titleView.setVisibility(View.VISIBLE);
				this.titleView.setText(title.toUpperCase());
			}
		}
	}
}
