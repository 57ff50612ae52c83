/*
 * Shows trips in a list, each row with its title and a start-end date range. Row views are
 * inflated once and reused through a TripViewHolder stored as the view tag. Dates are formatted
 * with the owning activity's dateFormat.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.model.TripSummary;
import com.quito.guide.R;

import java.util.ArrayList;

final class TripListAdapter extends ArrayAdapter<TripSummary> {

    TripListAdapter(final GuideLoadTripActivity activity, final ArrayList<TripSummary> tripList) {
        // The superclass gets the application context; inflation uses the activity's inflater
        // service.
        super(activity.getApplicationContext(), R.layout.guide_load_trip_items, tripList);
        this.activity = activity;
    }

    final GuideLoadTripActivity activity;

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        View convertView = view;
        TripViewHolder viewHolder;
        if (convertView == null) {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.guide_load_trip_items, parent, false);
            // A holder is created only for a newly inflated view; recycled views reuse theirs
            // through the tag.
            viewHolder = new TripViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TripViewHolder) convertView.getTag();
        }
        // The position is rewritten on every bind, because a reused holder may now show a
        // different trip.
        viewHolder.position = position;
        TripSummary tripSummary = getItem(position);
        viewHolder.titleView.setText(tripSummary.title);
        // Both dates use the same dateFormat and are joined by a hyphen with no spaces; each date
        // must be non-null.
        viewHolder.dateView.setText(activity.dateFormat.format(tripSummary.startDate) + "-" + activity.dateFormat.format(tripSummary.endDate));
        return convertView;
    }
}
