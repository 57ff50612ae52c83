package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quito.guide.R;

//View holder used when Suggested Tours are listed in a ListView
final class SuggestedTourViewHolder {

    // Views which are part of single item
    public final TextView titleView;

    // View of photo
    public ImageView photoView;

    // ID of row
    public int poiId;

    // Position in list
    public int position;

    /**
     * Lookups happen once per inflated row; recycled rows reuse these references.
     */
    public SuggestedTourViewHolder(View v) {
        // Cache views
        titleView = (TextView) v.findViewById(R.id.titlePoiTv);
        photoView = (ImageView) v.findViewById(R.id.photoSuggestedTourIV);

    }
}
