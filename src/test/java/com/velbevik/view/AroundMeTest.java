/*
 * Robolectric tests of the home screen's "Near by" button, plus the standAt helper that
 * AugmentedRealityTest also calls. standAt grants both location permissions, enables the GPS
 * provider and pushes a fix through the shadow location manager with 5-metre accuracy and the
 * current time. One test stands at the quay and expects nearby places ordered by distance. The
 * other stands far outside the town and expects no screen to open.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/** Places around the user's position, from the home's "Near by" button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class AroundMeTest {
    /** The device's last fix, as the GPS would report it. */
    public static void standAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on every call, so a caller needs no setup of its own before
        // standing somewhere.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
    }

    @Test
    public void nearByListsThePlacesAroundTheUserNearestFirst() throws Exception {
        GuideActivity home = Screens.home();
        standAt(44.5078, -30.2148);
        Screens.tap(home, "Near by");
        Activity around = Screens.next(home);

        assertEquals(GuideAroundMeActivity.class, around.getClass());
        String text = Screens.text(around);
        // Each name is matched with a trailing newline so that only a whole line matches, and the
        // lighthouse must come before the museum.
        int lighthouse = text.indexOf("Old Harbour Lighthouse\n");
        int museum = text.indexOf("Lindenport Maritime Museum\n");
        assertTrue("around me:\n" + text, lighthouse >= 0 && lighthouse < museum);
        // Gull Hill Park is among the AR markers seen from this same position, but it must not
        // appear in this list.
        assertFalse("beyond the distance shown:\n" + text, text.contains("Gull Hill Park"));
    }

    @Test
    public void nearByOutsideTheTownOpensNothing() throws Exception {
        GuideActivity home = Screens.home();
        standAt(48.8566, 2.3522);
        Screens.tap(home, "Near by");
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
