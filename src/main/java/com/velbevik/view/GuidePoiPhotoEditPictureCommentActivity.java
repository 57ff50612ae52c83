package com.velbevik.view;

import com.velbevik.model.PoiUpload;

/**
 * Allows to edit POI photo alt text
 *
 */
public class GuidePoiPhotoEditPictureCommentActivity extends EditPictureCommentActivity {

	@Override
	public final PoiUpload loadPicture() {
		// The picture is looked up with the facebookSession value as its id.
		return getTripDao().getPicture(facebookSession, -1, false);
	}

}
