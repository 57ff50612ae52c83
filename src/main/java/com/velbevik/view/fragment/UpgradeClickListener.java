/*
 * Shows the fragment's message for this app's package when the upgrade button is tapped. It is the
 * same message PurchaseStatusTask shows for an unconfirmed purchase.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.View;

import com.velbevik.util.AppConfig;

final class UpgradeClickListener implements View.OnClickListener{
    final PreviousFooterFragment fragment;

    UpgradeClickListener(PreviousFooterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Context context = fragment.getActivity().getApplicationContext();
        AppConfig.getInstance(context);
        fragment.showMessage(AppConfig.getAppPackage(context));
    }
}
