/*
 * Row holder for the pass tour list. The constructor sizes the picture to a quarter of the screen
 * height. bind fills the row from the adapter's cursor at its current position, using the column
 * indexes the adapter holds, and a tap hands the POI id and the data position to the activity.
 * Which parts show depends on the activity's flags (allowEmpty, hasDistanceInfo, showExtraInfo,
 * specialCity) and on which optional columns the adapter found.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class PassTourPoiViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
	public final TextView titleView;
	public final PositionImageView photoView;
	public final View featuredView;
	public final ViewGroup thumbLayout;

	public TextView priceRangeView;
	public RatingTextView ratingView;
	public TextView favoriteView;
	public View useInTripView;
	
	final PassTourListAdapter adapter;
	
	public int position;
	public int poiId;
	
	public PassTourPoiViewHolder(PassTourListAdapter adapter, View view) {
		super(view);
		view.setOnClickListener(this);
		this.adapter = adapter;
		featuredView = view.findViewById(R.id.featuredIV);
		
		titleView = (TextView)view.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView)view.findViewById(R.id.poiRatingBarRB);
		priceRangeView = (TextView)view.findViewById(R.id.priceRangeIV);
		thumbLayout = (ViewGroup)view.findViewById(R.id.poiThumbRL);
		favoriteView = (TextView)view.findViewById(R.id.favoriteIV);
		useInTripView = view.findViewById(R.id.useInTripIV);
		photoView = (PositionImageView)view.findViewById(R.id.photoIV);
				
		AppPreferences appPrefs = AppPreferences.getInstance(view.getContext());
		// For a screen height of 1920 px, both the picture and its container get 480 px.
		int photoViewSize = appPrefs.screenHeight / 4;
		photoView.getLayoutParams().height = photoViewSize;
		thumbLayout.getLayoutParams().height = photoViewSize;
	}

	/**
	 * bind reads the cursor's current row, so the cursor must be moved before the call; the stored
	 * position is that cursor position.
	 */
	public final void bind(Cursor cursor) {
		final boolean allowEmpty = adapter.activity.allowEmpty;
		int pos = cursor.getPosition();
		position = pos;

		featuredView.setVisibility(View.GONE);
		// A featured column index of 0 or below counts as absent, and the row background is then
		// left unchanged.
		if (adapter.featuredColumn > 0) {
			if (cursor.getInt(adapter.featuredColumn) == 1) {
				featuredView.setVisibility(View.VISIBLE);
				this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
			} else
				this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
		}

		int poiId = cursor.getInt(adapter.idColumn);
		this.poiId = poiId;

		String name = cursor.getString(adapter.nameColumn);

		boolean hasPhoto = adapter.activity.hasDistanceInfo;
		// With hasDistanceInfo false and allowEmpty true, the row's show-picture column decides,
		// and a value of 1 shows the thumbnail.
		if (!hasPhoto && allowEmpty) {
			int showPhoto = cursor.getInt(adapter.showPictureColumn);
			hasPhoto = showPhoto == 1;
		}
		if (hasPhoto) {
			thumbLayout.setVisibility(View.VISIBLE);
			photoView.defaultText = cursor.getString(adapter.municipalityColumn);
			String url = cursor.getString(adapter.pictureColumn);
			// An empty picture URL hides both the container and the picture, even when a photo was
			// wanted.
			if (StringUtils.isEmpty(url)) {
				thumbLayout.setVisibility(View.GONE);
				photoView.setVisibility(View.GONE);
			} else {
				photoView.setVisibility(View.VISIBLE);
				adapter.activity.loadImage(photoView, url, cursor.getInt(adapter.pictureMtripIdColumn));
			}
		} else {
			thumbLayout.setVisibility(View.GONE);
		}
		
		titleView.setText(name);

		if (adapter.activity.showExtraInfo) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);
		} else
			ratingView.setVisibility(View.INVISIBLE);

		// The favorite mark is hidden whenever allowEmpty is set, whatever the column holds.
		if (!allowEmpty && cursor.getFloat(adapter.favoriteColumn) == 1)
			favoriteView.setVisibility(View.VISIBLE);
		else
			favoriteView.setVisibility(View.INVISIBLE);

		int usedInTrip = cursor.getInt(adapter.usedInTripColumn);
		useInTripView.setVisibility(usedInTrip == 1 ? View.VISIBLE : View.INVISIBLE);

		// Prices show only when both the price column and the booking column exist; otherwise the
		// price view keeps its earlier state.
		if (adapter.priceCatColumn != -1 && adapter.bookingIdColumn != -1) {
			final TextView priceRangeView = this.priceRangeView;
			priceRangeView.setVisibility(View.VISIBLE);
			double value = -1;
			if (cursor.getString(adapter.priceCatColumn) != null) {
				// A booked place in a special city has its stored price multiplied by the current
				// rate first; a null price stays at -1, which clears the text below.
				if (cursor.getInt(adapter.bookingIdColumn) > 0 && adapter.activity.specialCity) {
					value = cursor.getDouble(adapter.priceCatColumn) * adapter.activity.currentPassTour.rate;
				} else {
					value = cursor.getDouble(adapter.priceCatColumn);
				}
			}
			String priceLevel;
			if (value <= 0) {
				priceRangeView.setText("");
			} else {
				try {
					if (!adapter.activity.passTourInfo.equals(adapter.activity.currentPassTour)) {
						double convertedPrice = value;
						convertedPrice *= adapter.activity.passTourInfo.rate;
						// Example: a value of 100 with rates 2 and 4 gives 100 * 2 / 4 = 50; the
						// int cast drops any fraction before formatting.
						convertedPrice /= adapter.activity.currentPassTour.rate;
						priceLevel = adapter.activity.priceFormat.format((int) convertedPrice);
						priceRangeView.setText(priceLevel);
					} else {
						// drop a trailing ".0" from whole amounts
						String priceText = String.valueOf(value);
						int posDecimal = priceText.length() - 2;
						// For 12.0 the text is "12.0", posDecimal is 2 and the trailing ".0" is
						// cut off, giving "12"; "12.5" is kept as it is.
						if (priceText.charAt(posDecimal) == '.' && priceText.charAt(posDecimal + 1) == '0') {
							priceText = priceText.substring(0, posDecimal);
						}
						String priceUnit = adapter.activity.currentPassTour.code;
						if (MtripUtils.usesDecimalPrice(adapter.activity.currentPassTour))
							priceText += " " + adapter.activity.currentPassTour.symbol;
						else
							priceText += " " + priceUnit;
						priceRangeView.setText(priceText);
					}
				} catch (Exception e) {
					priceRangeView.setText("");
				}
			}
		}
	}

	@Override
	public final void onClick(View v) {
		// The adapter maps this holder's adapter position to the data position passed on with the
		// POI id.
		adapter.activity.openSubject(poiId, adapter.getDataPosition(getAdapterPosition()));
	}

}
