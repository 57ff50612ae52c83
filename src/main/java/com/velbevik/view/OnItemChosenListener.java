/*
 * Callback through which list dialogs report which list a pick came from (listId) and the picked
 * item's id (choice).
 */
package com.velbevik.view;

public interface OnItemChosenListener {

	void onItemChosen(int listId, int choice);

}
