/*
 * Binds a trip's visit cursor to a recycler list with three row kinds: headers, ordinary visit
 * rows and the no-accommodation row. The kind is chosen per position from the header flag and _id
 * columns. Column indexes are looked up by name in the constructor and again in swapCursor, and
 * holders read them as fields of this adapter. The adapter also serves the sticky-header
 * decoration, grouping rows by period type. For TripRowHolder it offers two whole-cursor lookups,
 * the id of the row before a day and that row's location, each saving and restoring the cursor
 * position around the scan.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.adapter.base.StickyHeaderAdapter;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.quito.guide.R;

/**
 * Trip activity adapter providing a row for each cursor item. Rows flagged as headers are shown as section headers.
 */
final class TripActivityListAdapter extends CursorRecyclerAdapter implements StickyHeaderAdapter
{
	final TripActivityFragment fragment;
	
	int	idColumn;
	int poiTripIdColumn;
	int nameColumn;
	int pictureIdColumn;
	int pictureColumn;
	int categoryNameColumn;
	int latitudeColumn;
	int longitudeColumn;
	int ratingColumn;
	int dayNumberColumn;
	int periodTypeColumn;
	int orderInPeriodColumn;
	int dayColumn;
	private int headerFlagColumn;
	int separatorColumn;
	int symbolColumn;
	int cityAreaColumn;
	int tripIdColumn;
	int visitedColumn;
	int startTimeColumn;
	int municipalityColumn;
	int flagColumn;
	
	/**
	 * Read once from TripSettings when the adapter is built. TripRowHolder passes it to
	 * MarkerFactory when setting the city area text.
	 */
	boolean showDetails;
	
	/**
	 * Creates a new adapter for the specified cursor.
	 * 
	 * @param fragment
	 * @param cursor
	 */
	public TripActivityListAdapter(final TripActivityFragment fragment, final Cursor cursor) 
	{
		super(cursor);
		this.fragment = fragment;
		this.bindColumns(cursor);
		
		this.showDetails = TripSettings.getInstance(fragment.getDataManager()).showDetails;
	}

	/**
	 * A column the cursor lacks gets index -1. With a null cursor or a finishing fragment, the
	 * previous indexes stay in place.
	 */
	private void bindColumns(final Cursor cursor)
	{
		if (cursor != null && !this.fragment.isFinishing())
		{
			this.idColumn = cursor.getColumnIndex("_id");
			this.poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
			this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
			this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
			this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
			this.categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
			this.dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
			this.periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
			// The names of the day, flag, header flag and separator columns come from the fragment
			// rather than being fixed here.
			this.dayColumn = cursor.getColumnIndex(this.fragment.dayColumnName);
			this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
			this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
			this.orderInPeriodColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
			this.flagColumn = cursor.getColumnIndex(fragment.flagColumnName);
			this.headerFlagColumn = cursor.getColumnIndex(fragment.headerFlagColumnName);
			this.separatorColumn  = cursor.getColumnIndex(fragment.separatorColumnName);
			this.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
			this.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
			this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
			this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			this.startTimeColumn = cursor.getColumnIndex("ZVISIT_ZSTART_TIME");
			this.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
			this.pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) 
	{
		// The header type is built through the StickyHeaderAdapter method createViewHolder, so
		// list headers and floating headers share one layout. Unknown types, including -1, return
		// null.
		if (viewType == 0) 
		{
			return this.createViewHolder(parent);
		} 
		else if (viewType == 1) 
		{
			return new TripRowHolder(this, this.fragment.layoutInflater.inflate(R.layout.trip_activity_row, parent, false));
		} 
		else if (viewType == 2) 
		{
			return new NoAccommodationRowHolder(this, this.fragment.layoutInflater.inflate(R.layout.trip_activity_no_acco_row, parent, false));
		}
		
		return null;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// The header flag is checked first, so a flagged row is a header even if its id equals the
		// no-accommodation id. A failed read, or a cursor that is not on a row, gives -1.
		try 
		{
			Cursor cursor = (Cursor)this.getItem(position);
			
			if (cursor != null && cursor.getPosition() >= 0) 
			{
				if (cursor.getInt(this.headerFlagColumn) == 1) 
				{
					return 0;
				} 
				else if (cursor.getInt(idColumn) == TripActivityFragment.NO_ACCOMMODATION_ID) 
				{
					return 2;
				} 
				else 
				{
					return 1;
				}
			}
		} 
		catch (Exception e) { }
		
		return -1;
	}
	
	/**
	 * Finds the id of the closest row with a non-negative id before the first row of the given day.
	 * Returns -1 for day 0 and the last section's id for day 1.
	 * @param dayNumber
	 * @return the found id, or -1 
	 * @see {@link #findLastSectionId()}  
	 */
	public int findIdByDayNumber (int dayNumber)
	{
		if (dayNumber == 0)
		{
			return -1;
		}
		else if (dayNumber == 1)
		{
			return this.findLastSectionId();
		}
		else 
		{
			// Example: rows with day values 1, 1, 2, 2 and ids 5, -2, 7, 9. For day 2 the scan
			// stops at row 2, then walks back past row 1 (id -2, skipped) to row 0 and returns 5.
			// If the day's first row is row 0, the walk never runs and -1 is returned.
			Cursor cursor = this.getCursor();
			this.savePosition();
			cursor.moveToPosition(-1);
			int id = -1;
			int count = this.getItemCount();
			// The loop runs over every row. If no row matches the day, -1 is returned.
			for (int i = 0; i < count; i++)
			{	
				cursor.moveToPosition(i);				
				if (cursor.getInt(this.dayColumn) == dayNumber)
				{
					int j = i - 1;
					id = -1;
					while (j >= 0 && j < cursor.getCount())
					{
						cursor.moveToPosition(j);
						id = cursor.getInt(idColumn);
						if (id >= 0)
						{
							break;
						}
						j = j - 1;
					}
					break;
				}
			}
			this.restorePosition();
			return id;
		}
	}
	
	/**
	 * Finds the id of the last flagged row
	 * @return the id of the last flagged row, or -1
	 */
	public int findLastSectionId()
	{
		Cursor cursor = this.getCursor();
		int id = -1;
		// With fewer than two rows nothing is searched and -1 is returned. The scan runs from the
		// last row backwards, so the last flagged row wins.
		if (cursor.getCount() >= 2)
		{
			this.savePosition();
			int count = this.getItemCount();
			for (int i = count - 1; i >= 0; i--)
			{
				boolean move = cursor.moveToPosition(i);
				if (move && cursor.getInt(this.flagColumn) == 1)
				{
					id = cursor.getInt(idColumn);
					break;	
				}
			}
			this.restorePosition();
		}
		return id;
	}
	
	private int savedPosition;
	
	/**
	 * These two calls bracket each scan. The position is restored only when it is a valid row, so
	 * a cursor that sat before its first row (-1) stays wherever the scan left it.
	 */
	private void savePosition()
	{
		this.savedPosition = this.getCursor().getPosition();
	}
	
	private void restorePosition()
	{
		if (this.savedPosition >= 0 && this.savedPosition < this.getItemCount())
		{
			this.getCursor().moveToPosition(this.savedPosition);
		}
	}
	
	@Override
	public void bindView(final RecyclerView.ViewHolder holder, final Cursor cursor, final int position) 
	{
		try
		{
			new StringBuilder().append(this.getClass().toString()).append(".onBindViewHolder");
						
			new NullTarget();
			
			if (!cursor.isClosed())
			{
				int viewType = this.getItemViewType(position);
				
				// Type 2 rows bind only their day and period, because their layout is static.
				if (viewType == 0) 
				{
					((HeaderRowHolder)holder).bindCursor(cursor);
				} 
				else if (viewType == 1) 
				{
					((TripRowHolder)holder).bindCursor(cursor);
				}
				else if (viewType == 2)
				{
					((NoAccommodationRowHolder)holder).dayNumber = cursor.getInt(dayNumberColumn);
					((NoAccommodationRowHolder)holder).dayPeriod = cursor.getInt(periodTypeColumn);
				}
			}
		}
		catch(Exception e) { }
	}

	/**
	 * The header id is just the row's period type. Consecutive rows with the same period share one
	 * sticky header, and rows of different days with the same period type also get the same id.
	 */
	@Override
	public long getHeaderId(final int position) 
	{
		Cursor cursor = (Cursor)this.getItem(position);
		return cursor.getInt(this.periodTypeColumn);
	}

	@Override
	public int getHeaderPosition(final int position) 
	{
		return position;
	}
	
	@Override
	public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) 
	{
		return new HeaderRowHolder(this, this.fragment.layoutInflater.inflate(R.layout.trip_activity_header_row_with_edge, parent, false));
	}

	@Override
	public void bindHeaderViewHolder(final RecyclerView.ViewHolder viewholder, final int position) 
	{
		((HeaderRowHolder)viewholder).bindCursor((Cursor)this.getItem(position));
	}

	@Override
	public boolean isHeader(final int position) 
	{
		return this.getItemViewType(position) == 0;
	}

	@Override
	public boolean hasStickyHeaders() 
	{
		return true;
	}

	@Override
	public int getSpanCount() 
	{
		return 1;
	}

	@Override
	public int getPositionInSection(int position) 
	{
		return position;
	}

	@Override
	public long getItemHeaderId(int position) 
	{
		Cursor cursor = (Cursor)this.getItem(position);
		return cursor.getInt(this.periodTypeColumn);
	}

	/**
	 * Follows the same rules as findIdByDayNumber but returns coordinates: null for day 0. For day
	 * 1 it takes the last flagged row whose id is non-negative, an extra condition that
	 * findLastSectionId does not check. Otherwise it takes the nearest row with a non-negative id
	 * before the day's first row. It returns null when nothing matches or the cursor has fewer
	 * than two rows for day 1.
	 */
	public org.pellatec.track.GeoPoint findLocationForDay(int dayNumber) 
	{
		if (dayNumber == 0)
		{
			return null;
		}
		else if (dayNumber == 1)
		{
			org.pellatec.track.GeoPoint location = null;
			Cursor cursor = this.getCursor();
			if (cursor.getCount() >= 2)
			{
				this.savePosition();
				int count = this.getItemCount();
				for (int i = count - 1; i >= 0; i--)
				{
					boolean moved = cursor.moveToPosition(i);
					if (moved && cursor.getInt(this.flagColumn) == 1 && cursor.getInt(this.idColumn) >= 0)
					{
						location = new org.pellatec.track.GeoPoint(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn));
						break;
					}	
				}
				this.restorePosition();
			}
			return location;
		}
		else 
		{
			org.pellatec.track.GeoPoint location = null;
			Cursor cursor = this.getCursor();
			this.savePosition();
			cursor.moveToPosition(-1);
			int id = -1;
			int count = this.getItemCount();
			for (int i = 0; i < count; i++)
			{	
				cursor.moveToPosition(i);				
				if (cursor.getInt(this.dayColumn) == dayNumber)
				{
					int j = i - 1;
					id = -1;
					while (j >= 0 && j < cursor.getCount())
					{
						cursor.moveToPosition(j);
						id = cursor.getInt(idColumn);
						if (id >= 0)
						{
							break;
						}
						j = j - 1;
					}
					// The cursor still sits on row j, where the walk broke, so the coordinates
					// read are those of the found row.
					if (id >= 0)
					{
						location = new org.pellatec.track.GeoPoint(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn));
					}
					break;
				}
			}
			this.restorePosition();
			return location;
		}
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) 
	{
		// Indexes are rebound before super.swapCursor, so rows bound from the new cursor use its
		// columns.
		this.bindColumns(newCursor);
		return super.swapCursor(newCursor);
	}
}
