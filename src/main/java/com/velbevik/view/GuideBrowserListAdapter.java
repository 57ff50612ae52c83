/*
 * Feeds a RecyclerView through StickyCursorAdapter: each cursor row maps to a view type,
 * onCreateItemHolder inflates the matching layout and holder, and onBindViewHolder either fills a
 * sticky header or lets a CursorListItem holder bind itself from its row. Header ids and texts
 * come from the city-area or municipality column, depending on the activity's sort mode, and
 * headers are enabled only for those two modes. Each swapCursor updates the empty-state views,
 * then headers, then column indexes before the base class takes the cursor. Many column fields are
 * package-visible, and row holders receive this adapter when created.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.model.NamedPlace;
import com.velbevik.enums.DateMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.velbevik.view.component.list.CursorListItem;
import com.quito.guide.R;

import java.text.NumberFormat;

final class GuideBrowserListAdapter extends
StickyCursorAdapter<android.support.v7.widget.RecyclerView.ViewHolder> {
	int idColumn;
	int municipalityColumn;
	int pictureColumn;
	int nameColumn;
	int ratingColumn;
	int categoryNameColumn;
	int distanceColumn;
	int latitudeColumn;
	int longitudeColumn;
	int priceRangeColumn;
	int usedInTripColumn;
	int cityAreaColumn;
	private int mtripIdColumn;
	private int typeColumn;
	private int aMtripIdColumn;
	int pictureMtripIdColumn;
	int favoriteColumn;
	int visitedColumn;
	int tripColumn;
	int featuredColumn;
	int symbolColumn;
	private int showPictureColumn;
	int priceCatColumn; 
	int bookingIdColumn;
	boolean useMetric;
	final NamedPlace selectedArea;
	final NamedPlace currentArea;
	final boolean isFiltered;
	final NumberFormat distanceFormat;
	final GuideBrowserListActivity activity;

	private int viewMode;
	public GuideBrowserListAdapter(GuideBrowserListActivity poiListActivity, int positionColumn) {
		// positionColumn goes to the base class with a null cursor; the column fields stay zero
		// until swapCursor brings a cursor.
		super(null, positionColumn);
		this.activity = poiListActivity;
		this.viewMode = 0;
		// With null, column lookup returns at once, but updateEmptyState can still hide the list
		// when categories are selected and the database reports no items.
		this.updateColumnIndexes(null);
		this.updateEmptyState(null);

		// isFiltered is true only when a selected value exists and differs from the database's
		// current one; a null selection gives false and a null number format.
		this.selectedArea = AppPreferences.getCurrency(activity.tripDatabase);
		if (this.selectedArea != null) {
			this.distanceFormat = MtripUtils.getNumberFormat(this.activity.getTripDao(), this.selectedArea.name);
		} else {
			this.distanceFormat = null;
		}
		// Metric unless trip settings ask for imperial units; read once at construction.
		this.useMetric = !TripSettings.getInstance(this.activity.getTripDao()).imperialUnits;
		this.currentArea = this.activity.tripDatabase.getCurrency();
		this.isFiltered = this.selectedArea != null && !this.selectedArea.equals(this.currentArea);
	}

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
		this.typeColumn = cursor.getColumnIndex("ZTYPE");
		this.aMtripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
		this.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
		this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
		this.tripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
		this.showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
		this.featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
		this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
		this.priceCatColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
		this.bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");
		this.pictureMtripIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
	}

	/**
	 * Does nothing while finishing, when the activity does not allow an empty state, or while
	 * search is open, so the views keep their last state.
	 */
	private void updateEmptyState(Cursor cursor) {
		if (activity.isFinishing() || !activity.allowEmpty || activity.isSearchOpen) {
			return;
		}
		int emptyState;
		// empty when the cursor has no rows without category selection, or when the selected categories yield no items
		if ((cursor != null && cursor.getCount() <= 0
				&& activity.selectedCategories != null && activity.selectedCategories.isEmpty())
				|| (activity.selectedCategories != null && !activity.selectedCategories.isEmpty()
						&& activity.tripDatabase != null
						&& !activity.tripDatabase.hasItems(activity.searchText,
								activity.subjectId,
								activity.sortMode, ""))) {
			// A null selectedCategories never passes either test, so it always yields 0. Example:
			// an empty selection with a cursor of 0 rows yields 1.
			emptyState = 1;
		} else {
			emptyState = 0;
		}
		// State 0 shows the list, add button and option background and hides the no-item layout;
		// state 1 reverses each, with the add button INVISIBLE rather than GONE.
		if (emptyState == 0) {
			if (activity.isFinishing()) {
				return;
			}
			activity.findViewById(R.id.optionDisplayBackground)
			.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.VISIBLE);
			activity.addPoiButton.setVisibility(View.VISIBLE);
			// noItemLayout is null-checked because the activity may not have one.
			if (activity.noItemLayout != null) {
				activity.noItemLayout.setVisibility(View.GONE);
			}
		} else {
			if (activity.isFinishing()) {
				return;
			}
			activity.listView.setVisibility(View.GONE);
			if (activity.noItemLayout != null) {
				activity.noItemLayout.setVisibility(View.VISIBLE);
			}
			activity.addPoiButton.setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.optionDisplayBackground)
			.setVisibility(View.GONE);
		}
	}

	@Override
	public final android.support.v7.widget.RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		android.support.v7.widget.RecyclerView.ViewHolder holder;
		// View types: -1003 footer, VIEW_TYPE_HEADER sticky header, 1009/1011 tour rows with or
		// without a picture, 1010 a row with a picture. Anything else is a row without a picture.
		if (viewType == -1003) {
			// Footer holders are built by the activity.
			holder = activity.createFooterViewHolder();
		} else if (viewType == VIEW_TYPE_HEADER) {
			holder = createViewHolder(parent);
		} else if (viewType == 1009) {
			// Tour rows with and without a picture share one layout chosen by guide mode; only the
			// holder class differs.
			View view = activity.getInflater().inflate(GuideBrowserListActivity.guideMode ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row, null, false);
			holder = new TourPictureViewHolder(this, view);
		} else if (viewType == 1011) {
			View view = activity.getInflater().inflate(GuideBrowserListActivity.guideMode ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row, null, false);
			holder = new TourNoPictureViewHolder(this, view);
		} else if (viewType == 1010) {
			// Picture rows use the minimal layout in guide mode with month format, the new layout
			// in guide mode otherwise, and the classic row outside guide mode.
			View view = activity.getInflater().inflate(GuideBrowserListActivity.guideMode ? activity.useMonthFormat ? R.layout.guide_browser_list_activity_row_minimal : R.layout.guide_browser_list_activity_row_new : R.layout.guide_browser_list_activity_row, null, false);
			holder = new PoiPictureViewHolder(this, view);
		} else {
			// Rows without a picture use the new no-picture or minimal layout in guide mode;
			// outside guide mode the classic layout is reused with an alternate holder.
			if (GuideBrowserListActivity.guideMode) {
				View view = activity.getInflater().inflate( !activity.useMonthFormat ?
						R.layout.guide_browser_list_activity_row_new_no_picture :
						R.layout.guide_browser_list_activity_row_minimal
						, null, false);
				holder = new PoiNoPictureViewHolder(this, view);
			} else {
				View view = activity.getInflater().inflate(R.layout.guide_browser_list_activity_row, null, false);
				holder = new PoiPictureAltViewHolder(this, view);
			}
		}

		return holder;
	}

	@Override
	public final int getItemViewType(int position) {
		int superType = super.getItemViewType(position);
		// Only plain item rows (VIEW_TYPE_ITEM) are refined. A POI row with a picture becomes 1010
		// and a tour row with a picture becomes 1009.
		if (superType == VIEW_TYPE_ITEM) {
			boolean showPicture;
			boolean isPoi;
			// The column reads below use the cursor that getItem returns for this position.
			final Cursor cursor = (Cursor)getItem(position);
			try {
				// A picture shows only with a non-empty picture name and one of: guide mode,
				// distance info in the activity, or an activity allowing empty state whose row has
				// show-picture 1.
				showPicture = !StringUtils
						.isEmpty(cursor.getString(this.pictureColumn))
						&& (GuideBrowserListActivity.guideMode || activity.hasDistanceInfo
								|| (activity.allowEmpty && cursor
										.getInt(showPictureColumn) == 1));
				// A row is a tour whenever the activity hides the filter, or when it allows empty
				// state and the row's type equals "tour" ignoring case; for example allowEmpty
				// with type "Tour" gives a tour row.
				isPoi = !activity.hidesFilter
						&& (!activity.allowEmpty || !"tour"
								.equalsIgnoreCase(cursor
										.getString(this.typeColumn)));
			} catch (Exception e) {
				// If a column read fails, the row falls back to the generic VIEW_TYPE_ITEM type.
				return superType;
			}
			// A tour row without a picture becomes 1011, while a POI row without one keeps
			// VIEW_TYPE_ITEM and so reaches the fallback branch of onCreateItemHolder.
			if (isPoi) {
				if (showPicture) {
					superType = 1010;
				} else {
					superType = VIEW_TYPE_ITEM;
				}
			} else {
				if (showPicture) {
					superType = 1009;
				} else {
					superType = 1011;
				}
			}
		}
		return superType;
	}

	@Override
	public final void onBindViewHolder(
			android.support.v7.widget.RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		int type;
		try {
			if (DebugFlags.isEnabled) {
				StringBuilder logBuilder = new StringBuilder();
				logBuilder.append("onBindViewHolder.position").append(position)
				.append(" results.position: ").append(cursor.getPosition());
			}
			new StringBuilder().append(getClass().toString()).append(".onBindViewHolder");
			new NullTarget();
			// The type is recomputed here: footers (-1003) get no binding, headers go through
			// bindHeaderViewHolder with the data position, and other rows bind only when their
			// holder is a CursorListItem.
			type = getItemViewType(position);
			if (type != -1003) {
				if (type == VIEW_TYPE_HEADER) {
					if (DebugFlags.isEnabled) {
						;
					}
					this.bindHeaderViewHolder(holder, getDataPosition(position));
				} else {
					if (DebugFlags.isEnabled) {
						;
					}
					if (holder instanceof CursorListItem) {
						Cursor positionCursor = (Cursor) getItem(position);
						CursorListItem listItem = (CursorListItem) holder;
						listItem.bindView(positionCursor);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while binding leaves the holder as it was instead of propagating.
			return;
		}
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// Column indexes are updated before the base class takes the cursor, so header ids and
		// bindings read indexes of the new cursor.
		this.updateEmptyState(cursor);
		this.setHeadersEnabled(activity.sortMode == DateMode.AREA
				|| activity.sortMode == DateMode.MUNICIPALITY);
		this.updateColumnIndexes(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	protected final long getHeaderId(Cursor cursor) {
		// A null header text is replaced by the Others string before hashing, so every row lacking
		// an area or municipality falls under one shared header.
		int columnIndex = activity.sortMode == DateMode.AREA ? cityAreaColumn
				: municipalityColumn;
		String headerText = cursor.getString(columnIndex);
		return AppUtils.valueOrDefault(headerText, activity.getString(R.string.Others)).hashCode();
	}

	@Override
	public final android.support.v7.widget.RecyclerView.ViewHolder createViewHolder(
			ViewGroup parent) {
		final View view = activity.getInflater().inflate(R.layout.trip_activity_header_row, null);
		TripHeaderViewHolder holder = new TripHeaderViewHolder(view);
		return holder;
	}

	@Override
	public final void bindHeaderViewHolder(
			android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
		// position is a data position, as passed from onBindViewHolder through getDataPosition.
		final Cursor positionCursor = (Cursor) getItem(position);
		final int columnIndex = activity.sortMode == DateMode.AREA ? cityAreaColumn : municipalityColumn;
		final String columnText = positionCursor.getString(columnIndex);
		final TripHeaderViewHolder tripHolder = (TripHeaderViewHolder) holder;
		// Uses the same column and fallback as getHeaderId, so a header reads Others exactly when
		// its id was built from Others.
		tripHolder.separatorView.setText(AppUtils.valueOrDefault(columnText, activity.getString(R.string.Others)));
	}

}
