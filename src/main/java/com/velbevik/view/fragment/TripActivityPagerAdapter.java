/*
 * Supplies the trip activity pager with a page count fixed at construction and a new
 * ActivityPageFragment for each position, which receives the position as its "num" argument.
 * Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the pager drop
 * and recreate all pages instead of keeping the existing fragments.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

/**
 * Trip activity pager adapter with a fixed number of pages.
 */
public final class TripActivityPagerAdapter extends FragmentStatePagerAdapter 
{
	final TripActivityFragment fragment;
	private int count = 0;
	
	public TripActivityPagerAdapter(TripActivityFragment fragment, FragmentManager fm, final int count)
	{
		super(fm);
		this.fragment = fragment;
		this.count = count;
	}
	
	@Override
	public int getCount() 
	{ 
		return this.count; 
	}

	@Override
    public int getItemPosition(Object object) 
    {
        return PagerAdapter.POSITION_NONE;
    }
	
	@Override
	public Fragment getItem(int position) 
	{
		Fragment fragment = new ActivityPageFragment(this.fragment);
		Bundle args = new Bundle();
		args.putInt("num", position);
		fragment.setArguments(args);
		return fragment;
	}
}
