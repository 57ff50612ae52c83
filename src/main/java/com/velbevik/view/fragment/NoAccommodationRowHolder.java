package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;

final class NoAccommodationRowHolder extends DayItemViewHolder
{
	final TripActivityListAdapter adapter;

	public NoAccommodationRowHolder(TripActivityListAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) 
	{
		try 
		{
			// This repeats what TripRowHolder does for the -8 row: it saves the selected tab and
			// then shows the confirmation dialog. The row's day and period become the trip's
			// current ones, where the accommodation chosen is placed.
			adapter.fragment.selectPeriod(dayNumber, dayPeriod);
			Navigator.getInstance().showConfirmationDialog(this.adapter.fragment.getChildFragmentManager());
		} 
		catch (Exception e) { }
	}
}
