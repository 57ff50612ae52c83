/*
 * Opens a yes/no confirmation dialog asking whether to log out, using the owner's child fragment
 * manager. 48 is the key that UserProfileFragment.onPhotoSelected checks before starting
 * LogoutTask.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.quito.guide.R;

final class LogoutClickListener implements View.OnClickListener {
    final UserProfileFragment owner;

    LogoutClickListener(final UserProfileFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(final View v) {
        Navigator.getInstance().showDialogWithTag(owner.getChildFragmentManager(), owner.getString(R.string.YES),
                owner.getString(R.string.NO), owner.getString(R.string.Log_out_from_account) + " ?", 48, null);
    }
}
