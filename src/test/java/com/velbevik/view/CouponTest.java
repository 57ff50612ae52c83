/*
 * Walks from the guide home through the Deals subject to its deal list, then into one deal's page.
 * A click on that page's picture must open an in-app web page showing the deal's link.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A coupon subject on the guide home opens the list of its deals; a deal opens its page, whose picture opens the deal's link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CouponTest {
    @Test
    public void couponSubjectListsItsDeals() throws Exception {
        GuideActivity home = Screens.home();
        Screens.tap(home, "Deals");
        AbstractGuideBrowserCouponListActivity deals = Screens.next(home);
        String text = Screens.text(deals);
        assertTrue(text, text.contains("Two buns for one at the Brass Kettle") && text.contains("Free map with any book"));
        // The lighthouse is a sight of the guide, so its absence shows the list holds only this
        // subject's deals rather than every place.
        assertTrue(text, !text.contains("Old Harbour Lighthouse"));

        Screens.tap(deals, "Free map with any book");
        AbstractMtripActivity deal = Screens.next(deals);
        // the deal's picture, shown at the top of its page, is what opens its link
        ImageView picture = deal.findViewById(R.id.pictureAttractionDescription);
        // A width above 48 pixels shows the picture is laid out at a real size, not only present
        // with a drawable.
        assertTrue(picture.isShown() && picture.getDrawable() != null && picture.getWidth() > 48);
        assertTrue(Screens.text(deal), Screens.text(deal).contains("Buy any book at Tidewater Books"));
        picture.performClick();
        InternalWebViewPageActivity page = Screens.next(deal);
        // The new page's webView field is read directly, and its last loaded address must be the
        // deal's link.
        assertEquals("https://deals.example/free-map", shadowOf(page.webView).getLastLoadedUrl());
    }
}
