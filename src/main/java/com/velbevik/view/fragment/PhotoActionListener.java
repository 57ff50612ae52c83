/*
 * Callbacks for choosing or deleting a photo by id and path, and for page changes.
 */
package com.velbevik.view.fragment;

public interface PhotoActionListener {
	public void onPhotoSelected(final int id, final String photoPath);
	public void onPhotoDeleted(final int id, final String photoPath);
	public void onPageChanged(final int position);
}
