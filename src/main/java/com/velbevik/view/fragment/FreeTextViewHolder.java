/*
 * Holds the description TextView of a free-text row; the adapter's bindView fills it from the
 * description column of the current cursor row.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class FreeTextViewHolder extends RecyclerView.ViewHolder {
    final VoyageCursorAdapter adapter;
    public TextView descriptionText;

    public FreeTextViewHolder(VoyageCursorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        this.descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
    }
}
