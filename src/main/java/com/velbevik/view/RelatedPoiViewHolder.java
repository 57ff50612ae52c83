package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * View holder used when Poi are listed in a ListView
 */
public final class RelatedPoiViewHolder {

    // Views which are part of single item
    public final TextView titleView;

    // ID of row
    public int poiId;

    // Position in Cursor
    public int position;

    /**
     * The layout must contain titlePoiTv; the lookup happens once per row view.
     */
    public RelatedPoiViewHolder(View v) {
        // Cache views
        titleView = (TextView) v.findViewById(R.id.titlePoiTv);
    }
}
