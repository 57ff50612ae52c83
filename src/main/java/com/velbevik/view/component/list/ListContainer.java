package com.velbevik.view.component.list;

import android.widget.Adapter;

/** A view that lays out the items of an adapter itself. */
public interface ListContainer {

    /**
     * Replaces the adapter whose items this view lays out.
     */
    void setAdapter(Adapter adapter);

    /** Removes the item views. */
    void clear();
}
