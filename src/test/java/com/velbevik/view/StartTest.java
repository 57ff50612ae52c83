package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.velbevik.dao.VoyageDao;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppConfig;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start job: a fresh start installs the guide content (and the main database) through the download screen and lands on the guide home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void launcherInstallsTheGuideAndOpensItsHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Called only for its effect before the static getAppName on the next line; the returned
        // instance is not used.
        AppConfig.getInstance(context);
        File db = new File(StoragePaths.getInstance(context).getDatabaseDir(), StoragePaths.getPoiDbName(AppConfig.getAppName(), context));
        // Checking absence first shows that the file asserted below is created by this launch.
        assertFalse("fresh install", db.exists());

        AppRunner.registerStorage();
        Activity home = new AppRunner().run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quito.guide", GuideContainerSplashScreenActivity.class.getName()));

        assertEquals(GuideActivity.class, home.getClass());
        assertTrue("guide database installed: " + db, db.isFile());
        // Currencies come from the main database, so a non-empty list means it was installed along
        // with the guide.
        assertFalse("main database installed beside it", new VoyageDao(context).getCurrencies().isEmpty());
        String text = AppRunner.text(home.getWindow().getDecorView());
        for (String subject : new String[] {"Sights", "Restaurants", "Hotels", "Shopping"}) {
            // Each subject must end a line, so a longer label that merely contains the word does
            // not satisfy the check.
            assertTrue(subject + " on the home:\n" + text, text.contains(subject + "\n"));
        }
    }
}
