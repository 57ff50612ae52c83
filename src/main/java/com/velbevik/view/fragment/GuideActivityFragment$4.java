package com.velbevik.view.fragment;

final class GuideActivityFragment$4 implements Runnable {
	final GuideActivityFragment fragment;

	GuideActivityFragment$4(GuideActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// The view may have been destroyed between posting and running, so each reference is
		// checked first.
		if (fragment.isActivityGone() || fragment.scrollView == null || fragment.settings == null)
			return;
		fragment.scrollView.scrollTo(0, fragment.settings.getInt2("KY_KEY_SCROLL_STATE"));
		// Removed after use so the offset is applied only once.
		fragment.settings.remove2("KY_KEY_SCROLL_STATE");
	}
}
