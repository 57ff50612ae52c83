/*
 * Robolectric tests for ItineraryPlanner and ItineraryBuilder, whose constructors do the work and
 * write the resulting visits into the TripDao passed in. Each test installs the guide content,
 * plans the current trip over one day from its start, and reads the stored visits back. The plan
 * helper renders visits as "attraction@day/period" strings in a sorted set for failure messages.
 * The places helper reduces them to distinct attraction ids.
 */
package com.velbevik.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.velbevik.GuideContent;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.model.Waypoint;
import com.velbevik.types.DayPeriod;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatec.track.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/** Trip genius filling a trip's days from the guide's places, and the reorder of those days. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryPlannerTest {
    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static Set<String> plan(TripDao guide) {
        Set<String> visits = new TreeSet<String>();
        for (Waypoint visit : guide.getVisits()) {
            visits.add(visit.attractionId + "@" + visit.dayIndex + "/" + visit.periodType);
        }
        return visits;
    }

    private static Set<Integer> places(TripDao guide) {
        Set<Integer> places = new TreeSet<Integer>();
        for (Waypoint visit : guide.getVisits()) {
            places.add(visit.attractionId);
        }
        return places;
    }

    @Test
    public void anAfternoonArrivalLeavesTheFirstMorningFree() {
        Context context = GuideContent.install();
        // The arrival preference key is suffixed with the guide's app name; false is the
        // afternoon-arrival setting under test.
        AppPreferences.getInstance(context).putBoolean("is_arrival_in_morning_" + AppConfig.getAppName(), false);
        TripDao guide = new TripDao(context);
        Trip trip = guide.getCurrentTrip();
        new ItineraryPlanner(context, guide, trip.getStartMillis(), trip.getStartMillis() + DAY, 1);
        assertFalse(guide.getVisits().isEmpty());
        for (Waypoint visit : guide.getVisits()) {
            // A span from the start to start plus one day yields visits on day 0 or day 1 only,
            // and on day 0 only in the afternoon period.
            assertTrue(plan(guide).toString(), visit.dayIndex == 0 || visit.dayIndex == 1);
            assertTrue(plan(guide).toString(), visit.dayIndex != 0 || visit.periodType == DayPeriod.AFTERNOON.id);
        }
    }

    @Test
    public void planningAgainAndReorderingKeepEachPlaceOnce() {
        Context context = GuideContent.install();
        TripDao guide = new TripDao(context);
        Trip trip = guide.getCurrentTrip();
        new ItineraryPlanner(context, guide, trip.getStartMillis(), trip.getStartMillis() + DAY, 1);
        Set<Integer> planned = places(guide);
        int count = guide.getVisits().size();
        // Comparing the distinct place count with the visit count shows that no attraction was
        // planned twice.
        assertEquals(planned.size(), count);

        new ItineraryPlanner(context, guide, trip.getStartMillis(), trip.getStartMillis() + DAY, 1);
        assertEquals(places(guide).size(), guide.getVisits().size());
        // planning again with the stored visits kept (no overwrite) keeps each of them once
        AppPreferences.putInt(context, "U_DO_REGENERATE", 0);
        new ItineraryPlanner(context, guide, trip.getStartMillis(), trip.getStartMillis() + DAY, 1);
        assertEquals(plan(guide).toString(), planned, places(guide));
        assertEquals(plan(guide).toString(), count, guide.getVisits().size());

        // ItineraryBuilder reorders the stored visits around the quay position; the checks require
        // the same places and the same count afterwards.
        new ItineraryBuilder(context, guide.getCurrentTrip(), guide, new GeoPoint(44.5078, -30.2148));
        assertEquals(planned, places(guide));
        assertEquals(count, guide.getVisits().size());
    }
}
