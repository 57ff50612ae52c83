package com.velbevik.view.component.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Vertical list that does not scroll by itself (for use inside a scrolling page): it lays out one
 * child per adapter item and rebuilds them when the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter adapter;

    /**
     * One observer instance, so setAdapter can unregister exactly what it registered.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data shows nothing until the next change.
            removeAllViews();
        }
    };

    public LinearListView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the items of an adapter; null clears the list.
     */
    public void setAdapter(final ListAdapter newAdapter) {
        // Without this the old adapter's changes would keep rebuilding this list.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    private void fillViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No convertView is passed, so every fill asks the adapter for a new view per item.
            final View child = adapter.getView(i, null, this);
            if (child != null) {
                addView(child);
            }
        }
    }
}
