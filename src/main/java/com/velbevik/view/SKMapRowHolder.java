/*
 * Keeps the child views of one SK map row, found once by id in the inflated row, so
 * SKMapRowAdapter can rebind the row without new lookups. The id, coordinates, position and used
 * flag written to it come from the MapItem base.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class SKMapRowHolder extends MapItem
{
    final public AddRemoveButtonTextView addButton;

    public PositionImageView pictureView;
    public RatingTextView ratingView;
    public TextView titleView;
    public TextView addressView;
    public PriceIconTextView priceView;

    public View itemView;

    public SKMapRowHolder(View outerView)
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
     * Shows the title text when the title view was found, and otherwise the inherited toString.
     */
    @Override
	public final String toString(){
    	if (titleView != null)
    		return titleView.getText().toString();
    	else
    		return super.toString();
    }
}
