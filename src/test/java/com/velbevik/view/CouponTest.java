package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.quito.guide.R;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: a coupon subject on the guide home opens the list of its deals; a deal's picture opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CouponTest {
    @Test
    public void couponSubjectListsItsDeals() throws Exception {
        Application app = (Application) GuideContent.install();
        GuideDb.exec(app,
                "INSERT INTO ZSUBJECT (Z_PK, ZIDMTRIP, ZNAME, ZTYPE, ZACTIVE, ZPOSITION, ZA_MAINCOLOR, ZA_ICONCOLOR, ZSYMBOL,"
                        + " ZSHOW_PICTURE, ZSHOW_RATING, ZSHOW_ON_MAP) VALUES (5, 5, 'Deals', 'coupon', 1, 5, '#16A085', '#FFFFFF', 'e', 1, 0, 1)",
                "INSERT INTO ZSUBJECTTRANSLATION (ZIDMTRIP, ZSUBJECT, ZLANGUAGE, ZNAME) VALUES (5, 5, 'en', 'Deals')",
                "INSERT INTO ZCATEGORY (Z_PK, ZIDMTRIP, ZNAME, ZSUBJECT, ZPOSITION, ZSYMBOL) VALUES (10, 501, 'Vouchers', 5, 1, 'e')",
                "INSERT INTO ZCATEGORYTRANSLATION (ZIDMTRIP, ZCATEGORY, ZLANGUAGE, ZNAME) VALUES (10, 10, 'en', 'Vouchers')",
                "INSERT INTO ZATTRACTION (Z_PK, ZIDMTRIP, ZNAME, ZSUBJECT, ZCATEGORY, ZCITY, ZCITYAREA, ZLATITUDE, ZLONGITUDE, ZISACTIVE, ZHIDDEN,"
                        + " ZPOPULARITYRANK, ZHOMEPAGE) VALUES (21, 1021, 'Two buns for one at the Brass Kettle', 5, 10, 1, 2, 44.5015, -30.2030, 1, 0, 1, NULL),"
                        + " (22, 1022, 'Free map with any book', 5, 10, 1, 2, 44.5005, -30.1990, 1, 0, 2, 'https://deals.example/free-map')",
                "INSERT INTO ZGUIDESCREENITEM (ZIDMTRIP, ZGUIDE, ZSUBJECT, ZISACTIVE, ZPOSITION) VALUES (6, 1, 5, 1, 6)");
        Navigator.getInstance().startGuide(app);
        GuideActivity home = Screens.open(shadowOf(app).getNextStartedActivity());

        Screens.tap(home, "Deals");
        AbstractGuideBrowserCouponListActivity deals = Screens.next(home);
        String text = Screens.text(deals);
        assertTrue(text, text.contains("Two buns for one at the Brass Kettle") && text.contains("Free map with any book"));
        assertTrue(text, !text.contains("Old Harbour Lighthouse"));

        Screens.tap(deals, "Free map with any book");
        AbstractMtripActivity deal = Screens.next(deals);
        deal.findViewById(R.id.pictureAttractionDescription).performClick();
        InternalWebViewPageActivity page = Screens.next(deal);
        assertEquals("https://deals.example/free-map", shadowOf(page.webView).getLastLoadedUrl());
    }
}
