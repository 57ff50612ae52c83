package com.velbevik.view.component;

/** Receives the row drags of a reorderable list. */
public interface DragListener {

    /** The row at {@code from} (id {@code itemId}) was dropped at {@code to}. */
    void onRowMoved(int from, int to, long itemId);

    /** The drag ended without a move. */
    void clearDrag();
}
