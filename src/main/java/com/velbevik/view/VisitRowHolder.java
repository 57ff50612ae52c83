/*
 * Finds each view of a visit row by id once, in the constructor. A field is null for any id
 * missing from the inflated layout, and toString falls back to SwitchRowTag's text when the title
 * view is absent.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

/**
 * Tag for visit rows: caches the row views along with the row state inherited from SwitchRowTag.
 */
final class VisitRowHolder extends SwitchRowTag {
	public TextView titleView;
    /**
     * Thumbnail of the custom PositionImageView type. The cast in the constructor fails if the
     * layout uses another class for this id.
     */
    public PositionImageView pictureView;

    public TextView categoryView;
    public View visitedView;

    public RatingTextView ratingView;

    public TextView cityAreaView;

    public VisitRowHolder(final View v) {
		visitedView = v.findViewById(R.id.visitedPoiTV);
		titleView = (TextView)v.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView) v.findViewById(R.id.poiRatingBarRB);
		categoryView = (TextView)v.findViewById(R.id.poiCategoryTV);
		cityAreaView = (TextView)v.findViewById(R.id.cityAreaTV);

		pictureView = (PositionImageView) v.findViewById(R.id.pictureThumbPIV);
	}

	@Override
	public final String toString() {
		// Uses the bound title as its text when the title view was found.
		return titleView != null ? titleView.getText().toString() : super.toString();
	}
}
