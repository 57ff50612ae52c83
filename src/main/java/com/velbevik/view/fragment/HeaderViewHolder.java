/*
 * Holds the separator text of a section header row; bindHeaderViewHolder hides it, or shows the
 * row name in upper case, depending on the header-visible flag.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
    final VoyageCursorAdapter adapter;
    public TextView separatorText;

    public HeaderViewHolder(VoyageCursorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        separatorText = (TextView) view.findViewById(R.id.separatorLL);
    }
}
