/*
 * Reuses the postcard picture-change dialog with the journal add-picture layout and keeping the
 * photo disabled; tapping the screen's root view closes it.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;
import com.quito.guide.R;

public class GuideTripJournalAddPictureDActivity extends
		DialogChangePicturePostCardActivity {

	@Override
	public final int getLayoutId() {
		return R.layout.guide_trip_journal_add_picture;
	}

	@Override
	public final boolean isKeepPhotoAllowed() {
		return false;
	}
	
    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content frame is the root of the shown layout, so a tap that no
        // inner view handles goes back.
        rootView.getChildAt(0).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }


}
