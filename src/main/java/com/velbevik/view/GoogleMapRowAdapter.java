/*
 * Turns rows of a place query into pager pages for the Google map screen. onCursorChanged caches
 * column indexes by name. newView inflates a row, stores a GoogleMapRowHolder under tag key -111
 * and routes the add and row clicks to the activity. bindView copies the current row into that
 * holder. findPositionById scans the cursor for an id. bindView and findPositionById both read the
 * cached indexes, so a non-null cursor must pass through onCursorChanged before they run.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.quito.guide.R;

final class GoogleMapRowAdapter extends CursorPagerAdapter
{
    /**
     * Owning screen; it supplies the inflater, item name, trip database, period bounds and click
     * handlers.
     */
    final AbstractGuideBrowserMapGoogleActivity activity;

    /**
     * Column indexes filled by onCursorChanged. They stay 0 until a non-null cursor arrives, and
     * getColumnIndex gives -1 for a column the query lacks.
     */
    int idColumn;
    int tripColumn;
    int nameColumn;
    int pictureColumn;
    int latitudeColumn;
    int longitudeColumn;
    int categoryNameColumn;
    int dayNumberColumn;

    int orderColumn;

    /**
     * Cursor position remembered by findPositionById so it can be restored when no row matches.
     */
    private int savedPosition;
    private int usedInTripColumn;

    int ratingColumn;

    int priceRangeColumn;

    public GoogleMapRowAdapter(AbstractGuideBrowserMapGoogleActivity activity)
    {
        // Starts with no cursor, so the onCursorChanged(null) call leaves every column index at
        // its default of 0.
        super(null);
        this.activity = activity;
        onCursorChanged(null);
    }

    @Override
    public final void onCursorChanged(Cursor cursor)
    {
        // A null cursor or a finishing activity keeps the previous indexes.
        if (cursor != null && !activity.isFinishing())
        {
            idColumn = cursor.getColumnIndex("_id");
            tripColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            orderColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
            usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
        }
    }

    @Override
    public final View newView(Cursor cursor, ViewGroup parent)
    {
        final View view = activity.inflater.inflate(R.layout.guide_browser_map_activity_map_row, parent, false);
        GoogleMapRowHolder holder = new GoogleMapRowHolder(view);

        TextView positionTV = (TextView) view.findViewById(R.id.positionTV);
	    positionTV.setTypeface(FontManager.getMtripSubjectsTypeface(activity.getApplicationContext()));
	    positionTV.setText(activity.itemName);
	    
        holder.pictureView.setVisibility(View.VISIBLE);
        holder.pictureView.defaultText = activity.itemName;

        final AddRemoveButtonTextView addButton = holder.addButton;
        addButton.setVisibility(View.VISIBLE);
        // Every new row starts in the added state until bindView sets the real state for the row
        // it binds.
        addButton.setAdded(true);

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View arg0)
            {
            	if (!activity.isFinishing()){
            		activity.bindPoiButton(addButton, holder);
            	}
            }
        });

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View arg0)
            {
                activity.onViewClicked(view);
            }
        });

        // the row holder is kept under its own tag key, the plain tag holds the cursor position
        view.setTag(-111, holder);
        // This is the position at creation time; bindView refreshes the holder's position but
        // never this tag.
        view.setTag(cursor.getPosition());
        
        return view;
    }

    /**
     * Returns the cursor position of the row whose id column equals id, or -1 when id is 0 or less
     * or no row matches. The scan moves the cursor: a match leaves it on that row, and a miss
     * moves it back to the saved position if that position is still in range. Example: with ids 5,
     * 9, 12 and id 9, the loop stops at i = 1 and returns 1.
     */
    public final int findPositionById(int id)
    {
        if (id > 0)
        {
            Cursor cursor = getCursor();

            savedPosition = getCursor().getPosition();

            cursor.moveToPosition(-1);

            int count = getCount();

            for (int i = 0; i < count; i++)
            {
                cursor.moveToPosition(i);

                if (cursor.getInt(idColumn) == id)
                {
                    return cursor.getPosition();
                }
            }

            /* here we know that the element wasn't found so we move to the saved cursor position */
            if (savedPosition >= 0 && savedPosition < getCount())
                getCursor().moveToPosition(savedPosition);
        }

        return -1;
    }

	@Override
	public final void bindView(View view, Cursor cursor)
	{
		// Reads the holder that newView stored under key -111, so the view must have been created
		// by newView.
		GoogleMapRowHolder holder = (GoogleMapRowHolder) view.getTag(-111);
	    
		holder.position2 = cursor.getPosition();
		
		final int id = cursor.getInt(idColumn);
	    
	    // The latitude column is stored in the latitude field and the longitude column in the
	    // longitude field.
	    holder.latitude = cursor.getDouble(latitudeColumn);
	    holder.longitude = cursor.getDouble(longitudeColumn);

	    holder.id = id;
	    holder.position2 = cursor.getPosition();

	    String pictureId = cursor.getString(pictureColumn);

	    ImageView pictureIV = holder.pictureView;
	    
	    try
	    {
	        pictureIV.setScaleType(ImageView.ScaleType.FIT_XY);
	        activity.getUiComponent().displayThumbnail(pictureId, "pictures", pictureIV, activity.getApplicationContext());
	    }
	    catch (OutOfMemoryError e)
	    {
	        // the row stays without a picture
	    }

	    String name = cursor.getString(nameColumn);
	    holder.titleView.setText(name);

	    holder.ratingView.setVisibility(View.VISIBLE);
	    holder.ratingView.setRating(cursor.getFloat(ratingColumn), true);

	    String categoryName = cursor.getString(categoryNameColumn);
	    holder.addressView.setText(categoryName);

	    AddRemoveButtonTextView addButton = holder.addButton;
	    addButton.setVisibility(View.VISIBLE);
	    // Only a stored value of exactly 1 marks the place as used in a trip.
	    holder.used = cursor.getInt(usedInTripColumn) == 1;

	    boolean shouldBeAdded;

	    shouldBeAdded = true;

	    // A used place shows the add state only when the trip database says it is not in the trip
	    // for the activity's period, with -1 as trip id when there is no date range. Unused places
	    // always show the add state.
	    if (holder.used)
	        shouldBeAdded = !activity.tripDatabase.isInTrip(id, activity.periodStart, activity.periodEnd, activity.dateRange != null ? activity.dateRange.tripId : -1);

	    addButton.setAdded(shouldBeAdded);

	    int priceRange = cursor.getInt(priceRangeColumn);

	    // A price range of 0 or less hides the icon with INVISIBLE, which keeps its space in the
	    // layout.
	    if (priceRange > 0)
	    {
	        holder.priceView.setLevel(priceRange, false);
	        holder.priceView.setVisibility(View.VISIBLE);
	    }
	    else
	        holder.priceView.setVisibility(View.INVISIBLE);
	}
}
