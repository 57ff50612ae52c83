/*
 * Receives the outcome of GetTextDialogFragment: the entered text or a cancellation.
 */
package com.velbevik.view.fragment;

public interface GetTextListener {
	void onTextEntered(String text);

	void onCancelled();
}
