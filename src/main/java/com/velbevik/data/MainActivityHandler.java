package com.velbevik.data;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.fragment.WaitingDialog;

import java.lang.ref.WeakReference;

/**
 * The handler for {@link AbstractMainMtripActivity}.
 */
public final class MainActivityHandler extends Handler {
	/** The ref to {@link AbstractMainMtripActivity}. */
	private WeakReference<AbstractMainMtripActivity> activityRef;

	/**
	 * Instantiates a new main activity handler.
	 * 
	 * @param activity
	 *            the activity
	 */
	public MainActivityHandler(AbstractMainMtripActivity activity) {
		super();
		// A weak reference means queued messages do not keep a finished activity in memory.
		this.activityRef = new WeakReference<AbstractMainMtripActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// Exceptions from the dialogs or location handling are swallowed so the message loop
		// continues.
		try {
			if (activityRef != null) {
				AbstractMainMtripActivity activity = activityRef.get();

				// Messages that arrive after the activity is gone or finishing are dropped.
				if (activity != null && !activity.isFinishing()) {
					switch (msg.what) {
						case 346: // loading finished (sendDelayedMessage): remove the waiting dialog
							WaitingDialog.dismiss(activity.getSupportFragmentManager());
							break;

						case 93: // show the waiting dialog for this message id
							WaitingDialog.show(activity.getSupportFragmentManager(),
									93);
							break;

						case 95: // show the waiting dialog for this message id
							WaitingDialog.show(activity.getSupportFragmentManager(),
									95);
							break;

						case 90: // location update
							// A null obj fails the instanceof check anyway, so only Location
							// objects reach the activity.
							if (msg.obj != null && msg.obj instanceof Location) {
								activity.onLocationChanged((Location) msg.obj);
							}
							break;
						default:
							break;
					}
				}
			}
		} catch (Exception ex) {
			// Do nothing
		}

	}

	/**
	 * Release the ref to the activity.
	 */
	public void release() {
		// After release, handleMessage ignores every message because activityRef is null.
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
	}

}
