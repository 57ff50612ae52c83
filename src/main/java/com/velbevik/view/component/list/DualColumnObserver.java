/*
 * Rebuilds two side-by-side columns from the owner's adapter each time its data changes, and
 * empties them when the data is invalidated. Item i goes to the left column when i is even, else
 * the right.
 */
package com.velbevik.view.component.list;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Fills the two columns of a TowLinearListView from its adapter: items alternate between the left
 * and the right column, each time the data changes.
 */
final class DualColumnObserver extends DataSetObserver {

    final TowLinearListView owner;
    private final LinearLayout left;
    private final LinearLayout right;

    DualColumnObserver(final TowLinearListView owner, final LinearLayout left, final LinearLayout right) {
        super();
        this.owner = owner;
        this.left = left;
        this.right = right;
    }

    @Override
    public final void onChanged() {
        left.removeAllViews();
        right.removeAllViews();
        // Read from the owner on every change, so a swapped adapter is picked up; a null adapter
        // leaves both columns empty.
        final Adapter adapter = owner.adapter;
        if (adapter == null) {
            return;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Example: 5 items put 0, 2, 4 on the left and 1, 3 on the right.
            final LinearLayout column = (i % 2 == 0) ? left : right;
            // No view is reused (null), so every change inflates each item again.
            final View view = adapter.getView(i, null, column);
            if (view != null) {
                column.addView(view);
            }
        }
    }

    @Override
    public final void onInvalidated() {
        left.removeAllViews();
        right.removeAllViews();
    }
}
