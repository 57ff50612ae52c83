/*
 * Handles the yes button of PopUpDialogFragment: it asks GuideUpdater to update the guide if
 * connected, using the owner's activity, then dismisses the dialog.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.data.GuideUpdater;
import com.velbevik.view.AbstractMtripActivity;

final class ConfirmClickListener implements View.OnClickListener {
    final PopUpDialogFragment owner;

    ConfirmClickListener(final PopUpDialogFragment popUpDialogFragment) {
        owner = popUpDialogFragment;
    }

    @Override
    public final void onClick(final View v) {
        GuideUpdater.updateGuideIfConnected((AbstractMtripActivity) owner.getActivity());
        owner.dismiss();
    }
}
