/*
 * Robolectric tests of DataInstaller.prepareFileChecking, read through a five-character flag
 * string. The first test starts from cleared process state and runs the install steps in order,
 * checking after each one which flags turn on. The second installs fully, then stores a version
 * code one below the current one to look like an app update. It follows the guide database as it
 * is moved aside and restored, while a voyage row in the main database survives.
 */
package com.velbevik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import com.velbevik.GuideContent;
import com.velbevik.dao.VoyageDao;
import com.velbevik.model.FileChecking;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What prepareFileChecking counts as installed on a fresh app, step by step through the install, and after an app update (which keeps the main database). */
@RunWith(RobolectricTestRunner.class)
public class DataInstallerTest {

    private static String flags(FileChecking check) {
        // Flag order is hasMap, hasDownload, valid, hasAuth, hasUnzip; for example "11011" means
        // every flag except valid is set.
        return "" + (check.hasMap ? 1 : 0) + (check.hasDownload ? 1 : 0) + (check.valid ? 1 : 0) + (check.hasAuth ? 1 : 0)
                + (check.hasUnzip ? 1 : 0);
    }

    @Test
    public void eachInstallStepCompletesItsPartOfTheCheck() {
        GuideContent.forgetProcessState();
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(context);
        String guide = AppConfig.getAppName();
        FileChecking fresh = DataInstaller.prepareFileChecking(context, guide, false);
        assertEquals("00000", flags(fresh));
        assertTrue(fresh.name.contains("00000"));
        assertTrue(fresh.hasProblems());

        GuideContent.install();
        // After GuideContent.install only the valid flag is still 0.
        assertEquals("11011", flags(DataInstaller.prepareFileChecking(context, guide, false)));
        assertTrue(DataInstaller.installMetroRaw(guide, context, null));
        FileChecking check = DataInstaller.prepareFileChecking(context, guide, false);
        assertTrue(check.isComplete());
        // A complete check leaves name empty, whereas the fresh check's name carried its "00000"
        // flag string.
        assertEquals("", check.name);
        // With the third argument true, all five flags read 1.
        assertEquals("11111", flags(DataInstaller.prepareFileChecking(context, guide, true)));
    }

    @Test
    public void anAppUpdateSetsTheGuideDatabaseAsideUntilItIsInstalledAgain() {
        Context context = GuideContent.install();
        String guide = AppConfig.getAppName();
        DataInstaller.installMetroRaw(guide, context, null);
        ContentValues voyage = new ContentValues();
        voyage.put("zidmtrip", 31);
        new VoyageDao(context).insertRow("ZVOYAGE", voyage);
        // Storing a version code one below the current one, under the guide-specific key, makes
        // the next check treat this run as an app update.
        AppPreferences.getInstance(context).putInt("app_version_code" + guide, StringUtils.getVersionCode(context) - 1);
        File db = new File(StoragePaths.getInstance(context).getDatabaseDir(), StoragePaths.getPoiDbName(guide, context));

        FileChecking updated = DataInstaller.prepareFileChecking(context, guide, false);
        assertFalse(updated.isComplete());
        assertFalse(updated.hasMap);
        assertFalse(db.exists());
        // The update moves the guide database to the same path with an "_old" suffix rather than
        // deleting it, and a second check still reports no map.
        assertTrue(new File(db.getPath() + "_old").exists());
        assertFalse(DataInstaller.prepareFileChecking(context, guide, false).hasMap);

        assertTrue(DataInstaller.extractAssetDb(guide, false, context, null));
        // Extracting the asset database and then calling upgradeMapDatabase, in that order,
        // removes the "_old" copy and makes the check complete again.
        assertTrue(DataInstaller.upgradeMapDatabase(guide, context));
        assertFalse(new File(db.getPath() + "_old").exists());
        assertTrue(DataInstaller.prepareFileChecking(context, guide, false).isComplete());
        // the main database, with the user's voyages, is kept
        assertTrue(DataInstaller.installMainDb(context, null));
        assertTrue(new VoyageDao(context).hasVoyage(31));
    }
}
