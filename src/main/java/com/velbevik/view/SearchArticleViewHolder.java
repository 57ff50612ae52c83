/*
 * Holds the title view of one search row and hides the row's icon once, when the row is created.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class SearchArticleViewHolder {
    
    public final TextView titleView;
    final SearchArticleAdapter adapter;
    
    public SearchArticleViewHolder(SearchArticleAdapter sa, View view) {
        this.adapter = sa;
        view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.itemTitleTV);
    }

}
