/*
 * Checks the transport map that the first start installs with its graphics. Process state is
 * cleared and storage registered before launching the splash screen with the launcher intent, so
 * the start runs as a first one. The More panel's Metro Map row must then open a screen with a
 * loaded image that fills the window's width and most of its height.
 */
package com.velbevik.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide's transport map, installed with its graphics at the first start, opens from the More panel's Metro Map row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SubwayMapTest {
    @Test
    public void metroMapRowOpensTheInstalledTransportMap() throws Exception {
        // Clears state left by earlier tests, so the launch below behaves as a first start and
        // installs the map graphics.
        GuideContent.forgetProcessState();
        AppRunner.registerStorage();
        // The launcher intent goes to the splash screen, and the run ends on the guide home, which
        // the cast expects.
        GuideActivity home = (GuideActivity) new AppRunner().run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quito.guide", GuideContainerSplashScreenActivity.class.getName()));
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "Metro Map");
        GuideMoreSubwayActivity map = Screens.next(more);
        assertTrue(Screens.text(map), Screens.text(map).contains("Metro Map"));
        ImageView image = map.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        // the map fills the screen below its title
        View screen = map.getWindow().getDecorView();
        // Full width, and a height over half the window's, shows the image was laid out below the
        // title rather than left small.
        assertTrue(image.getWidth() == screen.getWidth() && image.getHeight() > screen.getHeight() / 2);
    }
}
