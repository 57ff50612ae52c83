/*
 * Adds a picture to the no-picture row. The base binding runs first, then the shared
 * PictureViewHolder sets the photo's symbol text, and the visited mark is set again with the
 * base's rule: visited column 1 and trip column equal to activity.startDay.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.TimeCounter;

final class PoiPictureAltViewHolder extends PoiNoPictureViewHolder {
    final GuideBrowserListAdapter adapter5;
    public final PictureViewHolder pictureHolder;

    /**
     * Build the view holder.
     * @param poiAdapter source adapter
     * @param newItemView The item view to cache in this view holder
     */
    public PoiPictureAltViewHolder(final GuideBrowserListAdapter poiAdapter,
                                   final View newItemView) {
        super(poiAdapter, newItemView);
        this.adapter5 = poiAdapter;
        // Shares the row's item view. In guide mode its constructor sets the photo and thumbnail
        // heights to a quarter of the screen height.
        this.pictureHolder = new PictureViewHolder(poiAdapter, newItemView);
    }

    @Override
    public final void bindView(final Cursor cursor) {
        super.bindView(cursor);

        this.pictureHolder.bindPhoto(cursor);

        new StringBuilder().append(this.getClass().toString())
                .append(".ViewCacheAdapterPicture.bindDefaultView");
        new TimeCounter();

        // the visit check
        final boolean visited = cursor.getInt(this.adapter5.visitedColumn) == 1 && this.adapter5.activity.startDay == cursor.getInt(this.adapter5.tripColumn);
        if (visited) {
            this.visitedView.setVisibility(View.VISIBLE);
        } else {
            this.visitedView.setVisibility(View.GONE);
        }
    }
}
