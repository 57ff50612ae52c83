/*
 * Holds the shared steps the screen tests build on. home installs the guide content and builds the
 * first screen the Navigator starts. next and open turn the intent that a screen recorded into a
 * real activity through Robolectric. settle runs pending work after each step, so callers see the
 * screen in its finished state. tap finds a visible TextView by its exact text and clicks its
 * nearest clickable ancestor, or performs an item click when the row sits in an AdapterView.
 */
package com.velbevik.view;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.AppConfig;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.mapsforge.android.maps.MapView;
import org.robolectric.Robolectric;

/** Steps shared by the job tests: the guide home on installed content, the screen the app opened next, a tap on a label. */
public final class Screens {
    /**
     * Holds only static helpers, so no instances are made.
     */
    private Screens() {
    }

    /** Installs the guide content and opens the guide home as {@code Navigator.startGuide} does. */
    public static GuideActivity home() throws Exception {
        // The installed content returns a context that is used as the Application, so the cast
        // holds only when install returns the application object.
        Application app = (Application) GuideContent.install();
        Navigator.getInstance().startGuide(app);
        // startGuide only records the start on the application's shadow, and open builds and
        // resumes that screen.
        return (GuideActivity) open(shadowOf(app).getNextStartedActivity());
    }

    /** Builds the screen the given one started last and lets it settle. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The failure message names the screen that started nothing, which points at the step that
        // went wrong.
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The screen class comes from the intent's component, so an intent without an explicit
        // component fails here, and a class that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, as a real launch
        // would, before any view is read.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return (T) screen;
    }

    public static void settle() {
        try {
            // Wraps AppRunner's checked exception in AssertionError, so callers need not declare
            // it, and the original cause is kept.
            new AppRunner().settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The installed guide database, read-only, to compare a screen with. */
    public static SQLiteDatabase guideDatabase(Context context) {
        File file = new File(StoragePaths.getInstance(context).getDatabaseDir(), StoragePaths.getPoiDbName(AppConfig.getAppName(), context));
        // Opened read-only so a comparison cannot change the guide data; callers close the cursors
        // they read, as the tests do with try-with-resources.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** The items on an offline map's item layers: its markers and area labels. */
    public static List<Object> mapItems(MapView map) {
        List<Object> items = new ArrayList<>();
        // Only ItemOverlay layers add items, in overlay order; other overlays are skipped.
        for (Object layer : map.getOverlays()) {
            if (layer instanceof ItemOverlay) {
                items.addAll(((ItemOverlay<?>) layer).getItems());
            }
        }
        return items;
    }

    public static String text(Activity screen) {
        return AppRunner.text(screen.getWindow().getDecorView());
    }

    /** Taps the view that shows the label (its nearest clickable parent, or its row of a list), as a finger would. */
    public static void tap(Activity screen, String label) throws Exception {
        tap(screen.getWindow().getDecorView(), label);
    }

    public static void tap(View root, String label) throws Exception {
        View view = find(root, label);
        assertNotNull("no \"" + label + "\" in:\n" + AppRunner.text(root), view);
        // Climbs from the labelled view to the first clickable one. List rows are not clicked
        // themselves: the row's AdapterView gets an item click at the row's position, as a finger
        // would cause.
        while (!view.isClickable()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * A depth-first search in child order that returns the first match. A view that is not VISIBLE
     * hides its whole subtree. The text must equal the label as a whole, so "Search" does not
     * match "Search places".
     */
    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
