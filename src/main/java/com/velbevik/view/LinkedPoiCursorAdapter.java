/*
 * Shows the POIs linked to the one open in a PoiDetailFragment2 as a list of rows built from a
 * cursor, each with a title and a subject text. newView inflates a row, attaches a RowViewHolder
 * as its tag and sets a click listener on it. bindView then copies the row's id, cursor position
 * and texts into that holder. On a click, the listener reads the holder values last bound and
 * writes them, with the fragment's POI ids, into the fragment's settings under keys ending in
 * GuideHtmlPoiTripActivity's class name. It then opens GuideHtmlUserPoiRelatedActivity.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.quito.guide.R;

public final class LinkedPoiCursorAdapter extends ResourceCursorAdapter {

    /**
     * Supplies the settings store, the current POI and the hosting activity that the row click
     * uses.
     */
    final PoiDetailFragment2 poiFragment;

    /**
     * Cursor columns as read in bindView: 0 holds the POI id, 1 the subject text and 2 the title.
     */
    private int titleColumn = 2;

    private int subjectColumn = 1;

    public LinkedPoiCursorAdapter(final PoiDetailFragment2 poiDetailFragment2, final Cursor c, final Context ctx) {
        // Flags 0 register no content observer and turn off auto-requery, so the list changes only
        // when the fragment swaps in a new cursor.
        super(ctx, R.layout.trip_activity_fragment_travel_row, c, 0);
        poiFragment = poiDetailFragment2;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final LayoutInflater layoutInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list view adds the returned row itself.
        final View view = layoutInfalter
                .inflate(R.layout.trip_activity_fragment_travel_row, parent, false);

        final RowViewHolder holder = new RowViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement LocalizedLabels, or this cast throws. Its
                // getters supply the prefix of each settings key.
                LocalizedLabels act = (LocalizedLabels)poiFragment.getActivity();
                String targetClassName = GuideHtmlPoiTripActivity.class.getName();
                poiFragment.settings.putBoolean(act.getHint()+targetClassName, true);
                poiFragment.settings.putBoolean(act.getSubtitle()+targetClassName, false);
                // The holder is read at click time, so it carries the id and position of whichever
                // row was last bound into this recycled view, not the row it was created for.
                poiFragment.settings.putInt(act.getCategory()+targetClassName, holder.poiId);
                poiFragment.settings.putInt(act.getPositionKey()+targetClassName, holder.position);
                poiFragment.settings.putInt(act.getCurrentSubjectKey()+targetClassName, poiFragment.poi.subjectId);
                poiFragment.settings.putBoolean("KY_IS_DETAIL_VIEW_OPEN", true);
                poiFragment.settings.putInt("ID_SHARE_POI"+targetClassName, poiFragment.poi.remoteId);
                // Everything the next page needs has been written to settings before this call, so
                // the page opens with the values already in place.
                Navigator.getInstance().startGuideActivity(poiFragment.getActivity(), GuideHtmlUserPoiRelatedActivity.class);
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        final RowViewHolder holder = (RowViewHolder) view.getTag();

        // Stored on the holder so the click listener set in newView can read it.
        holder.poiId = cursor.getInt(0);
        holder.position = cursor.getPosition();
        holder.titleView.setText(cursor.getString(titleColumn));
        holder.subjectView.setText(cursor.getString(subjectColumn));
    }
}
