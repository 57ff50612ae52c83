/*
 * Caches the child views of one point-of-interest list row and fills them from the cursor's
 * current row in bind. Column indexes, the selected id and screen-wide settings (favorites-only
 * mode, empty-allowed mode, extra info, search origin, trip date) are read from the owning adapter
 * and its activity, so these must be set before any row is bound. Each visibility toggle sets both
 * of its states, so a recycled row does not keep the look of its previous item.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.quito.guide.R;

final class PoiListRowHolder extends RecyclerView.ViewHolder {

	public final TextView distanceView;
	public final TextView titleView;
	public final TextView addressView;
	public final PositionImageView photoView;
	public final View featuredView;
	public final AddRemoveButtonTextView addButton;
	public RemoveButtonTextView removeButton;
	public final ViewGroup thumbLayout;
	public ViewGroup removeLayout;
	public final TextView visitedView;

	public TextView cityAreaView;
	public RatingTextView ratingView;
	public PriceIconTextView priceIconView;
	public View favoriteView;
	public View useInTripView;
	private View itemView;
	final NearAccomodationAdapter adapter;
	public boolean inTrip;
	public int position;
	public Button deleteButton;

	/**
	 * Looks each child view up once so that bind can reuse them for every row the holder is
	 * recycled into; itemView and convertView are the same view here.
	 */
	public PoiListRowHolder(NearAccomodationAdapter adapter, View convertView) {
		super(convertView);
		this.adapter = adapter;
		itemView = convertView;

		featuredView = convertView.findViewById(R.id.featuredIV);
		cityAreaView = (TextView)convertView.findViewById(R.id.cityAreaTV);

		distanceView = (TextView)convertView.findViewById(R.id.poiDistanceTV);
		titleView = (TextView)convertView.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView)convertView.findViewById(R.id.poiRatingBarRB);
		addressView = (TextView)convertView.findViewById(R.id.poiAdressTV);
		priceIconView = (PriceIconTextView)convertView.findViewById(R.id.priceRangeIV);
		thumbLayout = (ViewGroup)convertView.findViewById(R.id.poiThumbRL);
		addButton = (AddRemoveButtonTextView)convertView.findViewById(R.id.addToPoiListTB);
		favoriteView = convertView.findViewById(R.id.favoriteIV);
		useInTripView = convertView.findViewById(R.id.useInTripIV);
		removeButton = (RemoveButtonTextView)convertView.findViewById(R.id.removeIV_ref);
		removeLayout = (ViewGroup)convertView.findViewById(R.id.removeIVRL);
		photoView = (PositionImageView)convertView.findViewById(R.id.photoIV);
		visitedView = (TextView)convertView.findViewById(R.id.checkVisiteIV);
		deleteButton = (Button) itemView.findViewById(R.id.deleteBtn);
		
	}

	public final void bind(Cursor cursor) {
		featuredView.setVisibility(View.GONE);
		// A column index of 0 or less is taken to mean there is no featured column, and in that
		// case the row background is left unchanged.
		if (adapter.featuredColumn > 0) {
			if (cursor.getInt(adapter.featuredColumn) == 1) {
				featuredView.setVisibility(View.VISIBLE);
				this.itemView.setBackgroundColor(adapter.activity.getResources().getColor(R.color.TGFeaturedColor));
			} else
				this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
		}

		int poiId = cursor.getInt(adapter.idColumn);
		// position holds the point's database id, not the adapter position, and it is compared
		// with adapter.selectedPosition below.
		position = poiId;
		RemoveButtonTextView removeButton = this.removeButton;
		
		if (adapter.activity.favoritesOnly && adapter.activity.allowEmpty)
			removeButton.setVisibility(View.VISIBLE);
		else
			removeButton.setVisibility(View.GONE);

		// In favorites-only mode the selected row shows its remove button in the added state and
		// shows the delete button in place of the distance text.
		removeButton.setAdded((adapter.activity.favoritesOnly) && adapter.selectedPosition == poiId);
		if ((adapter.activity.favoritesOnly) && adapter.selectedPosition == poiId) {
			deleteButton.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			distanceView.setVisibility(View.VISIBLE);
		}

		String name = cursor.getString(adapter.nameColumn);
		// The visited mark needs both the visited flag set to 1 and the visit's trip day equal to
		// the activity's startDay; a visit on another day leaves the mark invisible.
		boolean checkVisite = cursor.getInt(adapter.visitedColumn) == 1 && adapter.activity.startDay == cursor.getInt(adapter.visitTripColumn);

		// Thumbnails are shown for every row when distance info is present. Otherwise, in
		// empty-allowed mode, only rows with a trip id above zero and a show-picture flag of 1 get
		// one; for example, trip id 0 means no thumbnail.
		boolean hasPhoto = adapter.activity.hasDistanceInfo;
		if (!hasPhoto && adapter.activity.allowEmpty) {
			boolean notReference = cursor.getInt(adapter.tripIdColumn) > 0;
			if (notReference) {
				int showPhoto = cursor.getInt(adapter.showPictureColumn);
				hasPhoto = showPhoto == 1;
			}
		}
		if (hasPhoto) {
			thumbLayout.setVisibility(View.VISIBLE);
			// The symbol string is handed to the photo view as its default text before the image
			// load starts.
			photoView.defaultText = cursor.getString(adapter.symbolColumn);

			String url = cursor.getString(adapter.pictureColumn);

			adapter.activity.loadImage(photoView, url, cursor.getInt(adapter.pictureIdColumn));
		} else {
			thumbLayout.setVisibility(View.GONE);
		}
		if (checkVisite) {
			visitedView.setVisibility(View.VISIBLE);
		} else {
			visitedView.setVisibility(View.INVISIBLE);
		}

		titleView.setText(name);
		if (adapter.activity.showExtraInfo) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);
		} else
			ratingView.setVisibility(View.INVISIBLE);

		// Favorite marks are suppressed entirely in empty-allowed mode.
		boolean isFavorite = !adapter.activity.allowEmpty && cursor.getFloat(adapter.favoriteColumn) == 1;

		if (isFavorite)
			favoriteView.setVisibility(View.VISIBLE);
		else
			favoriteView.setVisibility(View.INVISIBLE);

		int usedInTrip = cursor.getInt(adapter.usedInTripColumn);
		useInTripView.setVisibility(usedInTrip == 1 ? View.VISIBLE : View.INVISIBLE);
		addressView.setText(cursor.getString(adapter.categoryColumn));
		cityAreaView.setVisibility(View.VISIBLE);
		MarkerFactory.bindCityArea(cityAreaView, adapter.headersEnabled,cursor, adapter.municipalityColumn, adapter.cityAreaColumn);

		// A MatrixCursor row already holds formatted distance text. Otherwise, a distance column
		// holds an angle that is converted to meters, and without that column the distance is
		// computed from the row's coordinates to the search origin. With no search origin, the
		// distance text is left unchanged.
		if (cursor instanceof MatrixCursor) {
			distanceView.setText(cursor.getString(adapter.distanceColumn));

		} else if (adapter.activity.accommodationSearch != null && adapter.distanceColumn != -1) {

			String distance = GeoUtils.formatDistance(adapter.activity.getApplicationContext(), GeoUtils.angleToMeters(cursor.getDouble(adapter.distanceColumn)), adapter.activity.hasLocationAccess);

			distanceView.setText(distance);
		} else if (adapter.activity.accommodationSearch != null) {
			double longitude = cursor.getDouble(adapter.longitudeColumn);
			double latitude = cursor.getDouble(adapter.latitudeColumn);

			String distance = GeoUtils.formatDistance(adapter.activity.getApplicationContext(), GeoUtils.distanceMeters(adapter.activity.accommodationSearch.getLatitude(), adapter.activity.accommodationSearch.getLongitude(), latitude, longitude), adapter.activity.hasLocationAccess);
			distanceView.setText(distance);
		}
		int priceRange = cursor.getInt(adapter.priceRangeColumn);
		// A price range of zero or below hides the icon.
		if (priceRange > 0) {
			priceIconView.setLevel(priceRange, false);
			priceIconView.setVisibility(View.VISIBLE);
		} else {
			priceIconView.setVisibility(View.INVISIBLE);
		}

		addButton.setVisibility(View.VISIBLE);
		inTrip = cursor.getInt(adapter.usedInTripColumn) == 1;
		// show the add state unless the point is already in the trip for the selected day
		boolean treated = !inTrip;
		// The trip database is queried only when the row's used-in-trip flag is 1. setAdded(false)
		// therefore results only when the flag is set and the point is in the trip for the
		// activity's start date.
		if (!treated) {
			if (!adapter.activity.tripDatabase.isInTrip(poiId, adapter.activity.startMonth, adapter.activity.startYear, adapter.activity.startDay))
				treated = true;
		}
		addButton.setAdded(treated);

	}
}
