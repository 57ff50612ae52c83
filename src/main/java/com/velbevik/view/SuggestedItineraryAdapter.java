/*
 * Binds a cursor of suggested itineraries into rows with a photo, name, duration, topic and
 * subtitle. A tap picks that itinerary as the main trip, logs a screen view and starts it. The
 * click listener is attached once in newView and reads position and label from the holder.
 * bindView overwrites both for each cursor row, so a recycled row always acts on the itinerary it
 * currently shows. Columns are read by fixed index, so the query's column order must match these
 * fields.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.util.AppUtils;
import com.quito.guide.R;

final class SuggestedItineraryAdapter extends ResourceCursorAdapter {
    
    final GuideSuggestedItineraryActivity activity;
    
    private int rowIdColumn = 0;
    private int nameColumn = 1;
    private int durationColumn = 2;
    private int topicColumn = 3;
    private int subtitleColumn = 4;
    private int itemIdColumn = 5;
    private int imageUrlColumn = 6;
    private int slugColumn = 7;
    
    SuggestedItineraryAdapter(GuideSuggestedItineraryActivity activity, Cursor cursor) {
        super(activity.getApplicationContext(), R.layout.guide_suggested_itit_suggested_items, cursor, 0);
        this.activity = activity;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.guide_suggested_itit_suggested_items, parent, false);
        final ArticleViewHolder holder = new ArticleViewHolder(view);
        ((ViewGroup) view.findViewById(R.id.LL))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // holder.position carries the item id column, not the list position.
                        activity.tripDatabase.setMainTrip(holder.position, true);
                        // The slug from the last bind completes the screen name: a slug "old-town"
                        // gives "Itinerary/Suggested/old-town".
                        activity.trackScreenView("Itinerary/Suggested/" + holder.label);
                        Navigator.getInstance().startTripOrMap((Context) activity, false);
                    }
                });
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ArticleViewHolder holder = (ArticleViewHolder) view.getTag();
        
        // The sixth flag is true only while the list is not scrolling.
        activity.getUiComponent().display(
                cursor.getString(imageUrlColumn), 
                holder.photoView, 
                activity.getSettingsDao(), 
                activity.getApplicationContext(), 
                false,
                !activity.isScrolling, 
                false);
        
        holder.titleView.setText(cursor.getString(nameColumn));
        
        long duration = cursor.getLong(durationColumn);
        // A duration of 0 or less clears the text, so a recycled row shows no stale value.
        if (duration > 0) {
            holder.durationView.setText(activity.getString(R.string.Duration_tow_points__STRING,
                    AppUtils.formatDuration(activity.getApplicationContext(), duration)));
        } else {
            holder.durationView.setText("");
        }
        
        String theme = cursor.getString(topicColumn);
        // An empty or null topic clears the text instead of showing the prefix alone.
        if (theme != null && theme.length() > 0) {
            holder.themeView.setText(activity.getString(R.string.Topic_tow_points__STRING, theme));
        } else {
            holder.themeView.setText("");
        }
        
        String subtitle = cursor.getString(subtitleColumn);
        // An empty or null subtitle hides the description view.
        if (subtitle != null && subtitle.length() > 0) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(subtitle);
        }
        else {
            holder.descriptionView.setVisibility(View.GONE);
            holder.descriptionView.setText(subtitle);
        }
        
        holder.position = cursor.getInt(itemIdColumn);
        holder.label = cursor.getString(slugColumn);
    }
    
}
