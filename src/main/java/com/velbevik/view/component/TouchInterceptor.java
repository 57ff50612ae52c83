package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be reordered by dragging: a row's handle calls
 * {@link #startDrag(View, int, MotionEvent)}, a copy of the row then follows the finger, and on
 * release the adapter (a {@link DragListener}) is told where the row was dropped.
 */
public class TouchInterceptor extends ListView {

    /** share of the height at the top and bottom where a drag scrolls the list. */
    private static final float SCROLL_ZONE = 0.15f;

    /**
     * The dragged copy is drawn with partial alpha (set in every constructor) so the rows under it
     * stay visible.
     */
    private final Paint dragPaint = new Paint();

    private boolean dragging;
    private Bitmap dragBitmap;
    private int dragFrom = INVALID_POSITION;
    private long dragItemId;
    /** list-relative y of the finger and its offset from the top of the dragged row. */
    private int dragY;
    private int dragOffset;

    public TouchInterceptor(final Context context) {
        super(context);
        dragPaint.setAlpha(0xB0);
    }

    public TouchInterceptor(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(0xB0);
    }

    public TouchInterceptor(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        dragPaint.setAlpha(0xB0);
    }

    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging a row of this list; the event is the press that starts it (its raw
     * coordinates are used).
     */
    public final void startDrag(final View row, final int itemId, final MotionEvent event) {
        final int position = getPositionForView(row);
        // A row outside the list has no position. A row not yet laid out has no size to copy, and
        // createBitmap throws on a zero width or height.
        if (position == INVALID_POSITION || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        final int[] location = new int[2];
        getLocationOnScreen(location);
        // Raw y is screen-relative. Subtracting the list's screen top gives the list-relative y
        // that later move events report through getY.
        dragY = (int) event.getRawY() - location[1];
        // Keeps the finger on the same point of the copy. For example, a press at 130 on a row
        // whose top is 100 gives an offset of 30, so the copy is drawn at dragY - 30.
        dragOffset = dragY - row.getTop();
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        // The copy is a snapshot, so later changes to the row do not show while dragging.
        row.draw(new Canvas(dragBitmap));
        dragFrom = position;
        dragItemId = itemId;
        dragging = true;
        invalidateViews();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While dragging, every event is taken from the children, so the row's handle gets no
        // further moves.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) ev.getY();
                scrollNearEdges();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                dragY = (int) ev.getY();
                drop((int) ev.getX());
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                final DragListener listener = getDragListener();
                if (listener != null) {
                    listener.clearDrag();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollNearEdges() {
        final int height = getHeight();
        final int zone = (int) (height * SCROLL_ZONE);
        // For example, a height of 1000 gives a 150 px zone and a 37 px step per move. The step is
        // at least 1, so a very short list still scrolls.
        final int step = Math.max(1, zone / 4);
        if (dragY < zone) {
            smoothScrollBy(-step, 0);
        } else if (dragY > height - zone) {
            smoothScrollBy(step, 0);
        }
    }

    private void drop(final int x) {
        // x is clamped at 0 so a finger left of the list still finds a row by its y.
        int to = pointToPosition(Math.max(0, x), dragY);
        if (to == INVALID_POSITION) {
            // above the first row or below the last one
            to = dragY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        // These are read before stopDrag, which resets dragFrom.
        final int from = dragFrom;
        final long itemId = dragItemId;
        stopDrag();
        final DragListener listener = getDragListener();
        if (listener == null) {
            return;
        }
        // A drop on the row's own place, or with no visible row, only clears the listener's drag
        // state.
        if (to != INVALID_POSITION && to != from) {
            listener.onRowMoved(from, to, itemId);
        } else {
            listener.clearDrag();
        }
    }

    private void stopDrag() {
        dragging = false;
        dragFrom = INVALID_POSITION;
        if (dragBitmap != null) {
            // Recycling frees the pixels at once. The field is nulled so dispatchDraw never draws
            // a recycled bitmap.
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidateViews();
    }

    private DragListener getDragListener() {
        ListAdapter adapter = getAdapter();
        // Unwraps adapters that ListView adds around its own (for headers or footers) until one
        // implements DragListener. The result is null when none does.
        while (adapter instanceof WrapperListAdapter && !(adapter instanceof DragListener)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof DragListener ? (DragListener) adapter : null;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            // Drawn after the children so the copy stays on top, at x 0 with its top dragOffset
            // above the finger.
            canvas.drawBitmap(dragBitmap, 0, dragY - dragOffset, dragPaint);
        }
    }
}
