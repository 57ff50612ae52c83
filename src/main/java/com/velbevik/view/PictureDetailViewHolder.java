/*
 * Extends the picture holder so that binding also loads the image: after the base class sets the
 * symbol text, the row's picture URI and its id are passed to the activity's loadImage for
 * photoView.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.TimeCounter;

final class PictureDetailViewHolder extends PictureViewHolder {

    final GuideBrowserListAdapter adapter8;

    public PictureDetailViewHolder(final GuideBrowserListAdapter poiAdapter, final View newItemView) {
        super(poiAdapter, newItemView);
        this.adapter8=poiAdapter;
    }


    @Override
    public final void bindPhoto(final Cursor photoCursor) {

        super.bindPhoto(photoCursor);
        new StringBuilder().append(this.getClass().toString()).append(".ViewPictureHolder.bindDefaultView");
        new TimeCounter();

        final String uri = photoCursor.getString(this.adapter8.pictureColumn);
        adapter8.activity.loadImage(this.photoView, uri, photoCursor.getInt(this.adapter8.pictureMtripIdColumn));
    }

}
