package com.velbevik.view;

import android.database.Cursor;
import android.view.View;

/**
 * Use the optimized cache view holder for the cursor adpater
 */
final class TourPictureViewHolder extends TourNoPictureViewHolder {
    /**
     * Same adapter as the superclass field.
     */
    final GuideBrowserListAdapter adapter7;
    private final PictureDetailViewHolder pictureHolder;

    /**
     * Build the view holder.
     * @param poiAdapter source adapter
     * @param newItemView The item view to cache in this view holder
     */
    public TourPictureViewHolder(final GuideBrowserListAdapter poiAdapter, final View newItemView) {
        super(poiAdapter, newItemView);
        this.adapter7 = poiAdapter;

        this.pictureHolder = new PictureDetailViewHolder(poiAdapter, newItemView);
    }


    @Override
    public final void bindView(final Cursor cursor) {
        // The price and shared fields are bound before the photo.
        super.bindView(cursor);
        this.pictureHolder.bindPhoto(cursor);
    }
}
