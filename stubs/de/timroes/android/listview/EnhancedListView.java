// Stand-in for EnhancedListView (de.timroes.android.listview.EnhancedListView): a ListView whose rows
// can be swiped away. A row dragged past half the list's width (or flung sideways) is reported to
// the dismiss callback; the Undoable it returns waits until undo() (undo), discardUndo() (discard
// all), the next dismissal (discards the earlier one) or the undo delay (discard).
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class EnhancedListView extends ListView {

    private static final int DEFAULT_UNDO_HIDE_DELAY = 5000;

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private int undoHideDelay = DEFAULT_UNDO_HIDE_DELAY;
    private final List<Undoable> undoActions = new ArrayList<Undoable>();

    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    private final Runnable hideUndo = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    public EnhancedListView setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    public EnhancedListView enableSwipeToDismiss() {
        if (dismissCallback == null) {
            throw new IllegalStateException("You must pass a dismiss callback before enabling swipe to dismiss.");
        }
        swipeEnabled = true;
        return this;
    }

    public EnhancedListView disableSwipeToDismiss() {
        swipeEnabled = false;
        return this;
    }

    public EnhancedListView setUndoHideDelay(int hideDelay) {
        undoHideDelay = hideDelay;
        return this;
    }

    /**
     * Dismisses the row at {@code position} as a swipe would: the callback is told, and the
     * Undoable it returns becomes the pending undo.
     */
    public void delete(int position) {
        if (dismissCallback == null) {
            throw new IllegalStateException("You must set an OnDismissCallback, before deleting items.");
        }
        // Only rows that are visible on screen can be dismissed here, and the row is removed at
        // once; the library animates the row sliding out and collapsing.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            throw new IndexOutOfBoundsException("Tried to delete item " + position + " which is not visible.");
        }
        dismiss(row, position);
    }

    /** Undoes the latest pending dismissal, if any. */
    public void undo() {
        removeCallbacks(hideUndo);
        if (!undoActions.isEmpty()) {
            undoActions.remove(undoActions.size() - 1).undo();
        }
    }

    /** Discards every pending undo: the dismissals become final. */
    public void discardUndo() {
        removeCallbacks(hideUndo);
        List<Undoable> pending = new ArrayList<Undoable>(undoActions);
        undoActions.clear();
        for (Undoable undoable : pending) {
            undoable.discard();
        }
    }

    private void dismiss(View row, int position) {
        row.setTranslationX(0);
        row.setAlpha(1f);
        // Only the latest dismissal can be undone; an earlier one becomes final.
        discardUndo();
        Undoable undoable = dismissCallback.onDismiss(row, position);
        if (undoable != null) {
            undoActions.add(undoable);
            postDelayed(hideUndo, undoHideDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideUndo);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getRawX();
            downY = ev.getRawY();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
            swiping = false;
            if (downView != null) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (velocityTracker != null && downView != null) {
                velocityTracker.addMovement(ev);
                float deltaX = ev.getRawX() - downX;
                float deltaY = ev.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / getWidth()));
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (velocityTracker != null && downView != null && swiping) {
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                float deltaX = ev.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                boolean dismissed = Math.abs(deltaX) > getWidth() / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0));
                View row = downView;
                int position = downPosition;
                resetTouch();
                if (dismissed) {
                    dismiss(row, position);
                } else {
                    row.setTranslationX(0);
                    row.setAlpha(1f);
                }
                return true;
            }
            resetTouch();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (downView != null) {
                downView.setTranslationX(0);
                downView.setAlpha(1f);
            }
            resetTouch();
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = INVALID_POSITION;
        swiping = false;
    }
}
