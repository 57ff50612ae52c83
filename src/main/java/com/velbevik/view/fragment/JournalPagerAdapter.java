/*
 * Pages through the trip's journal dates, creating one JournalListFragment per date from the list
 * the pager fragment loaded.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class JournalPagerAdapter extends FragmentStatePagerAdapter {
	final TripJournalPagerFragment fragment;
	
	public JournalPagerAdapter(final TripJournalPagerFragment fragment, final FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		// Reads the owner's list on each call, so the pager must be notified if that list changes.
		return fragment.dates.size();
	}

	@Override
	public final Fragment getItem(int position) {
		return JournalListFragment.newInstance(fragment.dates.get(position).getTime());
	}
}
