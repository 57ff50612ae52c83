/*
 * Row used when a cursor row has id -8; a tap anywhere on it saves the fragment's selected tab and
 * opens the confirmation dialog, and any exception is ignored.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.Navigator;

final class NoAccommodationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final VoyageCursorAdapter adapter;

    public NoAccommodationViewHolder(VoyageCursorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The whole row view takes the click, while the activity row listens only on an inner
        // layout.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            adapter.travelFragment.saveSelectedTab();
            Navigator.getInstance().showConfirmationDialog(adapter.travelFragment.getChildFragmentManager());
        } catch (Exception e) {
            // click errors are ignored
        }
    }
}
