/*
 * Holds the widgets of one trip map row, looked up from the inflated view, on top of the inherited
 * fields that TripMapRowAdapter fills in bindView, such as id, position, coordinates, duration and
 * dayPeriod. The adapter stores it on the row under tag key -111 and passes it to the row click
 * listener. toString shows the title text when a title view exists.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class TripMapRowHolder extends ItineraryEntry {
    public PositionImageView pictureView;
    public TextView positionView;
    public TextView titleView;
    public TextView addressView;
    public RatingTextView ratingView;
    public TextView timeView;
    public View walkView;

    public TripMapRowHolder(View v) {
        this.timeView = (TextView) v.findViewById(R.id.poiTimeTV);
        this.titleView = (TextView) v.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) v.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView) v.findViewById(R.id.poiAdressTV);
        this.pictureView = (PositionImageView) v.findViewById(R.id.pictureThumbPIV);
        this.positionView = (TextView) v.findViewById(R.id.positionTV);
        // walkView is a plain View; the adapter only changes its visibility.
        this.walkView = v.findViewById(R.id.walkIV);
    }

    @Override
    public final String toString() {
        if (this.titleView != null) {
            return this.titleView.getText().toString();
        }
        return super.toString();
    }
}
