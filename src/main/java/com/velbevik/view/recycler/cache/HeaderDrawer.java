package com.velbevik.view.recycler.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Provides the sticky header view of a list position. */
public interface HeaderDrawer {

    /** The laid-out header view for {@code headerId}, shown above {@code adapterPosition}. */
    View getHeaderView(RecyclerView parent, int headerId, int adapterPosition);
}
