/*
 * Tracks which journal page a swipe is heading for and reports that page to the host activity when
 * the scroll state returns to 0.
 */
package com.velbevik.view.fragment;

import android.support.v4.view.ViewPager;

final class JournalPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final TripJournalPagerFragment fragment;
	private int previousPosition;
	private int targetPosition;
	
	JournalPageChangeListener(final TripJournalPagerFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// The target becomes the page to the right once the offset passes 0.05, else position
		// itself; e.g. position 2 at offset 0.3 targets 3, at 0.02 targets 2.
		if (position == previousPosition) {
			//forward
			if (positionOffset > 0.05) { 
				if (position + 1 != targetPosition) {
					targetPosition = position + 1;
				}
				//backward
			} else if (position != targetPosition) {
				targetPosition = position;
			}
			//forward
		} else if (positionOffset > 0.05){
			if (position + 1 != targetPosition) {
				targetPosition = position + 1;
			}
			//backward
		} else if (position != targetPosition) {
			targetPosition = position;
		}
	}

	@Override
	public final void onPageSelected(final int arg0) {
		
	}
	
	@Override
	public final void onPageScrollStateChanged(final int arg0) {
		// Only state 0, ViewPager's idle state, reaches the callback; the host activity must
		// implement JournalFragmentListener.
		final boolean idle = (arg0 != 0);
		if (!idle) {
			((JournalFragmentListener) fragment.getActivity()).onItemRemoved(targetPosition);
		}
	}
}
