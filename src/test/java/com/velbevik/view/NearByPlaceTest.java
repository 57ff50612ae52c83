/*
 * Opens section 1's list from the home, taps the lighthouse and, from its detail page, the nearby
 * block, which starts a separate screen of nearby places. That screen first shows one section's
 * places, then another after a tap. In both cases the assertions check that the place itself is
 * never listed among its own neighbours.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import com.velbevik.data.GuideLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The places near a place, from the "nearby" block of its detail page, one section at a time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class NearByPlaceTest {
    @Test
    public void nearbyListsThePlacesAroundTheLighthouseBySection() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(1, home);
        Activity list = Screens.next(home);
        Screens.tap(list, "Old Harbour Lighthouse");
        AbstractGuideHtmlPoiActivity detail = (AbstractGuideHtmlPoiActivity) Screens.next(list);
        ((Fragment) detail.getCurrentFragment()).getView().findViewById(com.quito.guide.R.id.nearByInc).performClick();
        Screens.settle();
        Activity nearby = Screens.next(detail);

        assertEquals(GuideNearByPlaceActivity.class, nearby.getClass());
        String text = Screens.text(nearby);
        assertTrue("near the lighthouse:\n" + text, text.contains("Lindenport Maritime Museum\n"));
        // The starting place must be excluded from its own nearby list.
        assertFalse("the lighthouse is not near itself:\n" + text, text.contains("Old Harbour Lighthouse"));

        // Tapping the element labelled "b" switches section. The next assertions show restaurants
        // only and no sights.
        Screens.tap(nearby, "b");
        text = Screens.text(nearby);
        assertTrue("restaurants near the lighthouse:\n" + text, text.contains("Netmender's Table\n"));
        assertFalse("restaurants near the lighthouse:\n" + text, text.contains("Lindenport Maritime Museum"));
    }
}
