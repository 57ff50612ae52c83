package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The README's start command: runs the app from its launcher to the screen it rests on, prints that screen's text and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Storage is registered before the run, so storage checks made while the app starts find
        // free space.
        AppRunner.registerStorage();
        // a phone reports its external storage mounted (Robolectric's default is "removed")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server starts before the launch, so the first weather request already finds the
        // proxy set.
        AppRunner.startWeatherService();
        // The component is explicit because run finds each screen by its class name.
        Activity screen = new AppRunner().run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quito.guide", GuideContainerSplashScreenActivity.class.getName()));
        System.out.println("LANDED ON " + screen.getClass().getName());
        System.out.print(AppRunner.text(screen.getWindow().getDecorView()));
        AppRunner.savePicture(screen, "target/start.png");
        System.out.println("PICTURE target/start.png");
    }
}
