/*
 * Checks that the favourites list starts empty, then opens guide 1's place list and the
 * lighthouse's detail page. The place is marked by tapping FAVORITES inside the detail page's
 * current fragment, and favourites, opened again from that page, must list it and no other place.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import com.quito.guide.R;
import com.velbevik.data.GuideLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Favourites: none at first, then the place marked on its detail page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class FavouritesTest {
    @Test
    public void placeMarkedOnItsPageIsListedInFavourites() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openFavorites(home);
        Activity empty = Screens.next(home);
        // An empty favourites list shows its no-item panel.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noItemLL).getVisibility());
        assertFalse(Screens.text(empty).contains("Lighthouse"));

        GuideLauncher.openGuide(1, home);
        Activity list = Screens.next(home);
        Screens.tap(list, "Old Harbour Lighthouse");
        AbstractGuideHtmlPoiActivity detail = (AbstractGuideHtmlPoiActivity) Screens.next(list);
        // The tap is aimed at the current fragment's view, because the detail content lives in
        // fragments rather than the activity's own layout.
        Screens.tap(((Fragment) detail.getCurrentFragment()).getView(), "FAVORITES");

        GuideLauncher.openFavorites(detail);
        String favourites = Screens.text(Screens.next(detail));
        assertTrue("favourites:\n" + favourites, favourites.contains("Old Harbour Lighthouse\n"));
        // Another place of the guide must be absent, which shows the tap marked just the one
        // place.
        assertFalse("favourites:\n" + favourites, favourites.contains("Gull Hill Park"));
    }
}
