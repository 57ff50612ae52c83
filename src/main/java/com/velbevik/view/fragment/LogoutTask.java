/*
 * Logs the user out off the main thread. onPreExecute disables the profile view and shows loading
 * indicator 95. doInBackground logs out of Facebook and clears stored user data through the three
 * DAOs. onPostExecute hides the indicator and switches the views to the logged-out look.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.facebook.login.LoginManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;

final class LogoutTask extends AsyncTask<Void, Void, Boolean> {
    final UserProfileFragment owner;

    LogoutTask(final UserProfileFragment fragment) {
        owner = fragment;
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        return doLogout();
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // If the activity is gone, nothing is touched, including the loading indicator; each view
        // is null-checked because onDestroy clears them.
        if (!owner.isActivityGone()) {
            ((AbstractMtripActivity) owner.getActivity()).hideLoading(95);
            if (owner.loginButton != null) {
                owner.loginButton.setVisibility(View.VISIBLE);
            }
            if (owner.nameView != null) {
                owner.nameView.setVisibility(View.INVISIBLE);
            }
            if (owner.contentView != null) {
                owner.contentView.setEnabled(true);
            }
            if (owner.avatarView != null) {
                owner.avatarView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // contentView is used without a null check, so the task must be started while the
        // fragment's views exist.
        owner.contentView.setEnabled(false);
        ((AbstractMtripActivity) owner.getActivity()).showLoading(95);
    }

    private Boolean doLogout() {
        Boolean val;
        try {
            LoginManager.getInstance().logOut();
            // The result of clearUserData becomes the task's result.
            val = AppPreferences.getInstance(owner.getActivity().getApplicationContext()).clearUserData(owner.getActivity()
                    .getApplicationContext(), owner.getSecondaryDao(), owner.getPrimaryDao(), owner.getTertiaryDao());
        } catch (final Exception e) {
            // Any exception gives FALSE; onPostExecute ignores the result, so the views are reset
            // either way.
            val = Boolean.FALSE;
        }
        return val;
    }
}
