/*
 * Holds the views of one journal article row, found once by id when the row is inflated so
 * TripJournalAdapter.bindView can fill them without searching the layout again. The constructor
 * also applies the subject-symbol typeface to the icon and the Open Sans typeface to the note.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.BaseViewHolder;
import com.quito.guide.R;

final class ArticleViewHolder extends BaseViewHolder {
    public final TextView noteView;
    public final IconTextView subjectIcon;
    public final TextView titleView;
    public final TextView dateView;
    public final ViewGroup headerLayout;
    public final ViewGroup noteLayout;
    final View shareButton;
    final Button deleteButton;
    final View separatorView;
    /**
     * Filled by bindView from the cursor and read by the delete and share click listeners at click
     * time, so a recycled row acts on the entry it last showed.
     */
    int viewId;
    int poiIdMtrip;
    int viewType;

    public ArticleViewHolder(final View view) {
        this.subjectIcon = (IconTextView) view.findViewById(R.id.iconSubjectIV);
        this.subjectIcon.setTypeface(FontManager.getMtripSubjectsTypeface(view.getContext().getApplicationContext()));
        this.shareButton = view.findViewById(R.id.shareBtn);
        this.deleteButton = (Button) view.findViewById(R.id.deleteBtn);
        this.dateView = (TextView) view.findViewById(R.id.dateTV);
        this.headerLayout = (ViewGroup) view.findViewById(R.id.headerLL);
        this.separatorView = view.findViewById(R.id.separatorLL);
        this.titleView = (TextView) view.findViewById(R.id.titleTV);
        this.noteView = (TextView) view.findViewById(R.id.noteTV);
        this.noteView.setTypeface(FontManager.getOpenSansRegularTypeface(view.getContext()));
        this.noteLayout = (ViewGroup) view.findViewById(R.id.noteLL);
    }
}
