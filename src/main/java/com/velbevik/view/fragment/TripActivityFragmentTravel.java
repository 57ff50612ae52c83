package com.velbevik.view.fragment;

import android.support.v4.view.PagerAdapter;

import com.velbevik.dao.AlbumDao;

/**
 * The travel (voyage) form of the itinerary: one {@link TripActivityTravelPageFragment} per day,
 * listed by {@link VoyageCursorAdapter}. The day cursors are those of {@link TripActivityFragment},
 * read under the travel adapter's column names.
 */
public class TripActivityFragmentTravel extends TripActivityFragment {

	/** Day of the row (the key the travel list searches by). */
	String periodKeyColumnName = dayColumnName;
	/** 1 on the accommodation rows. */
	String checkedColumnName = flagColumnName;
	/** 1 on the header rows whose title is shown. */
	String headerVisibleColumnName = separatorColumnName;

	/** True when the pages follow the stored days of the map instead of the trip's dates. */
	boolean isMapMode;

	/**
	 * The travel pages come from TravelPagerAdapter, which gets no day count.
	 */
	@Override
	PagerAdapter createPagerAdapter() {
		return new TravelPagerAdapter(this, getChildFragmentManager());
	}

	/** Source of the pictures of the user's own activities. */
	public final AlbumDao getDefaultPicture() {
		// The same store as getImageOptions in the base class.
		return getStorageDao();
	}
}
