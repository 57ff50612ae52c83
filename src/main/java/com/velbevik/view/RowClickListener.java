/*
 * Handles a tap on a map row: stores a hint flag plus the tapped row's id and position in settings
 * under keys the activity supplies, then hands the row view to the activity's onCustomClick.
 */
package com.velbevik.view;

import android.view.View;

final class RowClickListener implements View.OnClickListener {
    final View view;
    final GuideMapRowAdapter adapter;

    RowClickListener(GuideMapRowAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.activity.settings.putBoolean(this.adapter.activity.getHint(), true);
        // Tag key -111 holds the row's holder, set when newView created the view.
        MapItem item = (MapItem) this.view.getTag(-111);
        int id = item.id;
        this.adapter.activity.settings.putInt(this.adapter.activity.getCategory(), id);
        this.adapter.activity.settings.putInt(this.adapter.activity.getPositionKey(), item.position);
        this.adapter.activity.onCustomClick(this.view);
    }
}
