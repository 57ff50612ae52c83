/*
 * Binds a cursor of the user's itineraries into rows showing a photo, a title and a visit count,
 * and makes a tap on a row select that trip and open it. newView builds each row once, with a
 * click listener that reads the holder's tripId. bindView rewrites that tripId every time a
 * recycled row shows a new cursor row, so a click always acts on the row currently shown. Columns
 * are read by fixed index, so the cursor's column order must match these fields.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.model.Trip;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

final class ItineraryItemsAdapter extends ResourceCursorAdapter {
    
    final GuideSuggestedItineraryActivity activity;
    private int idColumn = 0;
    private int nameColumn = 1;
    private int visitsColumn = 2;
    private int orderColumn = 3;
    private int imageUrlColumn = 4;
    private int sortColumn = 5;
    
    /**
     * Computed once in the constructor from the guide title, then used for every row whose name is
     * empty.
     */
    private final String defaultTitle;
    
    ItineraryItemsAdapter(GuideSuggestedItineraryActivity activity, Cursor cursor) {
        super(activity.getApplicationContext(), R.layout.guide_suggested_itit_itinerary_items, cursor, 0);
        this.activity = activity;
        this.defaultTitle = activity.getString(R.string.My_Itinerary___STRING, 
                activity.getTripDao().getGuideTitle(true));
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.guide_suggested_itit_itinerary_items, parent, false);
        final ItineraryViewHolder holder = new ItineraryViewHolder(view);
        view.findViewById(R.id.mainLayoutLL).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The tapped trip is made the main one first, so getCurrentTrip below returns it.
                activity.tripDatabase.setMainTrip(holder.tripId, false);
                Trip trip = activity.getTripDao().getCurrentTrip();
                if (trip.hasDateRange()) {
                    // Trips with a date range start directly; edit mode is on when the trip is not
                    // available in the trip database.
                    Navigator.getInstance().setEditModeAndStartTrip(activity, !trip.isAvailableIn(activity.tripDatabase));
                } else {
                    Navigator.getInstance();
                    // Trips without a date range go to the first-day dialog instead.
                    Navigator.showFirstDayDialog(activity.getSupportFragmentManager(), false, -1L);
                }
            }
            
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ItineraryViewHolder holder = (ItineraryViewHolder) view.getTag();
        
        activity.getUiComponent().display(
                cursor.getString(imageUrlColumn), 
                holder.photoView, 
                activity.getSettingsDao(), 
                activity.getApplicationContext(), 
                false, 
                false, 
                false);
        
        String title = cursor.getString(nameColumn);
        if (StringUtils.isEmpty(title)) {
            holder.titleView.setText(defaultTitle);
        } else {
            holder.titleView.setText(title);
        }
        
        holder.visitsView.setText(
                activity.getString(R.string.Visits, cursor.getInt(visitsColumn)));
        
        // Stored on the holder for the click listener set in newView; the value is read from the
        // column at index 3.
        holder.tripId = cursor.getInt(orderColumn);
    }

}
