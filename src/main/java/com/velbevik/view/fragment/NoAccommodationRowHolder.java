package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;

import com.velbevik.Navigator;

final class NoAccommodationRowHolder extends RecyclerView.ViewHolder implements OnClickListener 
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
			// then shows the confirmation dialog.
			adapter.fragment.saveSelectedTab();
			Navigator.getInstance().showConfirmationDialog(this.adapter.fragment.getChildFragmentManager());
		} 
		catch (Exception e) { }
	}
}
