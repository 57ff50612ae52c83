/*
 * Handles the yes button of the rate dialog. It records in the app preferences that a vote
 * happened, then, if a network is available, opens the store page for this package and dismisses
 * the dialog.
 */
package com.velbevik.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class RateYesListener implements View.OnClickListener {
    final RateAppDialogFragment dialog;



    RateYesListener(final RateAppDialogFragment dialog) {
        super();

        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {
        final AppPreferences settings = AppPreferences.getInstance(dialog.getActivity().getApplicationContext());

        // On vote donc ne plus m'afficher le dialogue
        settings.putBoolean("ALREADY_VOTED", true);
        // These flags and the counter reset are written before the network check, so they stay set
        // even when the user is offline and the store is never opened.
        settings.putBoolean("REMIND_ME_LATER", false);

        // On règle un compteur à 0
        settings.putInt("COUNTER", 0);

        Intent intent;
        try {
            // DONT_ASK_AGAIN, the tracking event and the store page happen only when a network is
            // available.
            if (((AbstractMtripActivity) dialog.getActivity()).checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                settings.putBoolean("DONT_ASK_AGAIN", true);
                // registration of the choice
                ((AbstractMtripActivity) dialog.getActivity()).trackEvent("Rating_request", "Rating_YES", "");
                // The market URI is built from the running package name. If no app handles it, the
                // ActivityNotFoundException is caught and the dialog still closes.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + dialog.getActivity().getPackageName()));
                dialog.startActivity(intent);
            }
        } catch (final ActivityNotFoundException anfe) { }

        // Et on ferme le dialogue
        dialog.dismiss();
    }
}
