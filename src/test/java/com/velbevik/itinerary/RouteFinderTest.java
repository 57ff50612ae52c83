/*
 * Robolectric tests of RouteCalculator over the installed metro data, with results read back from
 * a RouteDao cache by the calculator's requestId. The walking test checks the ends of the stored
 * geometry, the total time and the street names in the turn instructions. It also checks that a
 * second request for the same ends reuses the cached request. The transit test asks for public
 * transport and expects the no-transport result code, with a walking route still stored.
 */
package com.velbevik.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.quito.guide.R;
import com.velbevik.GuideContent;
import com.velbevik.dao.RouteDao;
import com.velbevik.dao.TripDao;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.RouteCalculator;
import com.velbevik.data.TurnInstruction;
import com.velbevik.enums.TurnType;
import com.velbevik.util.AppConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatec.track.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/** Walking and transit routes over the shipped Lindenport street graph, as RouteCalculationTask asks for them. */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {
    private static final GeoPoint QUAY = new GeoPoint(44.5078, -30.2148);
    private static final GeoPoint GULL_HILL_PARK = new GeoPoint(44.4980, -30.1950);

    private Context context;
    private TripDao guide;
    private RouteDao cache;

    /**
     * Installs the content and metro data, then opens the guide DAO and route cache on that
     * context; every test calls it first.
     */
    private void install() {
        context = GuideContent.install();
        String name = AppConfig.getAppName();
        assertTrue(DataInstaller.installMetroRaw(name, context, null));
        guide = new TripDao(context, name, false);
        cache = new RouteDao(context);
    }

    @Test
    public void walkFollowsTheStreetsAndIsCachedForTheSameEnds() {
        install();
        RouteCalculator calculator = new RouteCalculator(context, guide);
        assertTrue(calculator.calculate(context, GULL_HILL_PARK, QUAY, cache, false));
        assertEquals(1, calculator.resultCode);
        String id = calculator.requestId;
        ArrayList<GeoPoint> points = cache.findRoutePoints(id);
        // The first stored point carries the quay's latitude and the last carries the park's
        // longitude, each within 1e-9.
        assertEquals(QUAY.latitude, points.get(0).latitude, 1e-9);
        assertEquals(GULL_HILL_PARK.longitude, points.get(points.size() - 1).longitude, 1e-9);
        // Expected time is 2118 / 80.0 = 26.475, accepted from 25.975 to 26.975.
        assertEquals(2118 / 80.0, calculator.totalTime, 0.5);

        List<String> streets = new ArrayList<String>();
        List<TurnInstruction> steps = cache.getInstructions(id);
        for (TurnInstruction step : steps) {
            // STOP steps are skipped, so streets holds only the non-STOP steps, starting with the
            // HEAD step.
            if (step.turnType != TurnType.STOP) {
                streets.add(step.getText(context, guide));
            }
        }
        assertEquals(TurnType.HEAD, steps.get(0).turnType);
        assertEquals(TurnType.STOP, steps.get(steps.size() - 1).turnType);
        assertEquals(5, streets.size());
        String[] expected = {"Quay Street", "Ropewalk", "Clocktower Street", "Linden Row", "Gull Hill Road"};
        for (int i = 0; i < expected.length; i++) {
            // The check uses contains rather than equals, so each instruction text may carry words
            // around its street name.
            assertTrue(streets.get(i), streets.get(i).contains(expected[i]));
        }

        RouteCalculator again = new RouteCalculator(context, guide);
        assertTrue(again.calculate(context, GULL_HILL_PARK, QUAY, cache, false));
        // An equal requestId with awaitingCallback false is what the test takes as a cache hit for
        // the same ends.
        assertEquals(id, again.requestId);
        assertFalse(again.awaitingCallback);
    }

    @Test
    public void townWithoutMetroWalksAndSaysSo() {
        install();
        RouteCalculator calculator = new RouteCalculator(context, guide);
        // Passing true asks for public transport; the result code is then the no-transport string
        // resource, while a walking route is still stored with the same time.
        assertTrue(calculator.calculate(context, GULL_HILL_PARK, QUAY, cache, true));
        assertEquals(R.string.No_public_transport_near_POI, calculator.resultCode);
        assertTrue(cache.hasRoutePoints(calculator.requestId));
        assertEquals(2118 / 80.0, calculator.totalTime, 0.5);
    }
}
