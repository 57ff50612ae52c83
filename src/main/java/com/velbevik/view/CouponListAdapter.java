/*
 * Binds coupon rows from a cursor into a list: newView inflates the row layout and attaches a
 * CouponRowHolder as its tag, and bindView reads the current cursor row to set the featured marker
 * and background, the thumbnail and the title. Column indexes are looked up by name once per
 * cursor in updateColumnIndexes, which changeCursor and swapCursor run before handing the cursor
 * to CursorAdapter, so bindView can read by index. The adapter starts with no cursor, and the
 * column fields stay zero until a non-null cursor arrives while the activity is not finishing.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

final class CouponListAdapter extends CursorAdapter {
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
	private int tripColumn;
	private int featuredColumn;
	private int symbolColumn;
	private int showPictureColumn;
	final GuideBrowserCouponListActivity activity;
	public CouponListAdapter(GuideBrowserCouponListActivity couponListActivity) {
		super(couponListActivity.getApplicationContext(), null, 0);
		this.activity = couponListActivity;
		this.updateColumnIndexes(null);
	}

	/**
	 * Returns without change on a null cursor or a finishing activity, so the previous indexes
	 * stay in place. getColumnIndex yields -1 for any column the query does not select.
	 */
	private void updateColumnIndexes(Cursor cursor) {
		if (cursor == null || activity.isFinishing()) {
			return;
		}
		this.idColumn = cursor.getColumnIndex("_id");
		this.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
		this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
		this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
		this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
		this.categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		this.distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
		this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
		this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
		this.priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
		this.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
		this.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
		this.mtripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
		this.aMtripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
		this.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
		this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
		this.tripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
		this.showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
		this.featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
		this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder lookups happen once here, so bindView only reads fields from the tag.
		View view = this.activity.getInflater().inflate(R.layout.guide_browser_coupon_list_activity_row, null, false);
		CouponRowHolder holder = new CouponRowHolder(view);
		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		CouponRowHolder holder = (CouponRowHolder) view.getTag();
		// Featured
		holder.featuredView.setVisibility(View.GONE);
		if (featuredColumn > 0) {
			if (cursor.getInt(featuredColumn) == 1) {
				holder.featuredView.setVisibility(View.VISIBLE);
				view.setBackgroundColor(this.activity.getResources().getColor(R.color.TGFeaturedColor));
			} else {
				view.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		// The holder's position field receives the row's _id value.
		holder.position = cursor.getInt(this.idColumn);
		String name = cursor.getString(this.nameColumn);
		ViewGroup thumb = holder.thumbContainer;
		// thumb picture
		if (this.activity.hasSubjects || (this.activity.settingsFlag && cursor.getInt(this.showPictureColumn) == 1)) {
			thumb.setVisibility(View.VISIBLE);
			holder.photoView.defaultText = cursor.getString(this.symbolColumn);
			String picture = cursor.getString(this.pictureColumn);
			int mtripID = cursor.getInt(this.aMtripIdColumn);
			this.activity.displayImage(holder.photoView, picture, mtripID);
		} else {
			thumb.setVisibility(View.GONE);
		}
		// TITLE
		holder.titleView.setText(name);
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// While the activity is finishing, the new cursor is neither indexed nor installed, so the
		// old cursor is neither replaced nor closed.
		if (this.activity.isFinishing()) {
			return;
		}
		this.updateColumnIndexes(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// Runs even while the activity is finishing, where updateColumnIndexes keeps the old
		// indexes; the old cursor goes back to the caller unclosed.
		this.updateColumnIndexes(cursor);
		return super.swapCursor(cursor);
	}
}
