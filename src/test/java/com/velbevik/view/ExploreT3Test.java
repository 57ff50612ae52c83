package com.velbevik.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreT3Test {
    @Test
    public void explore() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        System.out.println("MORE:\n" + Screens.text(more));
        AppRunner.savePicture(more, "/tmp/t3-more.png");
        for (String row : new String[] {"Update Content & Sync", "Settings", "Help", "About", "Currency Converter"}) {
            try {
                Screens.tap(more, row);
                Intent i = shadowOf(more).peekNextStartedActivity();
                System.out.println("ROW " + row + " -> " + i);
                Activity a = Screens.next(more);
                System.out.println("SCREEN " + a.getClass().getSimpleName() + ":\n" + Screens.text(a));
                AppRunner.savePicture(a, "/tmp/t3-" + a.getClass().getSimpleName() + ".png");
            } catch (Throwable t) {
                System.out.println("ROW " + row + " FAILED");
                t.printStackTrace(System.out);
            }
        }
    }
}
