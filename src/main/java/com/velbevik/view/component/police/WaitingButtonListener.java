package com.velbevik.view.component.police;

/**
 * The work behind a {@link WaitingButton}: checked and started on the main thread, run off it,
 * and its result handled back on the main thread.
 */
public abstract class WaitingButtonListener {

    /**
     * Whether a tap may start the work (e.g. the form is filled in); runs on the main thread.
     */
    public boolean canStart() {
        // By default every tap may start the work.
        return true;
    }

    /**
     * Runs on the main thread just before the work starts.
     */
    public void onStart() {
    }

    /**
     * The work, run off the main thread.
     */
    public abstract Object doInBackground();

    /**
     * Handles the result on the main thread; true when the work is done for good and the button
     * stays disabled, false to make the button usable again.
     */
    public abstract boolean onResult(Object result);
}
