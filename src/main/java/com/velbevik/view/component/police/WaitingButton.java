/*
 * A tap checks the listener, disables the button, calls onStart, then runs doInBackground on an
 * AsyncTask; onPostExecute clears the waiting flag and hands the result to onResult, which decides
 * whether the button is enabled again. The waiting flag is shared between the tap and the task's
 * callback.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

/**
 * Button that runs its listener's work in the background when tapped: it is disabled while the
 * work runs and becomes usable again unless the listener says the work is done for good.
 */
public class WaitingButton extends ButtonKelsonBoldUpper implements View.OnClickListener {

    private WaitingButtonListener listener;

    private boolean waiting;

    public WaitingButton(final Context context) {
        super(context);
        setOnClickListener(this);
    }

    public WaitingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public WaitingButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public final void setListener(final WaitingButtonListener listener) {
        this.listener = listener;
    }

    public final boolean isWaiting() {
        return waiting;
    }

    @Override
    public void onClick(final View v) {
        // Held in a local so every callback of this run goes to the same listener, even if
        // setListener is called while the work runs.
        final WaitingButtonListener current = listener;
        // A tap while waiting does nothing, so the work never runs twice at once.
        if (waiting || current == null || !current.canStart()) {
            return;
        }
        // Set before onStart and the task start, so a tap during either is already refused.
        waiting = true;
        setEnabled(false);
        current.onStart();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(final Void... params) {
                return current.doInBackground();
            }

            @Override
            protected void onPostExecute(final Object result) {
                // Cleared before onResult: when onResult returns true the button stays disabled
                // but is no longer waiting.
                waiting = false;
                if (!current.onResult(result)) {
                    setEnabled(true);
                }
            }
        }.execute();
    }
}
