/*
 * Picks one of several TripDao queries from the mode, the location given at construction, the unit
 * system, the radius and whether the limit value is a tour subject. It returns that query's cursor
 * unchanged. The date modes go instead through buildPoiCursor. That method reads the attractions
 * between two dates near the stored location and finds each one's first available day. It formats
 * each distance, sorts the list and copies the rows into a MatrixCursor that also carries type and
 * picture-id columns.
 */
package com.velbevik.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.provider.BaseColumns;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.comparator.ItemDateComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.pellatec.track.GeoPoint;

public final class NearbyPoiCursor implements GuideQuery {
	/**
	 * Fixed at construction; when null, the distance mode falls back to section queries and the
	 * date builder passes null on to queryAttractionsBetween.
	 */
	private Location location;

	public NearbyPoiCursor(Location location) {
		this.location = location;
	}

	/**
	 * Any exception from the chosen query is caught, leaving cursor null.
	 */
	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
            // In DISTANCE mode without a location, the metric check only picks the sort mode:
            // metric keeps the caller's mode, otherwise MtripUtils.getDefaultSortMode() is used.
            // With a location, queryPoisForSubject gets a GeoPoint built from it. For example,
            // DATES with to == null skips the date builder and reaches the radius test: radius 500
            // gives queryPoisByTag, while radius 0 lets isTourSubject(limit) choose between
            // queryPoisWithMinPrice and queryPoiSections.
            cursor = (mode == DateMode.DISTANCE)
                    ? ((location == null && StringUtils.isMetric(dao.context)) ? dao.queryPoiSections(lang, limit, mode, categoryIds, null)
                            : (location == null ? dao.queryPoiSections(lang, limit, MtripUtils.getDefaultSortMode(), categoryIds, null)
                                    : dao.queryPoisForSubject(limit, mode, categoryIds, new GeoPoint(location), lang)))
                    : (mode == DateMode.TRIP_DATES || (mode == DateMode.DATES && from != null && to != null))
                            ? buildPoiCursor(categoryIds, limit, mode, from, to, dao, lang)
                            : (radius > 0) ? dao.queryPoisByTag(lang, limit, radius)
                                    : ((dao.isTourSubject(limit)) ? dao.queryPoisWithMinPrice(lang, limit, mode, categoryIds)
                                            : dao.queryPoiSections(lang, limit, mode, categoryIds, null));
 
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * The caller's limit arrives here under the name idmtrip and is handed to
	 * queryAttractionsBetween in the position the other classes use for limit. With a null from or
	 * to, no query runs and the empty MatrixCursor is returned.
	 */
	private Cursor buildPoiCursor(ArrayList<String> categoryIds, int idmtrip, DateMode mode, Date from, Date to, TripDao dao, String lang) {
		String[] columns = { BaseColumns._ID,
	        "ZA_ZNAME",
	        "ZA_ZRATING",
	        "ZA_ZPICTURE",
	        "ZA_ZPRICERANGE",
	        "ZCATEGORY_ZNAME",
	        "ZA_ZDISTANCE",
	        "ZA_ZUSEDINTRIP",
	        "ZIDMTRIP",
	        "ZA_ZIDMTRIP",
	        "ZA_ZFAVORITE",
	        "ZPOIVISIT_ZVISITED",
	        "ZPOIVISIT_ZTRIP",
	        "ZCITYAREA_ZNAME",
	        "ZA_ZMUNICIPALITY",
	        "ZA_ZFEATURED",
	        "ZSYMBOL",
	        "ZSHOW_PICTURE",
	        "ZTYPE",
	        "ZA_ZPICTURE_IDMTRIP" };
	
		MatrixCursor cursor = new MatrixCursor(columns);
		
		ArrayList<PointOfInterest> pois = new ArrayList<PointOfInterest>();
		if (from != null && to != null) {
			Cursor poiCursor = null;
			
			try {
                poiCursor = dao.queryAttractionsBetween(lang, idmtrip, mode, categoryIds, from, to, location);
                
	            // The unit choice for formatting distances is read once, before the loop, from
	            // AppPreferences.
	            boolean metricUnits = AppPreferences.usesMetricUnits(dao.context);
	            String photo;
	            int priceRangeIndex, photoIndex, priceRange;
	            Calendar cal = Calendar.getInstance();
	            double days = AppUtils.daysBetweenExact(from.getTime(), to.getTime());
	            
				while (poiCursor != null && poiCursor.moveToNext()) {
                    int id = poiCursor.getInt(poiCursor.getColumnIndex(BaseColumns._ID));
					// A missing picture or price-range column gives index -1, which yields a null
					// photo and price range 0; every other column is read without that guard.
					photoIndex = poiCursor.getColumnIndex("ZA_ZPICTURE");
                    photo = (photoIndex >= 0) ? poiCursor.getString(photoIndex) : null;
					priceRangeIndex = poiCursor.getColumnIndex("ZA_ZPRICERANGE");
                    priceRange = (priceRangeIndex >= 0) ? poiCursor.getInt(priceRangeIndex) : 0;
					PointOfInterest poi = new PointOfInterest(id);
					poi.title = poiCursor.getString(poiCursor.getColumnIndex("ZA_ZNAME"));
					poi.rating = poiCursor.getFloat(poiCursor.getColumnIndex("ZA_ZRATING"));
					poi.imageUrl = photo;
					poi.priceRange = priceRange;
					poi.categoryName = poiCursor.getString(poiCursor.getColumnIndex("ZCATEGORY_ZNAME"));
					poi.cityArea = poiCursor.getString(poiCursor.getColumnIndex("ZCITYAREA_ZNAME"));
					poi.tripFk = poiCursor.getInt(poiCursor.getColumnIndex("ZIDMTRIP"));
					poi.symbol = poiCursor.getString(poiCursor.getColumnIndex("ZSYMBOL"));
					poi.municipality = poiCursor.getString(poiCursor.getColumnIndex("ZA_ZMUNICIPALITY"));
					poi.poiId = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZIDMTRIP"));
					poi.usedInTrip = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
					poi.favorite = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
					poi.visited = poiCursor.getInt(poiCursor.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1;
					poi.visitTrip = poiCursor.getInt(poiCursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
					// Beyond the columns the other date builders read, this one also reads
					// municipality, ZTYPE and ZA_ZPICTURE_IDMTRIP.
					poi.typeName = poiCursor.getString(poiCursor.getColumnIndex("ZTYPE"));
					poi.showphoto = poiCursor.getInt(poiCursor.getColumnIndex("ZSHOW_PICTURE")) == 1;
					poi.pictureIdMtrip = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
					poi.reviewed = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZFEATURED")) == 1;
					
					// The raw distance is converted with GeoUtils.angleToMeters before
					// updateDistance; when the column is absent, -1 is passed instead.
					int distanceColumn = poiCursor.getColumnIndex("ZA_ZDISTANCE");
	                poi.updateDistance(dao.context, (distanceColumn != -1) ? GeoUtils.angleToMeters(poiCursor.getDouble(distanceColumn))
	                              : -1, metricUnits);
	                		
					// The reset is needed because the previous row may have advanced the calendar;
					// with days = 2.5 the days from, from + 1 and from + 2 are tested, and the
					// first available one becomes lastModified.
					cal.setTime(from);
					for (int i = 0; i < days; i++) 
					{
						Date nextDay = cal.getTime();
						if (poi.isAvailableOn(nextDay, dao)) 
						{
							poi.lastModified = nextDay;
							break;
						} 
				        else 
				        {
							cal.add(Calendar.DAY_OF_MONTH, 1);
						}
					}

					pois.add(poi);
				}

				// Rows are added only after the read loop and sort finish, so an exception while
				// reading leaves the returned cursor empty rather than null.
				Collections.sort(pois, new ItemDateComparator());

				for (PointOfInterest poi : pois) {
					// The ZA_ZDISTANCE position holds poi.distanceText, not the numeric distance,
					// and the array must match the twenty columns in order.
					cursor.addRow(new Object[] { poi.dbId, poi.title, poi.rating,
						poi.imageUrl, poi.priceRange, poi.categoryName, poi.distanceText,
						poi.usedInTrip ? 1 : 0, poi.tripFk, poi.poiId,
						poi.favorite ? 1 : 0, poi.visited ? 1 : 0, poi.visitTrip,
						poi.cityArea, poi.municipality, poi.reviewed ? 1 : 0,
						poi.symbol, poi.showphoto ? 1 : 0, poi.typeName, poi.pictureIdMtrip });
				}
				
			} catch (Exception e) {
			} finally {
				// The finally block closes the source cursor whether the loop completed or threw.
				if (poiCursor != null) {
					poiCursor.close();
				}
				poiCursor = null;
			}
		}

		return cursor;
	}

}
