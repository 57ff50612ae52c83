/*
 * Cursor adapter for the related-coupon list in CouponDetailFragment. Column indexes are refreshed
 * whenever a cursor arrives, and bindView copies each row's id, position, name and symbol into the
 * row's holder. A row click writes the selected coupon's context into the fragment's settings,
 * then opens the related-coupon activity.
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

/**
 * Adapter used to view lists of coupons related to a selected coupon.
 */
public final class CouponRelatedAdapter extends ResourceCursorAdapter {

    final CouponDetailFragment fragment;
    /**
     * These fallback indexes are used until a non-null cursor supplies its own; getColumnIndex
     * returns -1 for a missing column.
     */
    private int nameColumn = 2;
    private int symbolColumn = 1;

    public CouponRelatedAdapter(CouponDetailFragment fragment, Cursor cursor, Context context) {
        super(context, R.layout.guide_html_poi_related_to_coupon, cursor, 0);
        this.fragment = fragment;

        updateColumnIndexes(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indexes are updated before the superclass swap, so rows bound from the new cursor read
        // the right columns; a null cursor keeps the previous indexes.
        updateColumnIndexes(cursor);
        return super.swapCursor(cursor);
    }

    private void updateColumnIndexes(Cursor cursor) {
        if (cursor != null) {

            this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.guide_html_poi_related_to_coupon, parent, false);

        RowViewHolder holder = new RowViewHolder(v);

        // Add click listener
        v.setOnClickListener(new View.OnClickListener() {
            // The holder is read at click time, so a recycled row that has been rebound reports
            // its latest position. Each key is one of the activity's label keys with the target
            // class name appended. The current coupon's dbId, subject id and remote id are stored
            // alongside the row position.
            public void onClick(View view) {

                // Open the related coupon view

                LocalizedLabels currentContext = (LocalizedLabels) fragment.getActivity();
                String canonicalCouponBrowserName = GuideHtmlCouponRelatedActivity.class.getName();

                fragment.settings
                        .putBoolean(currentContext.getHint() + canonicalCouponBrowserName,
                                true);
                fragment.settings
                        .putBoolean(currentContext.getSubtitle() + canonicalCouponBrowserName, false);

                // Store Intent parameters for next activity
                fragment.settings.putInt(currentContext.getCategory() + canonicalCouponBrowserName,
                        fragment.poi.dbId);

                fragment.settings.putInt(currentContext.getPositionKey() + canonicalCouponBrowserName,
                        holder.position);

                fragment.settings.putInt(((AbstractGuideHtmlPoiCouponActivity) fragment.getActivity()).getCurrentSubjectKey() + canonicalCouponBrowserName,
                        fragment.poi.subjectId);

                fragment.settings.putInt("ID_SHARE_POI" + canonicalCouponBrowserName,
                        fragment.poi.remoteId);

                Navigator.getInstance().startGuideActivity(fragment.getActivity(), GuideHtmlCouponRelatedActivity.class);

            }
        });

        // Tag the row view with the holder with content
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // store dbId in case of click event
        RowViewHolder aViewHolder = (RowViewHolder) view.getTag();

        // Column 0 is taken as the row id.
        aViewHolder.poiId = cursor.getInt(0);
        aViewHolder.position = cursor.getPosition();

        aViewHolder.titleView.setText(cursor.getString(this.nameColumn));
        aViewHolder.subjectView.setText(cursor.getString(this.symbolColumn));

    }
}
