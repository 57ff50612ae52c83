package com.velbevik.view.component.calendar;

/** A dialog holding a date picker, told to show the current trip's dates again. */
public interface DialogCallback {
    /**
     * No dates are passed; the implementing dialog reads them again itself.
     */
    void refreshDates();
}
