package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;
import com.quito.guide.R;

/**
 * Use the optimized cache view holder for the cursor adpater
 */
class PictureViewHolder {
    /**
     * Supplies the symbol and picture column indices and, in the subclass, the activity that loads
     * the image.
     */
    final GuideBrowserListAdapter adapter;
    public final ViewGroup thumbContainer;
    public final PositionImageView photoView;



    /**
     * Build the view holder.
     * @param poiAdapter source adapter
     * @param newItemView The parent view to cache in this view holder
     */
    public PictureViewHolder(final GuideBrowserListAdapter poiAdapter, final View newItemView) {
        this.adapter = poiAdapter;

        // Get the views
        this.thumbContainer = (ViewGroup) newItemView.findViewById(R.id.poiThumbRL);
        this.photoView = (PositionImageView) newItemView.findViewById(R.id.photoIV);

        // Scale the item in guide mode
        if (GuideBrowserListActivity.guideMode) {
            int scaledHeight = AppPreferences.getInstance(newItemView.getContext()).screenHeight / 4;
            this.photoView.getLayoutParams().height = scaledHeight;
            this.thumbContainer.getLayoutParams().height = scaledHeight;
        }
    }

    /**
     * Set the symbol text of the photo view.
     * @param photoCursor the row cursor
     */
    public void bindPhoto(final Cursor photoCursor) {
        // The symbol is shown in the photo view as its default text.
        this.photoView.defaultText = photoCursor.getString(this.adapter.symbolColumn);
    }
}
