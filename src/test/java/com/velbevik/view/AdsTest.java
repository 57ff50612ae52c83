package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import com.quito.guide.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J39: the full-screen ad before the guide closes by itself onto the guide home; a tap on it opens its page. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void adClosesOntoTheGuideHome() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GuideContent.install();
        Navigator.getInstance().startAds(from);
        GuideAdsActivity ad = Screens.next(from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(GuideActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedAdOpensItsPage() throws Exception {
        GuideActivity home = Screens.home();
        GuideDb.exec(home,
                "INSERT INTO ZSUBJECT (Z_PK, ZIDMTRIP, ZNAME, ZTYPE, ZACTIVE, ZPOSITION) VALUES (9, 9, 'Partners', 'advertising', 1, 9)",
                "INSERT INTO ZATTRACTION (Z_PK, ZIDMTRIP, ZNAME, ZSUBJECT, ZCITY, ZHOMEPAGE, ZISACTIVE, ZHIDDEN, ZPOPULARITYRANK)"
                        + " VALUES (20, 1020, 'Harbour boat tours', 9, 1, 'https://lindenport.example/boat-tours', 1, 0, 1)",
                "INSERT INTO ZPICTURE (Z_PK, ZIDMTRIP, ZATTRACTION, ZIMAGEFILENAME, ZLANGUAGE) VALUES (20, 3020, 20, 'lp_boat_tours.jpg', 'en')");
        assertTrue(home.getTripDao().hasAdvertising());

        Navigator.getInstance().startAds(home);
        GuideAdsActivity ad = Screens.next(home);
        ad.findViewById(R.id.pictureAttractionDescription).performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(InternalWebViewPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://lindenport.example/boat-tours", page.getStringExtra("url_web_view_key"));
    }
}
