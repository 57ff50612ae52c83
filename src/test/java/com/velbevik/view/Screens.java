package com.velbevik.view;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import org.robolectric.Robolectric;

/** Steps shared by the job tests: the guide home on installed content, the screen the app opened next, a tap on a label. */
final class Screens {
    private Screens() {
    }

    /** Installs the guide content and opens the guide home as {@code Navigator.startGuide} does. */
    static GuideActivity home() throws Exception {
        Application app = (Application) GuideContent.install();
        Navigator.getInstance().startGuide(app);
        return (GuideActivity) open(shadowOf(app).getNextStartedActivity());
    }

    /** Builds the screen the given one started last and lets it settle. */
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return (T) screen;
    }

    static void settle() {
        try {
            new AppRunner().settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity screen) {
        return AppRunner.text(screen.getWindow().getDecorView());
    }

    /** Taps the view that shows the label (or its nearest clickable parent), as a finger would. */
    static void tap(Activity screen, String label) throws Exception {
        View view = find(screen.getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" on " + screen.getClass().getSimpleName() + ":\n" + text(screen), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String label) {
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
