package com.velbevik.view;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;

/** The last dialog the app showed: what it says, and a tap on one of its labels. */
final class Dialogs {
    private Dialogs() {
    }

    static String latestText() {
        return AppRunner.text(latest().getWindow().getDecorView());
    }

    static void tap(String label) throws Exception {
        View view = find(latest().getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" in the dialog:\n" + latestText(), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.settle();
    }

    private static Dialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    private static View find(View view, String label) {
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
