/*
 * Caches the subject button, icon text and separator views of one row, found once at construction;
 * count, label and tag start unset for the code that fills the row.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class SubjectViewHolder {
    public int count;
    public final TextView subjectBtn;
    TextView iconView;
    public String label;
    View separator;
    protected Integer tag;

    public SubjectViewHolder(View itemView) {
        subjectBtn = (TextView) itemView.findViewById(R.id.itemSubjectBtn1);
        iconView = (TextView) itemView.findViewById(R.id.iconSubject1ITV);
        separator = itemView.findViewById(R.id.separtorIN);
    }
}
