/*
 * Caches the child views of one map row, looked up once by id in the inflated row, so the Google
 * row adapter can rebind the row without new lookups. The id, coordinates and used flag that the
 * adapter writes come from the MapItem base; the row position is kept here in position2.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class GoogleMapRowHolder extends MapItem
{
    final public AddRemoveButtonTextView addButton;

    public PositionImageView pictureView;
    public RatingTextView ratingView;
    public TextView titleView;
    public TextView addressView;
    public PriceIconTextView priceView;

    /**
     * Cursor position of the bound row, written by the Google adapter's bindView.
     */
    public int position2;
    public View itemView;

    public GoogleMapRowHolder(View outerView)
    {
		this.itemView = outerView;
		
        final View view = outerView;

        addButton = (AddRemoveButtonTextView) view.findViewById(R.id.addToPoiListTB);

        titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
        addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        priceView = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);
        pictureView = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
    }
    
    /**
     * Uses the shown title text, and falls back to the inherited toString when the title view was
     * not found.
     */
    @Override
	public final String toString(){
    	if (titleView != null)
    		return titleView.getText().toString();
    	else
    		return super.toString();
    }
}
