package com.velbevik.view;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: the coupon subject on the guide home opens the list of its deals. */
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
        assertTrue(text, !text.contains("Old Harbour Lighthouse"));
    }
}
