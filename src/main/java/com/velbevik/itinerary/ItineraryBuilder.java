/*
 * Re-plans a trip's visits day by day, all inside the constructor. For each day it reads that
 * day's visits in a transaction, deletes them, and hands them to a RoutePlanner with a time
 * budget. It then writes each visit back under the planner's day index and the period the planner
 * grouped it into. The public static cancelled flag is reset on construction and checked between
 * steps, so setting it elsewhere stops the work. The day range and the half-day limits come from
 * the current time, a reorder preference and the GMT hours of the trip's start and end.
 */
package com.velbevik.itinerary;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.types.DayPeriod;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.RoutePlanner;
import com.velbevik.model.Trip;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public final class ItineraryBuilder {
    /**
     * Static, so it is shared by every instance; constructing a new builder clears any earlier
     * cancel.
     */
    public static boolean cancelled = false;

    public ItineraryBuilder(final Context context, final Trip trip, final TripDao tripDao, final org.pellatec.track.GeoPoint geoPoint) {
        cancelled = false;
        int startDay = 1;
        double totalDays = trip.getDayCount();
        DayPeriod all;
        long epochMillis = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();
        // When the current time passes both checks against the trip's start and end, planning
        // starts at today's day instead of day 1. For example, 2.4 days elapsed gives (int)(1.0 +
        // 2.4) = 3, so days 1 and 2 are left as they are.
        if ((AppUtils.secondsBetween(epochMillis, trip.getStartMillis()) > 0) && (AppUtils.secondsBetween(epochMillis, trip.getEndMillis()) <= 0)) {
            startDay = (int) (1.0 + AppUtils.daysBetween(trip.getStartMillis(), epochMillis));
        }
        // With this preference at 0, only the trip's stored dayNumber is planned: startDay equals
        // totalDays, so the loop runs once.
        if (AppPreferences.getInt(context, "U_ORDER_RE_ORDER", 1) == 0) {
            totalDays = trip.dayNumber;
            startDay = trip.dayNumber;
        }
        Calendar newCalendarWithMillis = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        newCalendarWithMillis.setTimeInMillis(trip.getStartMillis());
        // Any start hour after midnight GMT makes day 1 afternoon-only; an end time at hour 0
        // makes the last day morning-only.
        boolean isAfternoonOnly = (newCalendarWithMillis.get(Calendar.HOUR_OF_DAY) > 0);
        newCalendarWithMillis.setTimeInMillis(trip.getEndMillis());
        boolean isMorningOnly = (newCalendarWithMillis.get(Calendar.HOUR_OF_DAY) == 0);

        // The intensity preference sets the day's budget: the default 1.0 gives 1000 - 700 = 300,
        // and 1.5 gives 1500 - 700 = 800.
        final float scaleFactor = (AppPreferences.getFloat(context, "U_DO_INTENSITY", (1.0f))) * 1000.0f;
        final double fullDayMinutes = scaleFactor - 700;

        Calendar dayCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        while (!cancelled && startDay <= totalDays) {
            if (startDay == 1 && isAfternoonOnly) {
                all = DayPeriod.AFTERNOON;
            } else {
                all = DayPeriod.MORNING;
            }
            DayPeriod period1;
            // Compared with trip.getDayCount() rather than totalDays, so in single-day mode the
            // morning-only cut applies only when dayNumber is the last day.
            if (startDay == trip.getDayCount() && isMorningOnly) {
                period1 = DayPeriod.MORNING;
            } else {
                period1 = DayPeriod.AFTERNOON;
            }
            Cursor query = null;
            try {
                // Each day is one transaction, so visits removed below come back if the day is
                // not completed.
                tripDao.beginTransaction();
                query = tripDao.getVisitsInPeriod(startDay, all.id, period1.id);
                // Reset to the trip start on every pass, so the day offset added below does not
                // accumulate from one day to the next.
                dayCalendar.setTimeInMillis(trip.getStartMillis());
                if (!cancelled) {
                    double daySpan = fullDayMinutes;
                    DayPeriod period2 = DayPeriod.ALL;
                    // Half days get half the budget: with 300 and a start at 14:00 GMT, day 1 is
                    // planned with 150 as an afternoon period.
                    if (startDay == 1 && isAfternoonOnly
                            || startDay == trip.getDayCount() && isMorningOnly) {
                        daySpan /= 2;
                        period2 = (startDay == 1 ? DayPeriod.AFTERNOON : DayPeriod.MORNING);
                    }
                    // The calendar is advanced before the planner receives its time, so the
                    // planner sees that day's date.
                    dayCalendar.add(Calendar.DAY_OF_MONTH, startDay - 1);
                    final RoutePlanner routePlanner = new RoutePlanner(geoPoint, startDay, daySpan, dayCalendar.getTime(), period2);
                    if (query != null) {
                        int dayColumnIndex = query.getColumnIndex("ZVISIT_ZDAYNUMBER");
                        int periodColumnIndex = query.getColumnIndex("ZVISIT_ZPERIODTYPE");
                        int poiColumnIndex = query.getColumnIndex("ZVISIT_ZATTRACTION");
                        int latColumnIndex = query.getColumnIndex("ZA_ZLATITUDE");
                        int longColumnIndex = query.getColumnIndex("ZA_ZLONGITUDE");
                        int categoryNameIndex = query.getColumnIndex("ZCATEGORY_ZNAME");
                        int durationIndex = query.getColumnIndex("ZA_ZDURATION");
                        while (query.moveToNext()) {
                            int attractionId = query.getInt(poiColumnIndex);
                            int oldDay = query.getInt(dayColumnIndex);
                            int oldPeriod = query.getInt(periodColumnIndex);
                            PointOfInterest poi = new PointOfInterest(attractionId);
                            poi.setLatitude(query.getDouble(latColumnIndex));
                            poi.setLongitude(query.getDouble(longColumnIndex));
                            poi.subtitle = query.getString(categoryNameIndex);
                            // The duration column is stored in rating, and the visit's old period
                            // in sequence.
                            poi.rating = query.getDouble(durationIndex);
                            poi.sequence = oldPeriod;
                            routePlanner.addPoi(poi);
                            // Each visit is removed as it is read and placed again later; a
                            // failure or cancel in between rolls the removal back.
                            tripDao.removeVisit(attractionId, oldDay, oldPeriod, true, false, trip.tripId, false, null);
                        }
                        // touchMainTrip is called only when at least one visit was read for the
                        // day.
                        if (query != null && query.getCount() > 0) {
                            tripDao.touchMainTrip();
                        }
                        if (!cancelled) {
                            routePlanner.optimizeRoute();
                            routePlanner.optimizeRoute();
                            routePlanner.refresh();
                        }
                        // Each planner entry maps a period to its points, and each point is placed
                        // on the planner's dayIndex in that period; a cancel stops placement
                        // partway.
                        for (Map.Entry<DayPeriod, ArrayList<PointOfInterest>> periodEntry : routePlanner.poisByCategory.entrySet()) {
                            if (!cancelled) {
                                for (PointOfInterest poi : periodEntry.getValue()) {
                                    if (!cancelled) {
                                        DayPeriod targetPeriod = periodEntry.getKey();
                                        tripDao.placeVisitInPeriod(poi.dbId, routePlanner.dayIndex.intValue(), targetPeriod.id, trip.tripId, null);
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                // TripDao's endTransaction marks the day successful; a cancelled day is rolled
                // back.
                if (!cancelled) {
                    tripDao.endTransaction();
                }
                startDay++;
            } catch (Exception e) {
                // the day is rolled back to its visits as they were, and the next day is processed
                startDay++;
            } finally {
                if (query != null) {
                    query.close();
                }
                // Runs for every day that entered the try, whether the day completed, was
                // cancelled or threw.
                tripDao.commitTransaction();
            }
        }
    }
}
