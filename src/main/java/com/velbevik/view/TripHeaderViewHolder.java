/*
 * Holds a section header row. The constructor finds the separator text view, colors its background
 * and text from resource colors, and gives the item full-span layout params, so a header stretches
 * across every column of a staggered grid.
 */
package com.velbevik.view;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Use the optimized cache view holder for the cursor adpater
 */
public final class TripHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView separatorView;
    public TripHeaderViewHolder(View itemView) {
        super(itemView);
        separatorView = (TextView) itemView
                .findViewById(R.id.separatorLL);
        separatorView.setBackgroundColor(itemView.getResources().getColor(
                R.color.TGTopBarBkgColor));
        separatorView.setTextColor(itemView.getResources().getColor(
                R.color.bottomBarTextIconColor));

        // Full width and content height. These replace any params from inflation, which the
        // adapter does without a parent.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);
    }

}
