/*
 * Caches the direction, instruction and distance text views of a banner page so the pager adapter
 * can fill them without repeated lookups; latitude and longitude keep the instruction's location
 * for that page.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class DirectionBannerViewHolder {

    public final TextView directionView;

    public final TextView instructionsView;

    public final TextView distanceView;

    public double latitude;

    public double longitude;

    public DirectionBannerViewHolder(View view) {
        super();
        directionView = (TextView) view.findViewById(R.id.directionTV);
        instructionsView = (TextView) view.findViewById(R.id.directionsInstructionsTV);
        distanceView = (TextView) view.findViewById(R.id.distanceTV);
    }
}
