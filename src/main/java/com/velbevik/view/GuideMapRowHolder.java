/*
 * Holds the widgets of one guide map row, looked up once from the inflated view, alongside the id,
 * position, coordinates and used flag inherited from MapItem. GuideMapRowAdapter fills it in
 * bindView and stores it on the row view under tag key -111, and the add-button and row click
 * listeners read it. toString prefers the title text and falls back to MapItem's id form.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class GuideMapRowHolder extends MapItem {
    public final AddRemoveButtonTextView addButton;
    public TextView titleView;
    public RatingTextView ratingView;
    public TextView addressView;
    public PriceIconTextView priceView;
    public View itemView;
    public PositionImageView pictureView;

    public GuideMapRowHolder(View itemView) {
        this.itemView = itemView;
        this.addButton = (AddRemoveButtonTextView) itemView.findViewById(R.id.addToPoiListTB);
        this.titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) itemView.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView) itemView.findViewById(R.id.poiAdressTV);
        this.priceView = (PriceIconTextView) itemView.findViewById(R.id.priceRangeIV);
        this.pictureView = (PositionImageView) itemView.findViewById(R.id.pictureThumbPIV);
    }

    @Override
    public final String toString() {
        if (this.titleView != null) {
            return this.titleView.getText().toString();
        }
        return super.toString();
    }
}
