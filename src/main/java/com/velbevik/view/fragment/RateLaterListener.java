package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;

/**
 * "Later" choice: sets the remind flag and resets the counter to zero so the wait starts over.
 */
final class RateLaterListener implements View.OnClickListener {
    final RateAppDialogFragment dialog;



    RateLaterListener(final RateAppDialogFragment dialog) {
        super();

        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {
        // registration of the choice
        ((AbstractMtripActivity) dialog.getActivity()).trackEvent("Rating_request", "Rating_MAYBE", "");
        final AppPreferences settings = AppPreferences.getInstance(dialog.getActivity().getApplicationContext());

        // On veut me notifier plus tard donc on règle un flag
        settings.putBoolean("REMIND_ME_LATER", true);

        // On règle un compteur à 0
        settings.putInt("COUNTER", 0);

        // On ferme le dialogue
        dialog.dismiss();
    }
}
