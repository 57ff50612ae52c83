/*
 * Cursor adapter listing the coupons tied to a POI in PoiDetailFragment. Each row shows a name
 * from the ZA_ZNAME column. A click stores the clicked row and the POI context in the fragment's
 * settings, then opens the related-coupon screen with the activity's current intent.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.quito.guide.R;

/**
 * Adapter used to view lists of coupons related to a selected POI.
 */
public final class CouponRelatedPoiAdapter extends ResourceCursorAdapter {

    final PoiDetailFragment owner;
    /**
     * Stays -1 until a non-null cursor is seen, either in the constructor or through swapCursor; a
     * null cursor keeps the last index.
     */
    private int nameColumn = -1;

    public CouponRelatedPoiAdapter(PoiDetailFragment fragment, Cursor cursor, Context context) {
        super(context, R.layout.guide_html_poi_coupon_related_poi, cursor, 0);
        this.owner = fragment;

        updateColumnIndex(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // This runs before the superclass swap, so rows bound from the new cursor use its index.
        updateColumnIndex(cursor);
        return super.swapCursor(cursor);
    }

    private void updateColumnIndex(Cursor cursor) {
        if (cursor != null) {
            this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.guide_html_poi_coupon_related_poi, parent, false);

        RelatedPoiViewHolder holder = new RelatedPoiViewHolder(v);

        // Add click listener
        v.setOnClickListener(new View.OnClickListener() {
            // Settings keys combine a fixed prefix, the target activity class name and
            // AppConfig.getAppName(), which is read each time after AppConfig.getInstance is
            // called with the application context. The stored poi id and position come from the
            // clicked row's holder as last filled by bindView, while the subject and remote ids
            // come from the fragment's POI.
            public void onClick(View view) {

                // Open the related coupon browser

                LocalizedLabels currentContext = (LocalizedLabels) owner.getActivity();
                String canonicalGuideHtmlHotlinesBrowser = GuideHtmlPoiBrowserCouponRelatedActivity.class.getName();

                AppConfig.getInstance(owner.getActivity().getApplicationContext());
                owner.settings
                        .putBoolean("KY_HAS_VIEW_PAGER_" + canonicalGuideHtmlHotlinesBrowser + "_" + AppConfig.getAppName(),
                                true);
                owner.settings.putBoolean(
                        currentContext.getSubtitle() + canonicalGuideHtmlHotlinesBrowser, false);

                // Store Intent parameters for next activity
                AppConfig.getInstance(owner.getActivity().getApplicationContext());
                owner.settings.putInt(
                        "id_poi_key_of_br_" + canonicalGuideHtmlHotlinesBrowser + "_" + AppConfig.getAppName(),
                        holder.poiId);

                AppConfig.getInstance(owner.getActivity().getApplicationContext());
                owner.settings.putInt(
                        "CURRENT_POSITION_POI_" + canonicalGuideHtmlHotlinesBrowser + "_" + AppConfig.getAppName(),
                        holder.position);

                // The subject key comes from the hosting activity, which must be an
                // AbstractGuideHtmlPoiActivity or the cast fails.
                owner.settings.putInt(
                        ((AbstractGuideHtmlPoiActivity) owner.getActivity()).getSubjectKey() + canonicalGuideHtmlHotlinesBrowser,
                        owner.poi.subjectId);

                owner.settings.putInt("ID_SHARE_POI" + canonicalGuideHtmlHotlinesBrowser,
                        owner.poi.remoteId);

                Navigator.getInstance()
                        .startCouponRelated(
                                owner.getActivity(),
                                owner.getActivity().getIntent());

            }
        });

        // Tag the row view with the holder with content
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // store dbId in case of click event
        RelatedPoiViewHolder aViewHolder = (RelatedPoiViewHolder) view.getTag();

        // Column 0 is the row id kept for the click handler.
        aViewHolder.poiId = cursor.getInt(0);
        aViewHolder.position = cursor.getPosition();

        aViewHolder.titleView.setText(cursor.getString(this.nameColumn));

    }

}
