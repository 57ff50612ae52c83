package com.velbevik.view;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.TimeCounter;

/**
 * picture detail poi view holder
 */
final class PoiPictureViewHolder extends PoiNoPictureViewHolder {
    /**
     * Same adapter as the superclass fields, typed for the picture columns.
     */
    final GuideBrowserListAdapter adapter4;
    public final PictureDetailViewHolder pictureHolder;

    /**
     * Build the view holder.
     * @param poiAdapter source adapter
     * @param newItemView The item view to cache in this view holder
     */
    public PoiPictureViewHolder(final GuideBrowserListAdapter poiAdapter,
                                final View newItemView) {
        super(poiAdapter, newItemView);
        this.adapter4 = poiAdapter;

        this.pictureHolder = new PictureDetailViewHolder(poiAdapter, newItemView);
    }


    @Override
    public final void bindView(final Cursor cursor) {
        // The superclass already sets the visit mark; it is recomputed here after the photo is
        // bound with the same rule, visited flag 1 and trip value equal to startDay.
        super.bindView(cursor);

        this.pictureHolder.bindPhoto(cursor);

        new StringBuilder().append(this.getClass().toString())
                .append(".ViewCacheAdapterPicture.bindDefaultView");
        new TimeCounter();

        // the visit check
        final boolean visited = cursor.getInt(this.adapter4.visitedColumn) == 1
                && this.adapter4.activity.startDay == cursor.getInt(this.adapter4.tripColumn);
        if (visited) {
            this.visitedView.setVisibility(View.VISIBLE);
        } else {
            this.visitedView.setVisibility(View.GONE);
        }
    }
}
