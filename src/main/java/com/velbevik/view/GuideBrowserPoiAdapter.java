/*
 * Binds a cursor of points of interest to RecyclerView rows for GuideBrowserOnMyWayListActivity,
 * with optional sticky section headers. New data enters through swapCursor, which updates the
 * visibility of the list, the empty layout and the add button. It then caches the cursor's column
 * indexes and turns headers on only for area or municipality sorting, before the base class takes
 * the cursor. PoiRowHolder reads those indexes and the shared editMode and selectedPosition state
 * when binding. Each row's add button adds its point to, or removes it from, the trip through the
 * activity's trip database.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.enums.DateMode;
import com.velbevik.types.DayPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class GuideBrowserPoiAdapter extends StickyCursorAdapter<RecyclerView.ViewHolder>
{
	/**
	 * These are column positions in the current cursor, filled by loadColumnIndexes. They stay 0
	 * until a cursor arrives, and getColumnIndex sets them to -1 for any column the cursor lacks.
	 */
	int idMtripIndex;
	private int poiIdMtripIndex;
	int idIndex;
	int nameIndex;
	int pictureIndex;
	int pictureIdMtripIndex;
	int ratingIndex;
	int categoryNameIndex;
	int distanceIndex;
	int latitudeIndex;
	int longitudeIndex;
	int priceRangeIndex;
	int usedInTripIndex;
	int municipalityIndex;
	int cityAreaIndex;
	int favoriteIndex;
	int visitedIndex;
	int featuredIndex;
	int tripIndex;
	int symbolIndex;
	int showPictureIndex;
	/**
	 * Copied once from the trip settings at construction, so a later change to the setting is not
	 * seen by this adapter.
	 */
	boolean showDistance;
	
	// State variables
	protected int selectedPosition;
	/**
	 * selectedPosition holds the poiId of the row selected in edit mode, or -1 when none is
	 * selected. editMode enables the remove buttons and that selection.
	 */
	boolean editMode = false;
	
	
	// Parents reference
	final GuideBrowserOnMyWayListActivity activity;
	
	// constructor
	public GuideBrowserPoiAdapter(final GuideBrowserOnMyWayListActivity context)
	{
		// Starts with no cursor; rows appear only after swapCursor supplies one.
		super(null);
		
		// The activity must be stored before the two calls below, because both read it.
		this.activity = context;
		
		// The cursor does not exist yet
		loadColumnIndexes(null);
		// A null cursor takes the non-empty branch of updateVisibility, so lists that allow empty
		// content start with the list and add button visible.
		updateVisibility(null);
		
		showDistance = TripSettings.getInstance(context.getTripDao()).showDistance;
	}
	
	private void loadColumnIndexes(Cursor cursor)
	{
		// Without a cursor, or once the activity is finishing, the lookup is skipped and the
		// earlier indexes stay in place.
		if(cursor == null || (activity.isFinishing()))
			return;

		// Loads the column indexes of the cursor
		idIndex = cursor.getColumnIndex("_id");				
		municipalityIndex = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
		pictureIndex = cursor.getColumnIndex("ZA_ZPICTURE");
		nameIndex = cursor.getColumnIndex("ZA_ZNAME");
		ratingIndex = cursor.getColumnIndex("ZA_ZRATING");
		categoryNameIndex = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		distanceIndex = cursor.getColumnIndex("ZA_ZDISTANCE");
		latitudeIndex = cursor.getColumnIndex("ZA_ZLATITUDE");
		longitudeIndex = cursor.getColumnIndex("ZA_ZLONGITUDE");
		priceRangeIndex = cursor.getColumnIndex("ZA_ZPRICERANGE");
		usedInTripIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
		cityAreaIndex = cursor.getColumnIndex("ZCITYAREA_ZNAME");
		idMtripIndex = cursor.getColumnIndex("ZIDMTRIP");
		poiIdMtripIndex = cursor.getColumnIndex("ZA_ZIDMTRIP");
		favoriteIndex = cursor.getColumnIndex("ZA_ZFAVORITE");
		visitedIndex = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
		tripIndex = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
		symbolIndex = cursor.getColumnIndex("ZSYMBOL");
		showPictureIndex = cursor.getColumnIndex("ZSHOW_PICTURE");
		featuredIndex = cursor.getColumnIndex("ZA_ZFEATURED");
		pictureIdMtripIndex = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");				
	}
	
	/**
	 * Update item visibility in function of its content
	 */
	private void updateVisibility(Cursor cursor)
	{
		if(!activity.isFinishing())
		{
			// Only lists that allow empty content and are not showing a search switch between the
			// list and the empty-item layout.
			if(activity.allowEmpty && !activity.isSearchOpen)
			{
				try
				{
					// Zero rows hides the list and its background and shows noItemLayout when
					// present. The add button is made INVISIBLE, so it keeps its space in the
					// layout.
					if(cursor != null && cursor.getCount() <= 0)
					{
						activity.listView.setVisibility(View.GONE);
						if(activity.noItemLayout != null)
							activity.noItemLayout.setVisibility(View.VISIBLE);
						activity.addPoiButton.setVisibility(View.INVISIBLE);
						activity.findViewById(R.id.optionDisplayBackground).setVisibility(View.GONE);
					}
					else
					{
						activity.findViewById(R.id.optionDisplayBackground).setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.VISIBLE);
						activity.addPoiButton.setVisibility(View.VISIBLE);
						if(activity.noItemLayout != null)
							activity.noItemLayout.setVisibility(View.GONE);
					}
				}
				catch(final Exception e)
				{
					
				}
			}
		}
	}

	/**
	 * Builds a PoiRowHolder and attaches its listeners once per holder. Holders are recycled, so
	 * the listeners read poiId and inTrip from the holder at click time instead of capturing them
	 * here.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateItemHolder(final ViewGroup parent, final int position)
	{
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final PoiRowHolder holder = new PoiRowHolder(this, inflater.inflate(R.layout.guide_browser_list_activity_row, parent, false));
		
		holder.addButton.setVisibility(View.VISIBLE);
		holder.addButton.setAdded(true);
		holder.addButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				if(!activity.isFinishing())
				{
					holder.addButton.setAdded(true);
					
					// inTrip comes from the usedInTrip column in bind, and this handler updates it
					// after a successful add or removal.
					if(holder.inTrip)
					{
						// Trip edits need a chosen month and year. If either is negative, the
						// click only resets the button to its added state.
						if(activity.startMonth >= 0 && activity.startYear >= 0)
						{
							// Remove the poi if it is already in the trip
							if(activity.tripDatabase.isInTrip(holder.poiId, activity.startMonth, activity.startYear, activity.startDay))
							{
								// The button returns to the added state, and inTrip is cleared,
								// only when removeVisit reports success.
								if(activity.tripDatabase.removeVisit(holder.poiId, activity.startMonth, activity.startYear, true, true, activity.startDay, true, activity))
								{
									holder.addButton.setAdded(true);
									holder.inTrip = false;
								}
							}
							else
							{
								// Check if the poi is opened for the new date and period
								final PointOfInterest poi = new PointOfInterest(holder.poiId);
								final Date dateNow = Calendar.getInstance().getTime();
								activity.getApplicationContext();
								boolean openNow = poi.isOpenAtTime(dateNow, activity.tripDatabase, DayPeriod.fromValue(activity.startYear));
								// An open point is added at once through reorderVisits, and the
								// button switches to the not-added state that bind also shows for
								// points already in the trip. A closed point's id and button are
								// instead left on the activity before the confirm dialog is shown,
								// since the dialog call receives neither.
								if(openNow)
								{
									// Add the poi directly
									if(activity.tripDatabase.reorderVisits(holder.poiId, activity.startMonth, activity.startYear, activity.startDay, activity))
									{
										holder.addButton.setAdded(false);
										holder.inTrip = true;
									}
								}
								else
								{
									// Ask for confirm
									activity.periodIndex = holder.poiId;
									activity.addRemoveButton = holder.addButton;
									Navigator nav = Navigator.getInstance(); 
									nav.showConfirmDialog(activity, activity.getString(R.string.Add_to_the_trip), activity.getString(R.string.Cancel), activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
								}
							}
						}
					}
					else
					{
						// Check if the poi is opened today
						final PointOfInterest poi = new PointOfInterest(holder.poiId);
						// A point not yet in the trip is checked with isOpenOn at the current
						// instant; Calendar.getTime returns that same instant whatever time zone
						// the calendar uses.
						final Date dateNow = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
						activity.getApplicationContext();
						boolean openNow = poi.isOpenOn(dateNow, activity.tripDatabase);
						// When the point is open, the trip screen is started whether or not
						// reorderVisits succeeded.
						if(openNow)
						{
							// Add the poi directly
							if(activity.tripDatabase.reorderVisits(holder.poiId, activity.startMonth, activity.startYear, activity.startDay, activity))
							{
								holder.addButton.setAdded(false);
								holder.inTrip = true;
							}
							// Go to the trip
							Navigator.getInstance().startTripActivity((Context) activity, true);
						}
						else
						{
							// Ask for confirm
							activity.periodIndex = holder.poiId;
							activity.addRemoveButton = holder.addButton;
							Navigator nav = Navigator.getInstance(); 
							nav.showConfirmDialog(activity, activity.getString(R.string.Add_to_the_trip), activity.getString(R.string.Cancel), activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
						}
					}
					
					// invalidate forces the button to redraw after its added state has changed.
					holder.addButton.invalidate();
				}
			}
		});
		
		
		// LISTENERS
		
		View.OnClickListener l = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In edit mode a tap toggles the selection. Tapping the selected point sets
				// selectedPosition to -1, and tapping any other point selects it. Once the rows
				// rebind, bind shows the delete button only on the row whose poiId matches.
				if(editMode)
				{
					if(selectedPosition == holder.poiId)
						selectedPosition = -1;
					else
						selectedPosition = holder.poiId;
					refresh();
					// When the tap landed on the layout rather than the button, the button's added
					// state is set again to its current value.
					if(holder.removeButton.getId() != v.getId())
						holder.removeButton.setAdded(holder.removeButton.getAdded());
				}
			}
		};
		// One listener serves both the remove layout and the remove button, so a tap on either one
		// selects the row.
		holder.removeLayout.setOnClickListener(l);
		holder.removeButton.setOnClickListener(l);
		
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder view, Cursor cursor, int position)
	{
		final String methodTag = this.getClass().toString() + ".bindView";
		new NullTarget();
		
		// Only PoiRowHolder rows are bound here; any other holder type is left untouched.
		if(view instanceof PoiRowHolder)
		{
			final PoiRowHolder holder = (PoiRowHolder)view;
			holder.bind(cursor);
		}
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent)
	{
		final LayoutInflater inflater = activity.getInflater();
		return new HeaderRowHolder(inflater.inflate(R.layout.guide_browser_list_activity_row_header, null));
	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final HeaderRowHolder row = (HeaderRowHolder) holder;

		// Bind the header view
		final Cursor cursor = (Cursor) getItem(position);
		// Headers group by municipality by default and by city area in AREA sort mode. The value
		// is resolved as a string resource, with the localized Others label passed to
		// AppUtils.orDefault as the fallback.
		int column = municipalityIndex;
		if(activity.sortMode == DateMode.AREA)
			column = cityAreaIndex;
		final String subTitle = AppUtils.orDefault(MtripUtils.resolveStringResource(cursor.getString(column), activity.getApplicationContext()), activity.getString(R.string.Others));
		row.titleView.setText("" + subTitle);
	}

	@Override
	public Cursor swapCursor(Cursor cursor)
	{
		// While the activity is finishing, the cursor is still handed to the base class, but no
		// views, indexes or header settings are changed.
		if (activity.isFinishing()) return super.swapCursor(cursor);
		updateVisibility(cursor);
		// Indexes and header mode are updated before the base class swaps the cursor, so any
		// binding that follows already uses the new columns.
		loadColumnIndexes(cursor);
		boolean showIt = activity.sortMode == DateMode.AREA || activity.sortMode == DateMode.MUNICIPALITY; 
		setHeadersEnabled(showIt);
		return super.swapCursor(cursor);
	}

	@Override
	protected long getHeaderId(Cursor cursor)
	{
		int column = municipalityIndex;
		if(activity.sortMode == DateMode.AREA)
			column = cityAreaIndex;
		// Uses the same column choice and fallback as bindHeaderViewHolder and returns the label's
		// hashCode. Rows with equal labels therefore get equal header ids.
		return AppUtils.orDefault(MtripUtils.resolveStringResource(cursor.getString(column), activity.getApplicationContext()), activity.getString(R.string.Others)).hashCode();
	}
}
