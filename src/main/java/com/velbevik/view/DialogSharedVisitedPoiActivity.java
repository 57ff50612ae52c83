/*
 * Asks the user to confirm a visited point of interest and whether to share it on Facebook. The
 * switch state is stored under SHOULD_SHARE_ON_FB and used as its default next time. OK saves the
 * visit for the current trip and returns the result to the caller; cancel and back return
 * RESULT_CANCELED.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbevik.view.component.OnFavoriteChangedListener;
import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

public class DialogSharedVisitedPoiActivity extends AbstractMtripActivity {

    /**
     * Taken from the ID_POI_KEY extra, or -1 when the extra is missing.
     */
    int poiId;

    @Override
    protected final void handleBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected final void initServices(final Bundle aSavedInstanceState) {
        super.initServices(aSavedInstanceState);
        setContentView(R.layout.dialog_shared_visited_activity);
        poiId = getIntent().getIntExtra("ID_POI_KEY", -1);
        final SwitchButton shareSwitch = (SwitchButton) findViewById(R.id.shareOnFacebookSB);
        shareSwitch.setChecked(settings.getBoolean("SHOULD_SHARE_ON_FB", false));
        shareSwitch.setOnCheckListener(new OnFavoriteChangedListener() {

            @Override
            public void onFavoriteChanged(final int aId, final boolean aIsChecked) {
                // Each toggle is saved at once, so the choice holds even if the dialog is
                // cancelled.
                settings.putBoolean("SHOULD_SHARE_ON_FB", aIsChecked);
            }
        });
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                try {
                    // If saving throws, the exception is swallowed before finish, so the dialog
                    // stays open with no result set.
                    getTripDao().saveVisit(true, poiId, getTripDao().getCurrentTrip().tripId);
                    // With sharing on, the result is RESULT_OK with the action send_by_fbk and the
                    // POI id; otherwise it is RESULT_CANCELED, even though the visit was saved.
                    if (shareSwitch.isChecked()) {
                        Intent result = new Intent();
                        result.putExtra("IS_NEW_ENTRY", false);
                        result.putExtra("ID_POI_KEY", poiId);
                        result.setAction("send_by_fbk");
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                catch (Exception aE) {
                }
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                handleBack();
            }
        });
    }

}
