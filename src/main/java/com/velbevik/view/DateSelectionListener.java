/*
 * Receives a picked date as epoch milliseconds, plus the first-day flag the picker was opened
 * with.
 */
package com.velbevik.view;

public interface DateSelectionListener
{

    void onDateSelected(long date, boolean isFirstDay);
}
