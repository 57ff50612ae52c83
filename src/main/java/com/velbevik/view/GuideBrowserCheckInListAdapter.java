/*
 * Binds check-in rows from a cursor: newView inflates the row, attaches a CheckInRowHolder and
 * shows its add-to-list button, and bindView fills one row, reading the activity's state (open
 * check, pager and map flags, last location, premium flag) to choose colors, visibility and
 * distance text. Column indexes are resolved by name in updateColumnIndexes whenever changeCursor
 * or swapCursor installs a cursor. Compact mode is read once from trip settings at construction
 * and passed to the area text helper for each row.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;

final class GuideBrowserCheckInListAdapter extends ResourceCursorAdapter {
	private int idColumn;
	private int municipalityColumn;
	private int pictureColumn;
	private int nameColumn;
	private int ratingColumn;
	private int categoryNameColumn;
	private int distanceColumn;
	private int latitudeColumn;
	private int longitudeColumn;
	private int priceRangeColumn;
	private int usedInTripColumn;
	private int cityAreaColumn;
	private int mtripIdColumn;
	private int aMtripIdColumn;
	private int favoriteColumn;
	private int visitedColumn;
	private int visitTripColumn;
	private int featuredColumn;
	private int symbolColumn;
	private int showPictureColumn;
	private boolean compactMode;
	final GuideBrowserCheckInListActivity activity;
	public GuideBrowserCheckInListAdapter(GuideBrowserCheckInListActivity checkinListActivity) {
		super(checkinListActivity.getApplicationContext(), R.layout.guide_browser_check_in_list_activity_row, null,
				0);
		this.activity = checkinListActivity;
		this.updateColumnIndexes(null);
		// Read only here, so a later settings change reaches only a newly built adapter.
		compactMode = TripSettings.getInstance(activity.getTripDao()).compactMode;
	}

	
	
	/**
	 * Skipped for a null cursor or a finishing activity, which keeps the previous indexes; an
	 * absent column gives -1.
	 */
	private void updateColumnIndexes(Cursor cursor) {
		if (cursor == null || activity.isFinishing()) {
			return;
		}
		idColumn = cursor.getColumnIndex("_id");
		municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
		pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
		nameColumn = cursor.getColumnIndex("ZA_ZNAME");
		ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
		categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
		latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
		longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
		priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
		usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
		cityAreaColumn = cursor
				.getColumnIndex("ZCITYAREA_ZNAME");
		mtripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
		aMtripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
		favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
		visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");

		visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
		symbolColumn = cursor.getColumnIndex("ZSYMBOL");
		showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
		featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = activity.getInflater().inflate(
				R.layout.guide_browser_check_in_list_activity_row, null,
				false);
		CheckInRowHolder holder = new CheckInRowHolder(view);
		view.setTag(holder);		
		// Made visible once at creation; bindView never changes it, so it stays visible on
		// recycled rows.
		holder.addToListButton.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		CheckInRowHolder holder = (CheckInRowHolder) view.getTag();
		// Featured
		holder.featuredView.setVisibility(View.GONE);
		// The marker and background change only when the featured column index is above 0;
		// otherwise a recycled row keeps its previous background.
		if (featuredColumn > 0) {
			if (cursor.getInt(featuredColumn) == 1) {
				holder.featuredView.setVisibility(View.VISIBLE);
				view.setBackgroundColor(activity.getResources().getColor(R.color.TGFeaturedColor));
			} else {
				view.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		 
		// The row's _id sets the title color: light grey when isOpenAt returns true for that id,
		// the main color otherwise. The same id goes into the holder's position field.
		final int active = cursor.getInt(this.idColumn);
		if(this.activity.isOpenAt(active)){
			holder.titleView.setTextColor(activity.lightGreyColor);
		}else{
			holder.titleView.setTextColor(activity.mainColor);
		}
		 
		holder.position = active;
		
		String name = cursor.getString(nameColumn);
		ViewGroup thumb = holder.thumbContainer;
		// The check needs both a visited flag of 1 and a visit trip equal to the activity's
		// subjectCountryId; for example visited 1 with trip 7 and subjectCountryId 5 leaves it
		// invisible.
		boolean visited = cursor.getInt(visitedColumn) == 1 && activity.subjectCountryId == cursor.getInt(visitTripColumn);
		// thumb picture
		if (activity.hasViewPager) {
			thumb.setVisibility(View.VISIBLE);
			holder.photoView.defaultText = cursor.getString(symbolColumn);
			String picture = cursor.getString(pictureColumn);
			int mtripID = cursor.getInt(aMtripIdColumn);
			activity.loadImage(holder.photoView, picture, mtripID);
		} else {
			thumb.setVisibility(View.GONE);
		}
		// visited view
		if (visited) {
			holder.visitedView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the check's space reserved, so rows with and
			// without it keep the same layout.
			holder.visitedView.setVisibility(View.INVISIBLE);
		}
		// FORMAT DATA
		// title
		holder.titleView.setText(name);
		// ratingBar
		if (activity.hasMap) {
			holder.ratingView.setVisibility(View.VISIBLE);
			float rating = cursor.getFloat(ratingColumn);
			holder.ratingView.setRating(rating, true);
		} else {
			holder.ratingView.setVisibility(View.INVISIBLE);
		}
		// favorite view
		if (cursor.getFloat(favoriteColumn) == 1.0) {
			holder.favoriteButton.setVisibility(View.VISIBLE);
		} else {
			holder.favoriteButton.setVisibility(View.INVISIBLE);
		}
		// useInTrip view
		holder.useInTripView
				.setVisibility(cursor.getInt(usedInTripColumn) == 1 ? View.VISIBLE
						: View.INVISIBLE);
		// categories
		holder.addressView.setText(cursor.getString(categoryNameColumn));
		// city area - municipality
		TextView locationView = holder.cityAreaView;
		MarkerFactory.setAreaText(locationView, compactMode, cursor, municipalityColumn, cityAreaColumn);
		// distance

		if (cursor instanceof MatrixCursor) {
			// Distance text comes from the first matching case: a MatrixCursor already holds the
			// finished string in the distance column, so it is shown as is.
			holder.distanceView.setText(cursor.getString(distanceColumn));
		} else if (activity.lastLocation != null
				&& distanceColumn != -1) {
			// With a known location and a distance column, the stored value is an angle that
			// angleToMeters converts before formatDistance, which also receives the premium flag.
			holder.distanceView
			.setText(GeoUtils.formatDistance(
					context,
					GeoUtils
					.angleToMeters(cursor.getDouble(distanceColumn)),
					activity.isPremiumActive));
		} else if (activity.lastLocation != null) {
			// Without a distance column, meters are computed from the last location to this row's
			// latitude and longitude.
			double longitude = cursor.getDouble(longitudeColumn);
			double latitude = cursor.getDouble(this.latitudeColumn);
			holder.distanceView.setText(GeoUtils
					.formatDistance(
							context,
							GeoUtils.distanceMeters(
									activity.lastLocation
									.getLatitude(),
									activity.lastLocation
									.getLongitude(),
									latitude, longitude),
									activity.isPremiumActive));
		} else {
			// No location is known, so the text is cleared and a recycled row shows no stale
			// distance.
			holder.distanceView.setText("");
		}
		// price range view
		int priceRange = cursor.getInt(priceRangeColumn);
		// A price range of 0 or less hides the icon; INVISIBLE keeps its space in the row.
		if (priceRange > 0) {
			holder.priceRangeView.setLevel(priceRange, false);
			holder.priceRangeView.setVisibility(View.VISIBLE);
		} else {
			holder.priceRangeView.setText("jjj");
			holder.priceRangeView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// While finishing, the new cursor is neither indexed nor installed, and the old one is
		// left open.
		if (activity.isFinishing()) {
			return;
		}
		this.updateColumnIndexes(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// Runs even while finishing, where updateColumnIndexes keeps the old indexes; the old
		// cursor is returned to the caller unclosed.
		this.updateColumnIndexes(cursor);
		return super.swapCursor(cursor);
	}

}
