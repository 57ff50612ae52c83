/*
 * Checks PointOfInterest's opening rules against the guide database. Two closing rows are inserted
 * directly, one for a single date and one for a period, and then isOpenOn, isOpenAtTime and
 * isAvailableOn are asked about chosen days and day parts through a TripDao.
 */
package com.velbevik.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.GuideContent;
import com.velbevik.dao.TripDao;
import com.velbevik.data.StoragePaths;
import com.velbevik.types.DayPeriod;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointOfInterestTest {
    @Test
    public void openingHoursFollowWeekdaysDatesPeriodsAndDayParts() {
        Context context = GuideContent.install();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(
                StoragePaths.getPoiDbName(AppConfig.getAppName(), context)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Each closing row marks every weekday with 0:00 to 0:00 and state 'close'; only the
        // attraction, range type and dates vary.
        String insert = "insert into zoperationhours (zattraction, zrangetype, zstate, zmonday, ztuesday, zwednesday, zthursday,"
                + " zfriday, zsaturday, zsunday, zstarttimehour, zstarttimemin, zendtimehour, zendtimemin, zondate, zstartdate, zenddate)"
                + " values (?, ?, 'close', 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, ?, ?, ?)";
        db.execSQL(insert, new Object[] {1, "on_date", seconds(2026, Calendar.DECEMBER, 25), null, null});
        // The period's start, 15 November, lies after its end, 10 March. The assertions for 5
        // January and 15 November expect it to wrap over the year end, with the start day
        // included.
        db.execSQL(insert, new Object[] {3, "for_period", null, seconds(2026, Calendar.NOVEMBER, 15), seconds(2026, Calendar.MARCH, 10)});
        // The writable handle is closed before the TripDao opens the same database.
        db.close();
        TripDao dao = new TripDao(context);

        // 1 June 2026 is a Monday, the day place 2 is closed, and 2 June is a Tuesday.
        assertFalse(new PointOfInterest(2).isOpenOn(day(2026, Calendar.JUNE, 1), dao));
        assertTrue(new PointOfInterest(2).isOpenOn(day(2026, Calendar.JUNE, 2), dao));
        // The on_date rule, stored for 25 December 2026, also closes 25 December 2027, so it is
        // matched by day and month, while the 24th stays open.
        assertFalse(new PointOfInterest(1).isOpenOn(day(2027, Calendar.DECEMBER, 25), dao));
        assertTrue(new PointOfInterest(1).isOpenOn(day(2026, Calendar.DECEMBER, 24), dao));
        assertFalse(new PointOfInterest(3).isOpenOn(day(2026, Calendar.JANUARY, 5), dao));
        assertFalse(new PointOfInterest(3).isOpenOn(day(2026, Calendar.NOVEMBER, 15), dao));
        assertTrue(new PointOfInterest(3).isOpenOn(day(2026, Calendar.JULY, 10), dao));
        assertTrue(new PointOfInterest(4).isOpenOn(day(2026, Calendar.JUNE, 1), dao));

        assertFalse(new PointOfInterest(8).isOpenAtTime(day(2026, Calendar.JUNE, 2), dao, DayPeriod.MORNING));
        assertTrue(new PointOfInterest(8).isOpenAtTime(day(2026, Calendar.JUNE, 2), dao, DayPeriod.AFTERNOON));
        // open 9:30 to 17:30 every day but Monday: closing before 20:00 still leaves the afternoon open
        assertTrue(new PointOfInterest(2).isOpenAtTime(day(2026, Calendar.JUNE, 2), dao, DayPeriod.AFTERNOON));
        assertFalse(new PointOfInterest(8).isOpenAtTime(day(2026, Calendar.JUNE, 1), dao, DayPeriod.AFTERNOON));
        assertTrue(new PointOfInterest(1).isOpenAtTime(day(2026, Calendar.JUNE, 1), dao, DayPeriod.MORNING));
        assertFalse(new PointOfInterest(1).isAvailableOn(day(2026, Calendar.DECEMBER, 25), dao));
    }

    /**
     * Clearing first zeroes the seconds and milliseconds, so the result is exactly local noon.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth, 12, 0);
        return c.getTime();
    }

    /**
     * Noon minus 12 hours is local midnight of that day. Its milliseconds go through
     * AppUtils.elapsedSeconds, and that result is what the date columns store.
     */
    private static long seconds(int year, int month, int dayOfMonth) {
        return AppUtils.elapsedSeconds(day(year, month, dayOfMonth).getTime() - 12 * 3600000L);
    }
}
