/*
 * Relays messages to a SynchronisationTaskUpdateActivity held through a weak reference, so a
 * queued message does not keep the activity alive. Message 444 runs onSyncComplete before
 * restarting the sync service, and any other message only restarts it. Messages are ignored once
 * the activity is gone or finishing, and exceptions are swallowed.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SynchronisationHandler extends Handler
{
	private final WeakReference<SynchronisationTaskUpdateActivity> activityRef;

	public SynchronisationHandler(final SynchronisationTaskUpdateActivity activity)
	{
		activityRef = new WeakReference<SynchronisationTaskUpdateActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			final SynchronisationTaskUpdateActivity activity = activityRef.get();

			if (activity != null && !activity.isFinishing())
			{
				if (msg.what == 444)
				{
					activity.onSyncComplete();
					activity.startSyncService();
				}
				else
				{
					activity.startSyncService();
				}
			}
		}
		catch (Exception e)
		{
		}
	}
}
