package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Creates one TripDayListFragment per day of the activity's current trip and passes the page index
 * as "num".
 */
public final class TripDayPagerAdapter extends FragmentStatePagerAdapter {

	final TripActivitySwitchActivity activity;
	
	public TripDayPagerAdapter(final TripActivitySwitchActivity activity, final FragmentManager fm) {
		
		super(fm);
		this.activity = activity;
		
	}

	 /**
	  * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so the
	  * day lists reload.
	  */
	 @Override
	 public int getItemPosition(Object object) {
	        return POSITION_NONE;
	 }


	@Override
	public final int getCount() {
		return (int)activity.currentDay.getDayCount();
	}

	@Override
	public final Fragment getItem(final int index) {

		Fragment fragment = new TripDayListFragment(activity);
		Bundle args = new Bundle();
		args.putInt("num", index);
		fragment.setArguments(args);
		return fragment;
	}

}
