/*
 * Caches the subviews of one check-in list row, found by id once when the row is inflated, so that
 * GuideBrowserCheckInListAdapter can store it as the row view's tag and fill it for each cursor
 * row without repeating findViewById.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class CheckInRowHolder {
    /**
     * Set during binding to the row's _id value, not to its place in the list.
     */
    public int position;
    public final View featuredView;
    public TextView cityAreaView;
    public final TextView distanceView;
    public final TextView titleView;
    public RatingTextView ratingView;
    public final TextView addressView;
    public PriceIconTextView priceRangeView;
    public final ViewGroup thumbContainer;
    public View addToListButton;
    public View favoriteButton;
    public View useInTripView;
    public final PositionImageView photoView;
    public final TextView visitedView;

    public CheckInRowHolder(View view) {
        // Each cast assumes the layout declares the id with a matching widget type; a mismatch
        // throws ClassCastException here, and an id missing from the layout leaves the field null.
        this.featuredView = view.findViewById(R.id.featuredIV);
        this.cityAreaView = (TextView) view.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView) view.findViewById(R.id.poiDistanceTV);
        this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        this.priceRangeView = (PriceIconTextView) view
                .findViewById(R.id.priceRangeIV);
        this.thumbContainer = (ViewGroup) view
                .findViewById(R.id.poiThumbRL);
        this.addToListButton = view.findViewById(R.id.addToPoiListTB);
        this.favoriteButton = view.findViewById(R.id.favoriteIV);
        this.useInTripView = view.findViewById(R.id.useInTripIV);
        this.photoView = (PositionImageView) view.findViewById(R.id.photoIV);
        this.visitedView = (TextView) view.findViewById(R.id.checkVisiteIV);
        // The distance view stays visible for every row; the adapter writes an empty string
        // instead of hiding it when no location is known.
        distanceView.setVisibility(View.VISIBLE);
        
    }
}
