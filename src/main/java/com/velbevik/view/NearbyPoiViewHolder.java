/*
 * Plain holder for a POI list row, not a RecyclerView holder: the constructor looks up the widgets
 * once, and the public fields are left for other code to read and fill.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

/**
 * Caches one POI list row's widgets plus the position, visit state and rank bound to it.
 */
final class NearbyPoiViewHolder {
	
	/**
	 * The final widget fields are fixed by the constructor, while the non-final ones can be
	 * replaced later.
	 */
	public final TextView titleView;
	
	public RatingTextView ratingView;
	
	public final TextView addressView;
	
	public PriceIconTextView priceView;
	
	public TextView favoriteIcon;
	
	public TextView useInTripIcon;
	
	/**
	 * visitState, latitude, longitude and rank are not touched here; they start at 0 until other
	 * code sets them.
	 */
	public int visitState;
	
	public final TextView checkVisitedView;

	public final PositionImageView photoView;

	public final TextView distanceView;

	public TextView cityAreaView;
	
	public final ViewGroup thumbContainer;
	
	public double latitude;
	
	public double longitude;

    protected int rank;

    CompassView compassView;
	
	/**
	 * Each lookup gives null when its id is absent from the row layout. Only the compass is used
	 * right away, so any other missing widget surfaces later, when its field is used.
	 */
	public NearbyPoiViewHolder(View view) {
		super();
        // cityAreaView
        cityAreaView = (TextView) view.findViewById(R.id.cityAreaTV);
        // poiDistanceTV
        distanceView = (TextView) view.findViewById(R.id.poiDistanceTV);
		// poiTitleTV
		titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        // poiRatingBarRB
        ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
        // poiAdressTV
        addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        // priceRangeIV
        priceView = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);
        // Poi Thumb Relative Layout
        thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
        // Poi Thumb Favorite Icon
        favoriteIcon = (TextView) view.findViewById(R.id.favoriteIV);
        // Poi Thumb Trip Icon
        useInTripIcon = (TextView) view.findViewById(R.id.useInTripIV);
        photoView = (PositionImageView) view.findViewById(R.id.photoIV);
		checkVisitedView = (TextView) view.findViewById(R.id.checkVisiteIV);
        compassView = (CompassView) view.findViewById(R.id.compassCV);
        // The compass starts hidden; it must exist in the layout or this call throws.
        compassView.setVisibility(View.INVISIBLE);
	}

}
