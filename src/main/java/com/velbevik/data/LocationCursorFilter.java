/*
 * Searches attractions by a text query, optionally near a stored location.
 */
package com.velbevik.data;

import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;

import com.velbevik.enums.DateMode;
import com.velbevik.dao.TripDao;

import org.pellatec.track.GeoPoint;

public final class LocationCursorFilter implements GuideQuery {
    
    public LocationCursorFilter(Location location) {
        this.location = location;
    }
    
    @Override
    public final Cursor queryGuides(ArrayList<String> excludedTypes, int priority, DateMode mode, Date trip, Date date, TripDao dao, String t9query, int order, Object lookupKey, int radius) {
        Cursor result = null;
        try {
            // Of all the arguments, only t9query and the location reach the search. A null
            // location searches without a point, and an exception from building the point or
            // searching leaves the result null.
            GeoPoint geoPoint = (location != null) ? new GeoPoint(location) : null;
            result = dao.searchAttractions(t9query, geoPoint);
        } catch (Exception ex) {
        }
        return result;
    }

    private Location location;


}
