/*
 * Receives broadcasts for an AbstractMtripParseActivity. For the recognised "mode" extras, it
 * marks the broadcast as handled and asks the activity to show a dialog built from the intent. An
 * intent without a "mode" extra reads as -1 and is ignored.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BroadcastDialogReceiver extends BroadcastReceiver
{

    final AbstractMtripParseActivity activity;

    BroadcastDialogReceiver(AbstractMtripParseActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        int mode = intent.getIntExtra("mode", -1);
        // Only modes 123125, 12312435 and 1125 are handled; other broadcasts leave the result code
        // unchanged.
        if(mode != 123125 && mode != 12312435)
        {
            if(mode == 1125)
            {
                // A result code of -1 tells an ordered broadcast that this activity has handled
                // it.
                setResultCode(-1);
                activity.showBroadcastDialog(intent, mode);
            }
        } else
        {
            // Both branches run the same two steps. The split only decides which modes reach them.
            setResultCode(-1);
            activity.showBroadcastDialog(intent, mode);
        }
    }
}
