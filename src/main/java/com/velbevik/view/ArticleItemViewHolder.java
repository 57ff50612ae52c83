/*
 * Finds a list row's title TextView and hides its icon, so rows show text only.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Class used for Items of the Model
 * 
 *
 */
final class ArticleItemViewHolder {
	public final TextView titleView;

    public ArticleItemViewHolder(ArticleListAdapter adapter, View view) {

        view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.itemTitleTV);
    }

}
