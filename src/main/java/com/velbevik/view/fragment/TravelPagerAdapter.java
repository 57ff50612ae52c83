package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter creating a {@link TripActivityTravelPageFragment} for each page.
 */
public final class TravelPagerAdapter extends FragmentStatePagerAdapter 
{
	final TripActivityFragmentTravel travel;

	/**
	 * Builds a pager adapter for the specified fragment manager.
	 * 	
	 * @param fm
	 */
	public TravelPagerAdapter(final TripActivityFragmentTravel travel, final FragmentManager fm) 
	{
		super(fm);
		this.travel = travel;
	}

	@Override
	public int getCount() 
	{ 
		// In map mode on a template trip (ZISTEMPLATE, read into isDirty), the stored day count is
		// used; otherwise the trip's own day count is used.
		return this.travel.isMapMode && this.travel.trip.isDirty ?
				this.travel.getDataManager().getMainTripDays() : (int)this.travel.trip.getDayCount(); 
	}

	@Override
	public int getItemPosition(final Object object) 
	{
		// Every page is rebuilt on notifyDataSetChanged, so a mode or day count change takes
		// effect right away.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Fragment getItem(final int position)
	{
		Fragment fragment = new TripActivityTravelPageFragment(travel);
		Bundle args = new Bundle();
		args.putInt("num", position);
		fragment.setArguments(args);
		return fragment;
	}
}
