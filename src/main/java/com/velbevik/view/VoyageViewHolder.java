/*
 * Holds one trip row's views and trip id and acts as its own click listener, so a tap loads the
 * trip whose id the adapter bound last.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class VoyageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    
    public final TextView titleView;
    public final TextView dateView;
    public int tripId;
    final VoyageListAdapter adapter;
    
    public VoyageViewHolder(VoyageListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(R.id.titleNameTV);
        dateView = (TextView) view.findViewById(R.id.dateTV);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Uses the tripId set by VoyageListAdapter.bindView, which is 0 until the first bind.
        adapter.activity.loadVoyage(tripId);
    }

}
