/*
 * Reuses the postcard picture-change dialog for a point of interest, with its own layout and
 * keeping the current photo turned off.
 */
package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;
import com.quito.guide.R;

public class DialogChangePicturePoiActivity extends DialogChangePicturePostCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_change_picture_poi_activity;
    }

    /**
     * Always false for this dialog.
     */
    @Override
    public final boolean isKeepPhotoAllowed() {
        return false;
    }

}
