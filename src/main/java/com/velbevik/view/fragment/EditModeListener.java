/*
 * Callback that reports whether edit mode was switched on or off.
 */
package com.velbevik.view.fragment;

public interface EditModeListener {
	void onEditModeChanged(boolean isEditMode);
}
