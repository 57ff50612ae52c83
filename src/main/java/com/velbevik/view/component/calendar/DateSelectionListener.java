package com.velbevik.view.component.calendar;

/** Receives the day moves of the trip day picker; the argument is the day's index. */
public interface DateSelectionListener {

    /**
     * The index is the new selection after the step, counted from 0.
     */
    void onPrevious(int dayIndex);

    void onNext(int dayIndex);

    void onDateSelected(int dayIndex);
}
