package com.velbevik.view;

/**
 * callback interface for click action in the dialog.
 */
public interface PoiVisitActionListener
{
	/**
	 * callback when more info is requested from the dialog
	 * 
	 * @param visitId
	 *            visit Id
	 * @param subjectId
	 *            subject Id
	 */
	void showMoreInfo(int visitId, int subjectId);

	/**
	 * callback when the visited row is clicked
	 * 
	 * @param visitId
	 *            visit Id
	 */
	void markVisited(int visitId);

	/**
	 * callback when rate is selected for a visit
	 * 
	 * @param visitId
	 *            visit Id
	 */
	void rateVisit(int visitId);

	/**
	 * directions are requested to the visit with Id
	 * 
	 * @param visitId
	 *            visit Id
	 */
	void showDirections(int visitId);
}
