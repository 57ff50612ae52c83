package com.velbevik.view;

/**
 * A time selection listener to listen to the events from <code>TimePickerDialogFragment </code> when the time is selected
 */
public interface TimeSelectionListener
{
	/**
	 * called when a time is set in the dialog
	 * 
	 * @param hod
	 *            hour of day
	 * @param mo
	 *            minute
	 */
	void onTimeSelected(int hod, int mo);
}
