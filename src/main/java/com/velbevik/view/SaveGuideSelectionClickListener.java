/*
 * Save-button listener for GuideVoyageSelectionActivity that passes each tap to the static
 * startAuthentication, the same entry point SendGuideSelectionTask calls when it retries.
 */
package com.velbevik.view;

import android.view.View;

/**
 * Save button handler. Each tap starts a new send of the pending selection.
 */
final class SaveGuideSelectionClickListener implements View.OnClickListener {
    final GuideVoyageSelectionActivity activity;

    SaveGuideSelectionClickListener(GuideVoyageSelectionActivity guidevoyageselectionactivity) {
        activity = guidevoyageselectionactivity;
    }

    @Override
    public final void onClick(View view) {
    	GuideVoyageSelectionActivity.startAuthentication(activity);
    }
}
