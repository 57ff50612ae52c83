/*
 * Callbacks that the host activity of the journal fragments must implement.
 */
package com.velbevik.view.fragment;

public interface JournalFragmentListener {
	public void onItemRemoved(int day);
	public void refresh();
	public void onSelectionCleared();

}
