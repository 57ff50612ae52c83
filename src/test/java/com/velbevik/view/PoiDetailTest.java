/*
 * Opens section 1's list from the home, taps the lighthouse and inspects the detail page's
 * fragment. The test checks the page for the place's name, address, area, hours and description,
 * each as shown text. It also checks that no styling or price filler leaks in, and that the header
 * picture is the place's image file decoded to a bitmap.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.quito.guide.R;
import android.support.v4.app.Fragment;
import com.velbevik.data.GuideLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A place's detail page, opened from the list of its section, with its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class PoiDetailTest {
    @Test
    public void detailShowsThePlaceTapped() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(1, home);
        Activity list = Screens.next(home);
        Screens.tap(list, "Old Harbour Lighthouse");
        AbstractGuideHtmlPoiActivity detail = (AbstractGuideHtmlPoiActivity) Screens.next(list);

        assertEquals(GuideHtmlPoiBrowserActivity.class, detail.getClass());
        // The text is read from the current fragment's view, so only the place content is checked,
        // not the activity's toolbar.
        String page = AppRunner.text(((Fragment) detail.getCurrentFragment()).getView());
        // Every entry except the description ends in a newline, so it must fill a whole line; the
        // description is matched only as a prefix.
        for (String shown : new String[] {"Old Harbour Lighthouse\n", "1 Quay Street\n", "Harbour District - Lindenport\n",
                "Every day from 10:00 to 18:00\n", "The white lighthouse at the end of the old harbour wall"}) {
            assertTrue(shown + " on the page:\n" + page, page.contains(shown));
        }
        // Raw style text such as font-family must not be rendered as visible text.
        assertFalse("style text on the page:\n" + page, page.contains("font-family"));
        // The lighthouse has no price, so the page must not show the value -1.00.
        assertFalse("a price for a place without one:\n" + page, page.contains("-1.00"));

        // its picture, installed as a 320x240 file, is decoded and set on the header
        ImageView picture = (ImageView) ((Fragment) detail.getCurrentFragment()).getView().findViewById(R.id.pictureAttractionDescription);
        // The view's tag holds the image file name, tying the drawable to the place's own picture.
        assertEquals("lp_lighthouse.jpg", picture.getTag());
        assertTrue("no picture: " + picture.getDrawable(), picture.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The bitmap keeps the file's pixel size, although the screen is xhdpi.
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
    }
}
