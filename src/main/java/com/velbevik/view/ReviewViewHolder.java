/*
 * Caches the comment, user name and posted-date views of a review row for ReviewCursorAdapter to
 * fill.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class ReviewViewHolder {
	TextView userNameView;
	TextView commentView;
	TextView postedDateView;

    public ReviewViewHolder(View view) {
		this.commentView = (TextView) view.findViewById(R.id.commentTV);
		this.userNameView = (TextView) view.findViewById(R.id.userNameTV);
		this.postedDateView = (TextView) view.findViewById(R.id.postedDateTV);
	}
}
