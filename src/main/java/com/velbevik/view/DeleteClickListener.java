/*
 * Handles a tap on a guide row's delete button in the edit list. If the guide's package has the
 * accommodation preference, no deletion happens here: a yes/cancel dialog is shown instead, tagged
 * with the guide code. Otherwise the activity deletes the guide at once. The code is read from the
 * holder at click time, so a recycled row acts on its current guide.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

final class DeleteClickListener implements View.OnClickListener {
    final EditListAdapter adapter;
    final EditViewHolder holder;

    DeleteClickListener(EditListAdapter adapter, EditViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Context applicationContext = this.adapter.activity.getApplicationContext();
        // The returned instance is discarded; only the call's side effects matter before the
        // preference lookup below.
        AppConfig.getInstance(applicationContext);
        // The preference key is the app package built from this row's guide code, so each guide is
        // checked on its own.
        boolean showsAccommodation = AppPreferences.showsAccommodation(AppConfig.buildAppPackage(applicationContext, this.holder.code), applicationContext);
        if (showsAccommodation) {
            Navigator navigator = Navigator.getInstance();
            FragmentManager manager = this.adapter.activity.getSupportFragmentManager();
            String yesLabel = this.adapter.activity.getString(R.string.YES);
            String cancelLabel = this.adapter.activity.getString(R.string.Cancel);
            String message = this.adapter.activity.getString(R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__);
            String code = this.holder.code;
            // 955 is the dialog id, and the guide code goes along as the tag so the dialog's
            // answer can be tied to this guide.
            int dialogId = 955;
            navigator.showDialogWithTag(manager, yesLabel, cancelLabel, message, dialogId, code);
        } else {
            // No confirmation in this branch; the guide is deleted right away.
            this.adapter.activity.deleteGuide(this.holder.code);
        }
    }
}
