package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

/**
 * Guide based query method
 * 
 */
public interface GuideQuery {

	/**
	 * Query guide list via database
	 * 
	 * @param guide
	 *            the guide
	 * @param inTrip
	 *            the in trip
	 * @param queryDate
	 *            the query date
	 * @param selectedDate
	 *            the selected date
	 * @param endDate
	 *            the end date
	 * @param tripDao
	 *            the trip dao
	 * @param query
	 *            the query
	 * @param maximumresults
	 *            the maximumresults
	 * @param location
	 *            the location
	 * @param radiusInMeters
	 *            the radius in meters
	 * 
	 * @return the cursor
	 */
	Cursor queryGuides(ArrayList<String> guide, int inTrip, DateMode queryDate,
			Date selectedDate, Date endDate, TripDao tripDao, String query, int maximumresults,
			Object location, int radiusInMeters);

}
