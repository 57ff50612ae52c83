/*
 * Linear layout that passes its enabled state down to its direct children. While disabled, it asks
 * a ReadyCheck on each touch-down and consumes the touch when the check reports ready.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class OnClickWhenDisableLinearLayout extends LinearLayout {

    private ReadyCheck disabledClickListener;

    public OnClickWhenDisableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * @param disabledClickListener The disabledClickListener to set
     */
    public final void setDisabledClickListener(ReadyCheck disabledClickListener) {
        this.disabledClickListener = disabledClickListener;
    }


    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        final int size = getChildCount();

        for (int i = 0; i < size; i++) {

            try {
                final View child = getChildAt(i);
                // Only direct children change; a nested layout passes the state on only if its own
                // setEnabled does so.
                child.setEnabled(enabled);
            } catch (final Exception e) {
                // The first child that throws stops the loop, leaving the later children in their
                // old state.
                break;
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && !isEnabled() &&
                (disabledClickListener != null)) {
            // This also disables every child again each time the disabled layout is touched.
            setEnabled(false);
            ret = disabledClickListener.isReady();

            if (ret)
                return ret;
        }

        ret = isEnabled() && super.onTouchEvent(event);

        return ret;
    }


}
