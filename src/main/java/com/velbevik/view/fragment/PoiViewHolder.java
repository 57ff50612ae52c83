/*
 * Holds the views of a journal photo row that belongs to a place, found once when the row is
 * inflated. The photo is limited to a third of the stored screen height and to the full screen
 * width, and the subject icon gets the subject-symbol typeface so the symbol text from the cursor
 * renders as an icon.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.BaseViewHolder;
import com.quito.guide.R;

final class PoiViewHolder extends BaseViewHolder {
    final ImageView photoView;
    public final TextView dateView;
    public final View shareButton;
    public final IconTextView subjectIcon;
    public final ViewGroup headerLayout;
    public final TextView titleView;
    public final View deleteButton;
    public int position;
    int viewId;
    /**
     * Set by bindView; the share listener looks up the place key from this value when tapped.
     */
    int poiIdMtrip;

    public PoiViewHolder(final View view) {
        this.photoView = (ImageView) view.findViewById(R.id.photoIV);
        this.photoView.setMaxHeight(AppPreferences.getInstance(view.getContext()).screenHeight / 3);
        this.photoView.setMaxWidth(AppPreferences.getInstance(view.getContext()).screenWidth);
        this.dateView = (TextView) view.findViewById(R.id.dateTV);
        this.shareButton = view.findViewById(R.id.shareBtn);
        this.subjectIcon = (IconTextView) view.findViewById(R.id.iconSubjectIV);
        this.subjectIcon.setTypeface(FontManager.getMtripSubjectsTypeface(view.getContext().getApplicationContext()));
        this.headerLayout = (ViewGroup) view.findViewById(R.id.headerLL);
        this.titleView = (TextView) view.findViewById(R.id.titleTV);
        this.deleteButton = view.findViewById(R.id.deleteBtn);
    }
}
