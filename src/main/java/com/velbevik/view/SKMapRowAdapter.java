/*
 * Pager adapter for the SK map screen that binds rows of a place query to map-row views.
 * onCursorChanged caches column indexes by name. newView inflates a row, styles its position label
 * from the activity's trip, stores an SKMapRowHolder under tag key -111 and routes the clicks to
 * the activity. bindView fills the holder from the current row. The cached indexes are shared, so
 * a non-null cursor must pass through onCursorChanged before rows are bound or searched.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbevik.util.FontManager;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.SquareColorIconTextView;
import com.quito.guide.R;

final class SKMapRowAdapter extends CursorPagerAdapter
{
    /**
     * Owning SK screen; it provides the inflater, trip data, settings and click handlers.
     */
    final AbstractGuideBrowserMapSKActivity activity;
    /**
     * Column indexes set by onCursorChanged. They are 0 until then, and -1 for a column the cursor
     * lacks.
     */
    int idColumn;

    int nameColumn;
    int pictureColumn;
    int latitudeColumn;
    int longitudeColumn;
    int categoryNameColumn;
    int dayNumberColumn;

    int orderColumn;

    /**
     * Position saved by findPositionById so the cursor can be restored after a miss.
     */
    private int savedPosition;
    private int usedInTripColumn;

    int ratingColumn;

    int priceRangeColumn;
    /**
     * Built from the current trip's latitude and longitude when the activity has a current trip at
     * construction; otherwise it stays null.
     */
    org.pellatec.track.GeoPoint boundingBox;

    public SKMapRowAdapter(AbstractGuideBrowserMapSKActivity activity)
    {
        super(null);
        this.activity = activity;
        onCursorChanged(null);
        if (activity.currentTrip != null)
        	boundingBox = new org.pellatec.track.GeoPoint(activity.currentTrip.getLatitude(), activity.currentTrip.getLongitude());
    }

    @Override
    public final void onCursorChanged(Cursor cursor)
    {
        if (cursor != null && !activity.isFinishing())
        {
            idColumn = cursor.getColumnIndex("_id");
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
        final View view = activity.layoutInflater.inflate(R.layout.guide_browser_map_activity_map_row, parent, false);
        final SKMapRowHolder holder = new SKMapRowHolder(view);
        
        SquareColorIconTextView positionTV = (SquareColorIconTextView) view.findViewById(R.id.positionTV);
        // Trip id 900000 gets FontManager's main typeface, and any other id gets the subjects
        // typeface.
        positionTV.setTypeface(activity.tripId == 900000 ? FontManager.getMtripTypeface(activity.getApplicationContext()) :
        		FontManager.getMtripSubjectsTypeface(activity.getApplicationContext()));
	    positionTV.setText(activity.tripName);
	    positionTV.setBackgroundColor(activity.tripIndex);
	    
        holder.pictureView.setVisibility(View.VISIBLE);
        holder.pictureView.defaultText = activity.tripName;

        final AddRemoveButtonTextView addButton = holder.addButton;
        addButton.setVisibility(View.VISIBLE);
        // New rows start in the added state until bindView sets the real state.
        addButton.setAdded(true);

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View arg0)
            {
            	if (!activity.isFinishing()){
            		// Hides any open callout before the activity toggles the place. The id and
            		// used flag passed are the ones bindView last wrote into the holder.
            		if (activity.calloutView != null)
            			activity.calloutView.setVisibility(View.GONE);            		
            		activity.onAddRemoveToggled(addButton, holder.id, holder.used);
            	}
            }
        });

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View arg0)
            {
            	// Writes true under the subtitle key, and the row's id and position under the
            	// category and position keys, before onBalloonViewCreated runs, so the activity
            	// can read them.
            	activity.settings.putBoolean(activity.getSubtitle(), true);
            	
            	int id = holder.id;
                activity.settings.putInt(activity.getCategory(), id);
                activity.settings.putInt(activity.getPositionKey(), holder.position);

            	activity.onBalloonViewCreated(view);
            }
        });

        // the row holder is kept under its own tag key, the plain tag holds the cursor position
        view.setTag(-111, holder);
        view.setTag(cursor.getPosition());
        return view;
    }

    /**
     * Same search as the Google adapter: returns the position whose id column equals id, or -1
     * when id is 0 or less or nothing matches. A miss restores the saved position when it is in
     * range. Example: with ids 3, 7 and id 8, both rows are scanned, -1 is returned and the cursor
     * goes back.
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
		SKMapRowHolder holder = (SKMapRowHolder) view.getTag(-111);
	    
		final int id = cursor.getInt(idColumn);
	    
	    // Latitude and longitude columns are stored in their own fields, just as in the Google adapter.
	    holder.latitude = cursor.getDouble(latitudeColumn);
	    holder.longitude = cursor.getDouble(longitudeColumn);

	    holder.id = id;
	    holder.position = cursor.getPosition();

	    String pictureId = cursor.getString(pictureColumn);

	    ImageView pictureIV = holder.pictureView;
	    
	    try
	    {
	        pictureIV.setScaleType(ImageView.ScaleType.FIT_XY);
	        // When billing is required only displayThumbnail with the "pictures" argument is used;
	        // otherwise display is called with the activity's settings DAO and three false flags.
	        if (activity.isBillingRequired())
	        	activity.getUiComponent().displayThumbnail(pictureId, "pictures", pictureIV, activity.getApplicationContext());
	        else
		        activity.getUiComponent().display(pictureId, pictureIV, activity.settingsDao, activity.getApplicationContext(), false, false, false);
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
	    // Only a stored 1 counts as used in a trip.
	    holder.used = cursor.getInt(usedInTripColumn) == 1;

	    boolean shouldBeAdded;

	    shouldBeAdded = true;

	    // A used place shows the add state only if the trip database reports it missing from the
	    // trip for the current period. With no trip period, -1 is passed as the trip id.
	    if (holder.used)
	        shouldBeAdded = !activity.tripDatabase.isInTrip(id, activity.periodStart, activity.periodEnd, activity.tripPeriod != null ? activity.tripPeriod.tripId : -1);

	    addButton.setAdded(shouldBeAdded);

	    int priceRange = cursor.getInt(priceRangeColumn);

	    // Zero or negative price ranges hide the icon but keep its space.
	    if (priceRange > 0)
	    {
	        holder.priceView.setLevel(priceRange, false);
	        holder.priceView.setVisibility(View.VISIBLE);
	    }
	    else
	        holder.priceView.setVisibility(View.INVISIBLE);
	}

}
