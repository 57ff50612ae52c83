/*
 * Text button that, while disabled, asks a ReadyCheck on each touch-down and consumes the touch
 * when the check reports ready. Touches while enabled go through the normal TextView handling.
 * Disabled touches without a ready answer return false.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velbevik.view.component.police.TextViewKelsonRegular;

public class OnClickWhenDisableButton extends TextViewKelsonRegular {


    private ReadyCheck disabledClickListener;

    public OnClickWhenDisableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * @param disabledClickListener The disabledClickListener to set
     */
    public final void setDisabledClickListener(ReadyCheck disabledClickListener) {
        this.disabledClickListener = disabledClickListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && !isEnabled() &&
                (disabledClickListener != null)) {
            setEnabled(false);
            // Returning true on the down event claims the gesture; later moves and the up event
            // still reach this method and return false while the button is disabled.
            ret = disabledClickListener.isReady();

            if (ret)
                return ret;
        }

        ret = isEnabled() && super.onTouchEvent(event);

        return ret;
    }


}
