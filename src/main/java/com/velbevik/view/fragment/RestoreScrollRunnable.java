/*
 * Posted task that scrolls the guide fragment's scroll view back to the vertical offset saved
 * under "KY_KEY_SCROLL_STATE" and then deletes that key.
 */
package com.velbevik.view.fragment;

final class RestoreScrollRunnable implements Runnable {
	final GuideActivityFragment fragment;

	RestoreScrollRunnable(GuideActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// The view may have been destroyed between posting and running, so each reference is
		// checked first.
		if (fragment.isActivityGone() || fragment.scrollView == null || fragment.settings == null)
			return;
		// The x offset is always 0; only the vertical position is restored.
		fragment.scrollView.scrollTo(0, fragment.settings.getInt("KY_KEY_SCROLL_STATE"));
		// Removed after use so the offset is applied only once.
		fragment.settings.remove("KY_KEY_SCROLL_STATE");
	}
}
