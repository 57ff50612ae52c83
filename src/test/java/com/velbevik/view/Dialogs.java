package com.velbevik.view;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import org.robolectric.shadows.ShadowDialog;

/** The last dialog the app showed: what it says, and a tap on one of its labels. */
final class Dialogs {
    private Dialogs() {
    }

    static String latestText() {
        return AppRunner.text(latest().getWindow().getDecorView());
    }

    static View latestView() {
        return latest().getWindow().getDecorView();
    }

    static void tap(String label) throws Exception {
        View view = Screens.find(latest().getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" in the dialog:\n" + latestText(), view);
        // The tap goes to the label's nearest clickable ancestor, so such an ancestor must exist.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Settling here lets whatever the click starts run before the caller looks.
        Screens.settle();
    }

    private static Dialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }
}
