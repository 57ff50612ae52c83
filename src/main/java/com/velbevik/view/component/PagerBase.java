package com.velbevik.view.component;

import android.content.res.Resources;
import android.view.View;

import com.quito.guide.R;

/**
 * Previous/next paging over a sequence of items: keeps the current item and its position, wires
 * the two buttons (a tap calls goBack()/goForward() and then movePrevious()/moveNext()) and
 * enables them by whether there is a previous or next item.
 */
public abstract class PagerBase<T> {

    /** the item shown. */
    protected T current;

    /** position of the item shown. */
    protected int position;

    /**
     * Null when bindViews got no such button; setNextEnabled and setPreviousEnabled check for it.
     */
    protected View previousView;

    protected View nextView;

    /** text colour of an enabled button. */
    protected int enabledColor;

    /** text colour of a disabled button. */
    protected int disabledColor;

    protected PagerBase() {
    }

    /**
     * Shows the next item, if there is one.
     */
    public abstract void moveNext();

    /**
     * Shows the previous item, if there is one.
     */
    public abstract void movePrevious();

    /**
     * Number of items.
     */
    public abstract int getCount();

    public final void bindViews(final View previous, final View next) {
        previousView = previous;
        nextView = next;
        // Colours come from whichever button exists; with neither button bound, both colours stay
        // 0.
        final View any = previous != null ? previous : next;
        if (any != null) {
            final Resources res = any.getResources();
            enabledColor = getActiveColor(res);
            disabledColor = getInactiveColor(res);
        }
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The hook runs before movePrevious(), so it still sees the state from before
                    // the move.
                    goBack();
                    movePrevious();
                }
            });
        }
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    goForward();
                    moveNext();
                }
            });
        }
    }

    public final T getCurrentKey() {
        return current;
    }

    /**
     * Called when the next button is tapped, before moveNext().
     */
    public void goForward() {
    }

    /**
     * Called when the previous button is tapped, before movePrevious().
     */
    public void goBack() {
    }

    /**
     * Redraws the current item.
     */
    public void refreshView() {
    }

    /**
     * Redraws the current item after a move forward.
     */
    public void refreshViewAfterMove() {
        refreshView();
    }

    public void setNextEnabled(final View view, final boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setPreviousEnabled(final View view, final boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Refreshes the next button from the pager's own state; pagers that follow something else
     * (a web view's history) override it. The flag is left to such overrides; this one reads the
     * state afresh every time.
     */
    public void updateForwardState(final View view, final boolean force) {
        // With 5 items at position 4, the test is 5 < 5, which is false, so the last item disables
        // next.
        setNextEnabled(view, position + 1 < getCount());
    }

    /**
     * Refreshes the previous button, as {@link #updateForwardState(View, boolean)} does the next one.
     */
    public void updateBackState(final View view, final boolean force) {
        // Position 0 disables previous; the second test also disables it past the end, e.g.
        // position 6 with 5 items.
        setPreviousEnabled(view, position > 0 && position - 1 < getCount());
    }

    /**
     * Refreshes the buttons from the current state: a null view means both, otherwise only that
     * one. The position is the one the caller saw change (-1 when it does not know it); the state
     * is read afresh either way.
     */
    public void updateButtons(final View view, final int at) {
        // A view that is neither button updates nothing; the at argument is never read.
        if (view == null || view == nextView) {
            updateForwardState(nextView, true);
        }
        if (view == null || view == previousView) {
            updateBackState(previousView, true);
        }
    }

    /**
     * Read once in bindViews, so an override must not depend on state set later.
     */
    protected int getActiveColor(final Resources res) {
        return res.getColor(R.color.white);
    }

    protected int getInactiveColor(final Resources res) {
        return res.getColor(R.color.TGLightGreyColor);
    }
}
