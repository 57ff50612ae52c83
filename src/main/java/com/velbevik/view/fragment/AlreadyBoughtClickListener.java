/*
 * Handles the footer's already-bought button. When the host activity confirms a network
 * connection, it starts a background purchase status check, and PurchaseStatusTask acts on the
 * result.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class AlreadyBoughtClickListener implements View.OnClickListener{
    final PreviousFooterFragment fragment;

    AlreadyBoughtClickListener(PreviousFooterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AbstractMtripActivity activity = (AbstractMtripActivity) fragment.getActivity();
        if (activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            new PurchaseStatusTask(this).execute();
        }
    }
}
