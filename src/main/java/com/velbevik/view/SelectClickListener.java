/*
 * Toggles the selected guide in the edit list. Tapping an unselected row selects it, tapping the
 * selected row clears the selection, and tapping another row moves the selection there. The shared
 * state lives in EditListAdapter, and the list is then redrawn so getView applies it to every row.
 */
package com.velbevik.view;

import android.view.View;

final class SelectClickListener implements View.OnClickListener {
    final EditListAdapter adapter;
    final EditViewHolder holder;

    SelectClickListener(EditListAdapter adapter, EditViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.selectedCode == null) {
            this.adapter.selectionActive = true;
            this.adapter.selectedCode = this.holder.code;
            // Shows the button at once on the tapped row; other rows update on the redraw below.
            this.holder.clearButton.setVisibility(View.VISIBLE);
        } else if (this.adapter.selectedCode.equalsIgnoreCase(this.holder.code)) {
            this.adapter.selectionActive = false;
            this.adapter.selectedCode = null;
        } else {
            this.adapter.selectionActive = true;
            this.adapter.selectedCode = this.holder.code;
            this.holder.clearButton.setVisibility(View.VISIBLE);
        }
        // Redraws every visible row, so a previously selected row loses its clear button.
        this.adapter.activity.listView.invalidateViews();
    }
}
