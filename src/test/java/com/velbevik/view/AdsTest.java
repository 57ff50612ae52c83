/*
 * Robolectric tests for the full-screen ad. The first starts the app from a launcher intent
 * through AppRunner and expects the chain to end on GuideActivity, with GuideAdsActivity started
 * just before it. The second opens the ad from the home screen via Navigator, taps its picture and
 * then its close button.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The full-screen ad that the launcher shows before the guide closes by itself onto the guide home; a tap on it opens its page. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void adClosesOntoTheGuideHome() throws Exception {
        // Process state is cleared and storage registered before AppRunner runs, so the launch
        // starts from cleared state.
        GuideContent.forgetProcessState();
        AppRunner.registerStorage();
        AppRunner app = new AppRunner();
        Activity home = app.run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quito.guide", GuideContainerSplashScreenActivity.class.getName()));
        assertEquals(GuideActivity.class, home.getClass());
        // started lists started activity classes in order; the second-to-last entry must be the
        // ad.
        assertEquals(GuideAdsActivity.class, app.started.get(app.started.size() - 2));
    }

    @Test
    public void tappedAdOpensItsPage() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startAds(home);
        GuideAdsActivity ad = Screens.next(home);
        ad.findViewById(R.id.pictureAttractionDescription).performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(InternalWebViewPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://lindenport.example/boat-tours", page.getStringExtra("url_web_view_key"));
        // Opening the page leaves the ad running; only the Close tap finishes it.
        assertTrue(!ad.isFinishing());
        Screens.tap(ad, "Close");
        assertTrue(ad.isFinishing());
    }
}
