package com.velbevik.view;

/**
 * Callbacks from the visit dialogs to their host fragment or activity.
 */
public interface PoiDialogCallback {
	
	/**
	 * The visit was moved to another day.
	 */
	public void onVisitUpdated();
	
	/**
	 * A period button of the visit was clicked.
	 */
	public void onVisitSelected();
	
	/**
	 * The visit was removed, right before the dialog is dismissed.
	 */
	public void onVisitSaved();
}
