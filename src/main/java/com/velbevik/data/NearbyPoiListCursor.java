/*
 * Returns attraction cursors for a guide list. In the distance mode it queries around the location
 * given at construction, or falls back to an unlocated query when there is none. In the date modes
 * it reads the attractions between two dates near that location, sets each one's first available
 * day, sorts them and copies them into a MatrixCursor. Every other mode uses the same unlocated
 * query, queryPlain.
 */
package com.velbevik.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.provider.BaseColumns;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.comparator.ItemDateComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.pellatec.track.GeoPoint;

public final class NearbyPoiListCursor implements GuideQuery {
	/**
	 * Fixed at construction and possibly null; it decides the distance branch and is passed as-is
	 * to queryAttractionsBetween.
	 */
	private Location location;

	public NearbyPoiListCursor(Location location) {
		this.location = location;
	}

	/**
	 * Any exception is caught and the method returns whatever cursor held by then, null if nothing
	 * was assigned.
	 */
	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
            if (mode == DateMode.DISTANCE) {
                // Without a location, the metric check only picks the sort order given to
                // queryPlain: metric keeps mode, otherwise MtripUtils.getDefaultSortMode() is
                // used. With a location, units play no part and queryAttractionsAround receives
                // true and a GeoPoint.
                boolean metricUnits = StringUtils.isMetric(dao.context);
                cursor = (location == null && metricUnits) ? queryPlain(lang, categoryIds, limit, mode, dao)
                             : ((location == null && !metricUnits)
                             ? queryPlain(lang, categoryIds, limit, MtripUtils.getDefaultSortMode(), dao) :
                         dao.queryAttractionsAround(lang, limit, mode, categoryIds, true, new GeoPoint(location)));
            } else if (mode == DateMode.TRIP_DATES || (mode == DateMode.DATES && from != null && to != null)) {
                ArrayList<PointOfInterest> pois = new ArrayList<PointOfInterest>();
                if (from != null && to != null) {
                    // The stored location goes straight into the query, including when it is null.
                    Cursor poiCursor = dao.queryAttractionsBetween(lang, limit, mode, categoryIds, from, to, location);
                    
                    Calendar cal = Calendar.getInstance();
                    // Since days is a double, ceil(days) days are tested: days = 2.5 checks from,
                    // from + 1 and from + 2, and days <= 0 checks none.
                    double days = AppUtils.daysBetweenExact(from.getTime(), to.getTime());
                    while (poiCursor != null && poiCursor.moveToNext()) {
                        int id = poiCursor.getInt(poiCursor.getColumnIndex(BaseColumns._ID));
                        // Only the picture and price-range columns tolerate absence (index -1
                        // gives null and 0); the rest must be present in the query's result.
                        int photoIndex = poiCursor.getColumnIndex("ZA_ZPICTURE");
                        String photo = (photoIndex >= 0) ? poiCursor.getString(photoIndex) : null;
                        int priceRangeIndex = poiCursor.getColumnIndex("ZA_ZPRICERANGE");
                        int priceRange = (priceRangeIndex >= 0) ? poiCursor.getInt(priceRangeIndex) : 0;
                        PointOfInterest poi = new PointOfInterest(id);
                        poi.title = poiCursor.getString(poiCursor.getColumnIndex("ZA_ZNAME"));
                        poi.rating = poiCursor.getFloat(poiCursor.getColumnIndex("ZA_ZRATING"));
                        poi.imageUrl = photo;
                        poi.priceRange = priceRange;
                        poi.categoryName = poiCursor.getString(poiCursor.getColumnIndex("ZCATEGORY_ZNAME"));
                        poi.cityArea = poiCursor.getString(poiCursor.getColumnIndex("ZCITYAREA_ZNAME"));
                        poi.tripFk = poiCursor.getInt(poiCursor.getColumnIndex("ZIDMTRIP"));
                        poi.symbol = poiCursor.getString(poiCursor.getColumnIndex("ZSYMBOL"));
                        poi.poiId = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZIDMTRIP"));
                        poi.usedInTrip = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
                        poi.favorite = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
                        poi.visited = poiCursor.getInt(poiCursor.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1;
                        poi.visitTrip = poiCursor.getInt(poiCursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
                        poi.showphoto = poiCursor.getInt(poiCursor.getColumnIndex("ZSHOW_PICTURE")) == 1;
                        poi.reviewed = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZFEATURED")) == 1;
                        poi.distance = poiCursor.getDouble(poiCursor.getColumnIndex("ZA_ZDISTANCE"));
                        // The calendar is reset per row because the previous row's scan may have
                        // moved it forward.
                        cal.setTime(from);
                        for (int i = 0; i < days; i++) {
                            Date nextDay = cal.getTime();
                            // The first available day is kept in lastModified and the scan stops;
                            // with no match, lastModified is left as PointOfInterest set it.
                            if (poi.isAvailableOn(nextDay, dao)) {
                                poi.lastModified = nextDay;
                                break;
                            } else {
                                cal.add(Calendar.DAY_OF_MONTH, 1);
                            }
                        }

                        pois.add(poi);
                    }

                    // Sorting follows the full scan so the comparator sees final lastModified
                    // values; the source cursor is closed afterwards.
                    Collections.sort(pois, new ItemDateComparator());
                    if (poiCursor != null) {
                        poiCursor.close();
                    }
                }

                // Build cursor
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
                    "ZSHOW_PICTURE" };
                
                MatrixCursor matrixCursor = new MatrixCursor(columns);
                for (PointOfInterest poi : pois) {
                    // Values follow the column order one for one, and flags are written back as 1
                    // or 0; addRow rejects a length mismatch.
                    matrixCursor.addRow(new Object[] { poi.dbId, poi.title, poi.rating,
                        poi.imageUrl, poi.priceRange, poi.categoryName, poi.distance,
                        poi.usedInTrip ? 1 : 0, poi.tripFk, poi.poiId,
                        poi.favorite ? 1 : 0, poi.visited ? 1 : 0, poi.visitTrip,
                        poi.cityArea, poi.municipality, poi.reviewed ? 1 : 0,
                        poi.symbol, poi.showphoto ? 1 : 0});
                }
                cursor = matrixCursor;
            } else {
			// Reached by other modes and by DATES with a missing date; for example DATES with from
			// == null lands here.
			cursor = queryPlain(lang, categoryIds, limit, mode, dao);
            }
            
		} catch (Exception e) {
		}
		return cursor;
	}
	
	/**
	 * Passes false and a null location where the located distance query passes true and a
	 * GeoPoint; every unlocated query in this class goes through here.
	 */
	private static Cursor queryPlain(String lang, ArrayList<String> categoryIds, int limit, DateMode mode, TripDao dao) {
		Cursor cursor;
		cursor = dao.queryAttractionsAround(lang, limit, mode, categoryIds, false, null);

		return cursor;
	}
}
