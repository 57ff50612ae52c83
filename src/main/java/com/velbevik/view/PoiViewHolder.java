/*
 * Caches the views of one trip map row so bindView can fill them without looking them up again.
 * The data fields it inherits from BaseViewHolder carry the row's ids and position to
 * TripMapRowClickListener.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

// Referenced classes of package com.velbevik.view:
//            BaseViewHolder

final class PoiViewHolder extends BaseViewHolder
{

    public TextView addressView;
    public TextView positionView;
    public PositionImageView pictureView;
    public RatingTextView ratingView;
    public TextView timeView;
    public TextView titleView;
    public View walkIcon;

    /**
     * Any field is null if the given layout lacks that id, because findViewById returns null then.
     */
    public PoiViewHolder(View view)
    {
        super();
        timeView = (TextView)view.findViewById(R.id.poiTimeTV);
        titleView = (TextView)view.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView)view.findViewById(R.id.poiRatingBarRB);
        addressView = (TextView)view.findViewById(R.id.poiAdressTV);
        pictureView = (PositionImageView)view.findViewById(R.id.pictureThumbPIV);
        positionView = (TextView)view.findViewById(R.id.positionTV);
        walkIcon = view.findViewById(R.id.walkIV);
    }

    @Override
    public final String toString()
    {
        // Falls back to the inherited toString when the layout had no title view.
        if (titleView != null)
        {
            return titleView.getText().toString();
        } else
        {
            return super.toString();
        }
    }
}
