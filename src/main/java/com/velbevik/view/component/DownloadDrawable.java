package com.velbevik.view.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * This Drawable holds onto a reference to the task that is
 * eventually going to be handling bitmap download. We want
 * to be able to cancel any pending task if the ImageView is
 * going to be reused.
 */
final class DownloadDrawable extends ColorDrawable {

	/**
	 * A weak reference, so the drawable alone does not keep a finished task alive.
	 */
	private final WeakReference<ImageDownloadTask> taskRef;

	public DownloadDrawable(final ImageDownloadTask thread) {
		// A transparent placeholder that marks the view as having a pending task.
		super(Color.TRANSPARENT);
		taskRef = new WeakReference<>(thread);
	}

	/**
	 * Returns the downloading task that this Drawable keeps a reference to.
	 *
	 * @return The downloading task.
	 */
	public final ImageDownloadTask getTask() {
		// Returns null once the task has been collected.
		return taskRef.get();
	}

}
