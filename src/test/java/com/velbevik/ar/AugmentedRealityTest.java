/*
 * Robolectric test that drives the home screen's augmented-reality button with a simulated GPS
 * position at the quay coordinates. It declares GPS and compass hardware and sends a location fix.
 * It then opens the AR screen, sends a second fix and runs the main looper. Finally it reads the
 * markers from ArData's static store, checking them by name and keeping the rounded distance only
 * for the lighthouse threshold.
 */
package com.velbevik.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.quito.guide.R;
import com.velbevik.ar.views.ArMarker;
import com.velbevik.view.AroundMeTest;
import com.velbevik.view.AugmentedRealityActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.Screens;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Augmented reality: the places within the chosen distance become markers over the camera view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AugmentedRealityTest {
    @Test
    public void arButtonShowsTheNearbyPlacesAsMarkers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        GuideActivity home = Screens.home();
        // The first fix is posted before the click, so the location manager already holds a
        // position when the AR screen starts.
        AroundMeTest.standAt(44.5078, -30.2148);
        home.findViewById(R.id.augmentedRealityBtn).performClick();
        Screens.settle();
        Activity ar = Screens.next(home);
        // the next fix, once the screen listens for them
        AroundMeTest.standAt(44.5078, -30.2148);
        // Runs one simulated second of main-looper work, so the work posted after the second fix
        // completes before the markers are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(AugmentedRealityActivity.class, ar.getClass());
        Map<String, Long> markers = new TreeMap<>();
        for (ArMarker marker : ArData.getMarkers()) {
            // Names key a TreeMap, so two markers with the same name would collapse into one
            // entry; the key set is then compared against exactly five distinct names.
            markers.put(marker.getName(), Math.round(marker.getDistance()));
        }
        assertEquals(new TreeSet<>(Arrays.asList("Old Harbour Lighthouse", "Lindenport Maritime Museum", "Gull Hill Park",
                "Clocktower Square", "Museum of Tin Toys")), markers.keySet());
        assertTrue("metres to the lighthouse: " + markers, markers.get("Old Harbour Lighthouse") < 50);
    }
}
