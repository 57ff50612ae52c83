/*
 * Fills GuideVoyageSelectionActivity.selectedIds from the main DAO off the main thread. On the
 * main thread it then refreshes the guide counter through the static updateGuideNumber, which is
 * skipped if the activity is finishing.
 */
package com.velbevik.view;

import android.os.AsyncTask;

/**
 * Adds the trip's selected guide ids to selectedIds, then updates the label. Its Boolean result is
 * always false and is not used.
 */
final class SelectedGuidesLoadTask extends AsyncTask
{
    final GuideVoyageSelectionActivity activity;

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadSelectedGuides();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        super.onPostExecute((Boolean)result);
        if (!activity.isFinishing())
        {
            GuideVoyageSelectionActivity.updateGuideNumber(activity);
        }
    }

    private Boolean loadSelectedGuides()
    {
        // addAll appends without clearing first, so running the task twice can add the same ids
        // again unless selectedIds rejects duplicates.
        try
        {
        	// If reading the ids fails, the list is left as it is and the label counts whatever it
        	// already held.
        	activity.selectedIds.addAll(activity.getMainDao().loadUsdCurrency());
        }
        catch(Exception exception)
        {
        }
        return false;
    }

    SelectedGuidesLoadTask(GuideVoyageSelectionActivity guidevoyageselectionactivity)
    {
        super();
        activity = guidevoyageselectionactivity;
    }
}
