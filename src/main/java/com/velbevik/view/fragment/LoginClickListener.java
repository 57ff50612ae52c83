/*
 * Opens the login chooser from the profile screen. It starts GuideChooserMtripLoginActivity for a
 * result, so the reply returns to UserProfileFragment.onActivityResult.
 */
package com.velbevik.view.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.view.GuideChooserMtripLoginActivity;

final class LoginClickListener implements View.OnClickListener {
    final UserProfileFragment owner;

    LoginClickListener(final UserProfileFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(final View v) {
        Navigator.getInstance();
        final Fragment fragment = owner;
        final Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                GuideChooserMtripLoginActivity.class);
        // 54 is passed as both the mode extra and the request code; onActivityResult refreshes the
        // login state only for request code 54.
        intent.putExtra("MODE_KEY", 54);
        fragment.startActivityForResult(intent, 54);
    }
}
