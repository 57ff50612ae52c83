/*
 * Shows a cursor of nearby points of interest in a RecyclerView with sticky headers that group
 * rows by city area or municipality. Each new cursor passes through swapCursor, which refreshes
 * the empty-state views, looks up column indices by name and turns headers on or off by sort mode
 * before the base adapter takes it. Row holders get the adapter and do their own binding. Header
 * ids and header labels come from the same resolved string, so grouping and labels always agree.
 * The add button adds or removes the row's point in the trip through the activity's trip database;
 * when the point seems closed, it leaves state on the activity and opens a confirmation dialog.
 */
package com.velbevik.view;

import android.app.Service;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.enums.DateMode;
import com.velbevik.types.DayPeriod;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is the adapter for a list view in the Guide section.
 * 
 */
final class NearAccomodationAdapter extends StickyCursorAdapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the activity: the adapter reads its flags, views and trip fields, and writes
	 * periodIndex and addRemoveButton before a confirmation dialog opens.
	 */
	final GuideBrowserNearAccomodationListActivity activity;
	/**
	 * Column indices stay 0 until a non-null cursor arrives; Cursor.getColumnIndex gives -1 for a
	 * column the query did not return.
	 */
	int visitedColumn;
	int visitTripColumn;
	int idColumn;
	int nameColumn;
	int ratingColumn;
	int distanceColumn;
	int latitudeColumn;
	int longitudeColumn;
	int categoryColumn;
	int symbolColumn;
	int favoriteColumn;
	int priceRangeColumn;
	int usedInTripColumn;
	/**
	 * Read once from TripSettings in the constructor; swapCursor calls setHeadersEnabled
	 * separately for each cursor.
	 */
	boolean headersEnabled;
	int municipalityColumn;
	int cityAreaColumn;
	int pictureColumn;
	int pictureIdColumn;
	int tripIdColumn;
	private int poiTripIdColumn;
	int featuredColumn;
	int showPictureColumn;

	/**
	 * Holds the holder.position of the selected row in favorites-only mode, and -1 after the same
	 * row is tapped again.
	 */
	protected int selectedPosition;

	public NearAccomodationAdapter(GuideBrowserNearAccomodationListActivity activity) {
		// Starts with no cursor, so cacheColumnIndices returns at once and updateEmptyState, with
		// a null cursor, shows the list rather than the empty layout.
		super(null);
		this.activity = activity;
		cacheColumnIndices(null);
		updateEmptyState(null);
		TripSettings tripSettings = TripSettings.getInstance(activity.getTripDao());
		this.headersEnabled = tripSettings.headersEnabled;
	}

	/**
	 * Cache the column indices of the cursor.
	 * 
	 * @param cursor The cursor containing the data rows.
	 */
	private void cacheColumnIndices(Cursor cursor) {
		// A null cursor or a finishing activity leaves the indices from the previous cursor in
		// place.
		if (cursor == null || activity.isFinishing())
			return;
		NearAccomodationAdapter adapter = this;
		adapter.idColumn = cursor.getColumnIndex(BaseColumns._ID);
		adapter.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
		adapter.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
		adapter.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
		adapter.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
		adapter.categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		adapter.distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
		adapter.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
		adapter.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
		adapter.priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
		adapter.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
		adapter.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
		adapter.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
		adapter.poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
		adapter.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
		adapter.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
		adapter.visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
		adapter.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
		adapter.showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
		adapter.featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
		adapter.pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
	}

	/**
	 * Update the empty state in the view.
	 * 
	 * @param cursor : The data rows to show
	 */
	private void updateEmptyState(Cursor cursor) {
		// The empty-state views are left as they are while the activity is finishing, does not
		// allow an empty state, or has search open.
		if (activity.isFinishing() || !activity.allowEmpty || activity.isSearchOpen)
			return;
		Cursor e = null;
		try {
			boolean vide = false;
			// Example: a cursor with 0 rows and an empty selectedCategories sets vide to true; 0
			// rows with one selected category leaves vide false, so the list stays visible.
			if (cursor == null || cursor.getCount() > 0 || activity.selectedCategories == null) {
				vide = false;
			} else
				vide = activity.selectedCategories.isEmpty();
			// When categories are selected-but-empty and the cursor is null or has rows, a second
			// query with the activity's search text, subject and sort mode decides; 0 rows from it
			// shows the empty layout.
			if (!vide && activity.selectedCategories != null && activity.selectedCategories.isEmpty() && activity.tripDatabase != null) {
				e = activity.tripDatabase.queryPoisNearTrip(activity.searchText, activity.subjectId, activity.sortMode, null, "");
				if (e == null || e.getCount() > 0) {
					vide = false;
				} else
					vide = true;
			}
			if (vide) {
				activity.listView.setVisibility(View.GONE);
				if (activity.noItemLayout != null)
					activity.noItemLayout.setVisibility(View.VISIBLE);
				activity.addPoiButton.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.optionDisplayBackground).setVisibility(View.GONE);
			} else {
				activity.findViewById(R.id.optionDisplayBackground).setVisibility(View.VISIBLE);
				activity.listView.setVisibility(View.VISIBLE);
				activity.addPoiButton.setVisibility(View.VISIBLE);
				if (activity.noItemLayout != null)
					activity.noItemLayout.setVisibility(View.GONE);
			}
		} catch (Exception e2) {
		} finally {
			// Only the extra query's cursor is closed here; the cursor passed in still belongs to
			// the adapter.
			if (e != null)
				e.close();
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.guide_browser_list_activity_row, parent, false);

		final PoiListRowHolder holder = new PoiListRowHolder(this, view); 

		final AddRemoveButtonTextView addButton = holder.addButton;
		addButton.setVisibility(View.VISIBLE);
		// Every new row starts with its button visible and in the added state; the click handler
		// sets the state again after each action.
		addButton.setAdded(true);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity.isFinishing())
					return;
				addButton.setAdded(true);
				// A row already in the trip uses the activity's start day, month and year; if
				// month or year is negative, nothing changes and only the redraw runs.
				if (holder.inTrip) {
					if (activity.startMonth >= 0 && activity.startYear >= 0) {
						// If the point is already in the trip for that date it is removed;
						// otherwise it is added again after an opening-hours check.
						if (activity.tripDatabase.isInTrip(holder.position, activity.startMonth, activity.startYear, activity.startDay)) {
							if (activity.tripDatabase.removeVisit(holder.position, activity.startMonth, activity.startYear, true, true, activity.startDay, true, activity)) {
								holder.inTrip = false;
								addButton.setAdded(true);
							}
						} else {
							final PointOfInterest poi = new PointOfInterest(holder.position);
							// This path uses the device time zone and a DayPeriod from
							// activity.startYear, while the other branch uses GMT and isOpenOn
							// without a period.
							Date currentDate = Calendar.getInstance().getTime();
							activity.getApplicationContext();
							//when adding we check if is opened at that time and if it is we append to current list
							if (poi.isOpenAtTime(currentDate, activity.tripDatabase, DayPeriod.fromValue(activity.startYear))) {
								if (activity.tripDatabase.reorderVisits(holder.position, activity.startMonth, activity.startYear,activity.startDay, activity)) {
									holder.inTrip = true;
									addButton.setAdded(false);
								}
							} else {
								// The dialog gets only strings and a resource id, so the point and
								// its button are left on the activity first.
								activity.periodIndex = holder.position;
								activity.addRemoveButton = addButton;
								Navigator.getInstance().showConfirmDialog(activity, activity.getString(R.string.Add_to_the_trip), activity.getString(R.string.Cancel),
										activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
							}
						}
					}
				} else {
					final PointOfInterest poi = new PointOfInterest(holder.position);
					Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(); 
					activity.getApplicationContext();
					//when adding we check if is opened at that time and if it is we append to current list
					if (poi.isOpenOn(currentDate, activity.tripDatabase)) {
						if (activity.tripDatabase.reorderVisits(holder.position, activity.startMonth, activity.startYear,activity.startDay, activity)) {
							holder.inTrip = true;
							addButton.setAdded(false);
						}
					} else {
						activity.periodIndex = holder.position;
						activity.addRemoveButton = addButton;
						Navigator.getInstance().showConfirmDialog(activity, activity.getString(R.string.Add_to_the_trip), activity.getString(R.string.Cancel),
								activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
					}
				}
				// Redraws the button after whichever branch ran, including those that returned
				// early from the inner checks.
				addButton.invalidate();
			}
		});

		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection only works in favorites-only mode. Example: with row 3 selected,
				// tapping row 3 sets -1; tapping row 5 sets 5.
				if (activity.favoritesOnly) {
					if (selectedPosition == holder.position)
						selectedPosition = -1;
					else
						selectedPosition = holder.position;

					// Rebinds every row so both the old and the new selection redraw.
					NearAccomodationAdapter.this.notifyDataSetChanged();

					// When the tap came from the layout and not the button, the button's added
					// state is set to its current value again.
					if (holder.removeButton.getId() != v.getId())
						holder.removeButton.setAdded(holder.removeButton.getAdded());
				}
			}

		};
		holder.removeLayout.setOnClickListener(listener);
		holder.removeButton.setOnClickListener(listener);
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder0, Cursor cursor, int key) {
		new StringBuilder().append(getClass().toString()).append(".bindView");
		new NullTarget();
		// Only PoiListRowHolder items are bound; any other holder type is ignored.
		if (holder0 instanceof PoiListRowHolder) {
			final PoiListRowHolder holder = (PoiListRowHolder) holder0;
			holder.bind(cursor);
		}
	}
	
	@Override
	public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		// The header row is inflated without a parent view.
		final View selectionLayout = activity.getInflater().inflate(R.layout.guide_browser_list_activity_row_header, null);
		final SeparatorHolder holder = new SeparatorHolder(selectionLayout);
		return holder;
	}

	@Override
	public final void bindHeaderViewHolder(RecyclerView.ViewHolder holder0, int position0) {
		Cursor eachF = (Cursor) getItem(position0);
		// Sort mode AREA labels by city area; any other mode labels by municipality. A value that
		// resolves to nothing falls back to the Others string.
		String areaMun = AppUtils.orDefault(MtripUtils.resolveStringResource(eachF.getString(activity.sortMode == DateMode.AREA ? cityAreaColumn : municipalityColumn), activity.getApplicationContext()), activity.getString(R.string.Others));
		areaMun = new StringBuilder().append(areaMun).toString();
		((SeparatorHolder)holder0).separatorView.setText(areaMun);
	}
	
	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// While the activity is finishing, the cursor goes straight to the base adapter without
		// touching views or indices.
		if (activity.isFinishing())
			return super.swapCursor(cursor);
		// The empty check runs on the new cursor before its column indices are cached.
		updateEmptyState(cursor);
		cacheColumnIndices(cursor);
		// Headers appear only for the AREA and MUNICIPALITY sort modes.
		boolean hasSeparator = activity.sortMode == DateMode.AREA || activity.sortMode == DateMode.MUNICIPALITY;
		setHeadersEnabled(hasSeparator);
		return super.swapCursor(cursor);
	}

	@Override
	protected final long getHeaderId(Cursor cursor) {
		// Builds the same string as bindHeaderViewHolder, so rows whose labels match, such as two
		// that both fall back to Others, share one header id through hashCode.
		String areaMun = AppUtils.orDefault(MtripUtils.resolveStringResource(cursor.getString(activity.sortMode == DateMode.AREA ? cityAreaColumn : municipalityColumn), activity.getApplicationContext()), activity.getString(R.string.Others));

		return areaMun.hashCode();
	}

}
