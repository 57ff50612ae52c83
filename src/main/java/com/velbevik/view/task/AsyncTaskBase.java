package com.velbevik.view.task;

import android.os.AsyncTask;

/**
 * AsyncTask whose work is the no-argument {@link #doInBackground()}: subclasses publish any mix of
 * values through publishProgress(Object...) and get them back in onProgressUpdate(Object...), and
 * the result arrives in onPostExecute(Object). Params is the type of the (ignored) execute
 * arguments; Progress and Result name what a subclass publishes and returns.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Object, Object> {

    /**
     * The work done off the main thread; its value is handed to onPostExecute.
     */
    protected abstract Object doInBackground();

    @SafeVarargs
    @Override
    protected final Object doInBackground(final Params... params) {
        return doInBackground();
    }
}
