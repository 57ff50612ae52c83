/*
 * Checks routing from a faked position to a park on the offline routing map, drawn with native
 * graphics. The test opens the park's detail and requests a route through the Navigator. It
 * expects the routing activity, the place name, a duration line and a first direction naming the
 * starting street.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.enums.MapMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatec.track.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Directions from the user's position to a place, on the offline routing map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RoutingTest {
    @Test
    public void routeFromMyPositionLeadsToThePlace() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(1, home);
        Activity list = Screens.next(home);
        Screens.tap(list, "Gull Hill Park");
        AbstractGuideHtmlPoiActivity detail = Screens.next(list);
        // Fakes the device fix at the same coordinates that are passed below as the route's start,
        // so both agree.
        AroundMeTest.standAt(44.5078, -30.2148);
        // The route is requested through the Navigator rather than from a button on the detail
        // page; the detail is passed as the screen that starts it.
        Navigator.getInstance().startTrip(3, new GeoPoint(44.5078, -30.2148), MapMode.ROUTAGE, detail, true, true);
        Activity routing = Screens.next(detail);

        assertEquals(MapViewRoutingActivity.class, routing.getClass());
        String text = Screens.text(routing);
        // (?s) lets .* cross line breaks, so a line such as "~12 min" is matched wherever it
        // appears in the text dump.
        assertTrue("routing:\n" + text, text.contains("Gull Hill Park\n") && text.matches("(?s).*~\\d+ min\n.*"));
        assertTrue("first direction from the quay:\n" + text, text.contains("Head Quay Street\n"));
    }
}
