package com.velbevik.view.component.StickyListHeaders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of a list's footer row; in a staggered grid the footer takes the whole width.
 */
public final class StickyFooterHolder extends RecyclerView.ViewHolder {

    public StickyFooterHolder(final View view) {
        super(view);
        final StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full span makes the footer cross every column of a staggered grid instead of sitting in
        // one. These params replace any the view had.
        params.setFullSpan(true);
        view.setLayoutParams(params);
    }
}
