/*
 * Looks up the views of one itinerary row once and keeps them together with the row's trip id,
 * which ItineraryItemsAdapter sets on each bind and reads on click.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.view.component.PositionImageView;
import com.quito.guide.R;

final class ItineraryViewHolder {
    
    public final TextView titleView;
    public final TextView visitsView;
    public int tripId;
    public final PositionImageView photoView;

    public ItineraryViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.titleNameTV);
        visitsView = (TextView) view.findViewById(R.id.visitTV);
        photoView = (PositionImageView) view.findViewById(R.id.photoIV);
        // Fixed default text and typeface for the photo view, set once per inflated row.
        photoView.defaultText = ">";
        photoView.setTextTypeface(FontManager.getMtripTypeface(view.getContext()));
    }

}
