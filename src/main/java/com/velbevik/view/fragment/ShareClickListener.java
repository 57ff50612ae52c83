/*
 * Share button handler for the stats screen: when the user is logged in to Facebook it starts trip
 * sharing, otherwise it opens the login chooser with mode and request code 54.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.view.AbstractMtripActivity;

final class ShareClickListener implements View.OnClickListener {
    final UserStatsFragment owner;

    ShareClickListener(final UserStatsFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(final View v) {
        if (FacebookLoginTask.isLoggedIn(owner.getActivity().getApplicationContext())) {
            Navigator.getInstance().startShareTrip(owner.getActivity());
        } else {
            Navigator.getInstance().startChooserLogin(54, (AbstractMtripActivity) owner.getActivity(), 54);
        }
    }
}
