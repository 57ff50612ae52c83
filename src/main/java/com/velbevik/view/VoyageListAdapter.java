/*
 * Feeds a RecyclerView with saved trips from a cursor, one row per trip with its title and date
 * range. onCreateViewHolder builds a VoyageViewHolder tied back to this adapter. bindView fills
 * that holder and stores the trip id that the holder's click passes to the activity. Columns are
 * read by fixed index.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.quito.guide.R;

import java.util.Date;

final class VoyageListAdapter extends CursorRecyclerAdapter {

    final GuideLoadVoyageActivity activity;
    
    private int idColumn = 0;
    private int titleColumn = 1;
    private int startDateColumn = 2;
    private int endDateColumn = 3;
    private int tripIdColumn = 4;
    
    VoyageListAdapter(GuideLoadVoyageActivity activity) {
        // The adapter starts with no cursor; the superclass receives null.
        this(activity, null);
    }
    
    private VoyageListAdapter(GuideLoadVoyageActivity activity, Cursor c) {
        super(null);
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.guide_load_trip_items, parent, false);
        final VoyageViewHolder holder = new VoyageViewHolder(this, view);
        
        return holder;
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        VoyageViewHolder holder = (VoyageViewHolder) viewHolder;
        
        holder.titleView.setText(cursor.getString(holder.adapter.titleColumn));
        long startDate = cursor.getLong(holder.adapter.startDateColumn);
        long endDate = cursor.getLong(holder.adapter.endDateColumn);

        // Made visible first, so a recycled row that was hidden for a dateless trip shows again.
        holder.dateView.setVisibility(View.VISIBLE);
        // Both dates give "start - end", a single date is shown alone, and with neither the date
        // view is hidden; a value of 0 or less counts as no date.
        if (startDate > 0 && endDate > 0) {
            holder.dateView.setText(
                    holder.adapter.activity.dateFormat.format(new Date(startDate)) + " - " +
                    holder.adapter.activity.dateFormat.format(new Date(endDate)));
        } else if (startDate > 0) {
            holder.dateView.setText(holder.adapter.activity.dateFormat.format(new Date(startDate)));
        } else if (endDate > 0) {
            holder.dateView.setText(holder.adapter.activity.dateFormat.format(new Date(endDate)));
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        // Read later by VoyageViewHolder.onClick.
        holder.tripId = cursor.getInt(holder.adapter.tripIdColumn);
    }

}
