package com.velbevik;

import android.content.Context;
import com.velbevik.data.DataInstaller;
import com.velbevik.util.AppConfig;
import com.velbevik.view.AppRunner;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/** Installs the shipped guide and main databases, offline map, walking-route graph and pictures the way the download service does, for tests that start past the launcher. */
public final class GuideContent {
    private GuideContent() {
    }

    public static Context install() {
        // Must run first, so the singletons reset below pick up this test's paths.
        forgetProcessState();
        Context context = RuntimeEnvironment.getApplication();
        AppRunner.registerStorage();
        // AppConfig is built for this context before its app name is read.
        AppConfig.getInstance(context);
        String guide = AppConfig.getAppName();
        // The checks stop at the first step that returns false, and setup fails with an exception
        // instead of leaving a half-installed guide.
        if (!DataInstaller.extractAssetDb(guide, false, context, null) || !DataInstaller.installMainDb(context, null)
                || !DataInstaller.upgradeMapDatabase(guide, context))
            throw new IllegalStateException("guide content not installed");
        if (!DataInstaller.installMap(guide, context, null) || !DataInstaller.installStopsRaw(guide, context, null)
                || !DataInstaller.installPictures(guide, false, context, null))
            throw new IllegalStateException("offline map, walking routes and pictures not installed");
        return context;
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next (one process), while each test
     * has a new application and data directory: the singletons that hold the old paths and preferences
     * are dropped, as a new process would have them.
     */
    public static void forgetProcessState() {
        try {
            // Each entry is a class's full name followed by the static field to clear.
            for (String name : new String[] {"com.velbevik.data.StoragePaths.instance", "com.velbevik.util.AppPreferences.instance",
                    "com.velbevik.util.AppConfig.instance", "com.velbevik.util.AppConfig.appName",
                    "com.velbevik.util.AppConfig.categoryPoiTranslated", "com.velbevik.util.TripSettings.instance",
                    "com.velbevik.data.GuideStore.instance"}) {
                // Split at the last dot: "com.velbevik.util.AppConfig.appName" gives the class
                // com.velbevik.util.AppConfig and the field appName.
                int dot = name.lastIndexOf('.');
                Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                field.setAccessible(true);
                // Null receiver: the fields must be static, and not final, for set to succeed.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
