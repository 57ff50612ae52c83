/*
 * Closes the owning PopUpDialogFragment from its no button; dismiss does not trigger onCancel, so
 * the stored timestamp stays.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final PopUpDialogFragment owner;

    DismissClickListener(final PopUpDialogFragment popUpDialogFragment) {
        owner = popUpDialogFragment;
    }

    @Override
    public final void onClick(final View v) {
        owner.dismiss();
    }
}
