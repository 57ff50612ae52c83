/*
 * Drives the rating prompt on a tablet-sized configuration. The test raises the visit counter in
 * AppPreferences and opens the More panel. It then expects the rate dialog fragment to be showing.
 * Pressing its yes button must start the store page for this package, reset the counter to 0 and
 * set the already-voted flag.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.velbevik.Navigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.RateAppDialogFragment;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After many visits of the More panel on a tablet the app asks for a rating; "yes" opens the store page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-xhdpi")
public class RateAppTest {
    @Test
    public void frequentUserIsAskedToRateTheApp() throws Exception {
        GuideActivity home = Screens.home();
        AppPreferences settings = AppPreferences.getInstance(home);
        // Opening the home must already have counted visits, so the counter exists before the test
        // overwrites it.
        assertTrue(settings.getInt("COUNTER", 0) > 0);
        // 81 is the value this test relies on to make the next More panel open show the dialog, as
        // the assertion below requires.
        settings.putInt("COUNTER", 81);

        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        RateAppDialogFragment rate = (RateAppDialogFragment) more.getSupportFragmentManager()
                .findFragmentByTag(RateAppDialogFragment.class.toString());
        assertTrue(rate.getDialog().isShowing());
        rate.getView().findViewById(R.id.yesRateItBtn).performClick();
        Screens.settle();
        Intent market = shadowOf(more).getNextStartedActivity();
        assertEquals("market://details?id=" + more.getPackageName(), market.getDataString());
        // The default of -1 separates a counter that was reset to 0 from one that was never
        // written.
        assertEquals(0, settings.getInt("COUNTER", -1));
        assertTrue(settings.getBoolean("ALREADY_VOTED", false));
    }
}
