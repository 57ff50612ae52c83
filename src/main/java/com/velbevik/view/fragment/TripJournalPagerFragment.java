/*
 * Shows trip journal entries one date per page, using the dates loaded from the tertiary DAO. It
 * opens on the saved journal date when that date is in the list. Each time its view is created it
 * sets "is_edit_mode" to true in settings.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Date;

public final class TripJournalPagerFragment extends AbstractTripFragment {
	private ViewPager pager;
	ArrayList<Date> dates;
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View content = inflater.inflate(R.layout.guide_trip_journal_fragment, container, false);
		settings.putBoolean("is_edit_mode", true);
		this.pager = (ViewPager) content.findViewById(R.id.viewpager);
		this.dates = getTertiaryDao().getEntryDates();
		this.pager.setAdapter(new JournalPagerAdapter(this, getChildFragmentManager()));
		this.pager.setOnPageChangeListener(new JournalPageChangeListener(this));
		// The saved date must equal an entry date to the millisecond for indexOf to find it.
		final long dateTime = settings.getLong("KY_T_J_D");
		
		if (dateTime > 0) {
			final int pos = dates.indexOf(new Date(dateTime));
			// Position 0 is already the default page and -1 means the date was not found, so only
			// later pages need a jump.
			if (pos > 0) {
				this.pager.setCurrentItem(pos);
			}
		}
		return content;
	}
	
	/**
	 * Lets other code turn pages; does nothing before the view has been created.
	 */
	public final void setPage(final int pos) {
		if (pager != null) {
			pager.setCurrentItem(pos);
		}
	}
}
