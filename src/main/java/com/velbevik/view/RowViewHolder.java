/*
 * Holds the two text views of a linked-POI row, found once per inflated row, and gives the subject
 * view the app's subject typeface. The adapter also stores each bound row's POI id and cursor
 * position here for its click handler.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

public final class RowViewHolder {
    public int rowIndex;
    public int poiId;
    public int position;
    public final TextView titleView;
    public final TextView subjectView;

    public RowViewHolder(final View view) {
        subjectView = (TextView) view.findViewById(R.id.subjectTV);
        subjectView.setTypeface(FontManager.getMtripSubjectsTypeface(view
                .getContext().getApplicationContext()));
        titleView = (TextView) view.findViewById(R.id.titlePoiTv);

    }
}
