package com.velbevik.view.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler to wait for GPS localisation result.
 */
final class WaitingGpsHandler extends Handler {
	/**
	 * Weak so pending messages do not keep a destroyed fragment alive.
	 */
	private final WeakReference<WaitingGPSFragment> fragmentRef;

	/**
	 * @param locationBuilderFragment
	 *            fragment
	 */
	public WaitingGpsHandler(final WaitingGPSFragment locationBuilderFragment) {
		super();
		fragmentRef = new WeakReference<WaitingGPSFragment>(locationBuilderFragment);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(final Message msg) {
		WaitingGPSFragment fragment = fragmentRef.get();
		// getActivity() can be null after detach, so it is checked before use.
		if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.setLocating(false);
			// A locked click always shows the second icon whatever the message.
			if (fragment.clickLocked) {
				fragment.showIconTwo();
			} else if (msg != null) {
				switch (msg.what) {
				case 10:
					fragment.showIconTwo();
					break;
				case 11:
					fragment.showIconOne();
					break;
				default:
					break;
				}
			}
		}
	}
}
