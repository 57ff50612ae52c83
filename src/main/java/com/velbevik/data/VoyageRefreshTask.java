/*
 * Background task that, when run, hands the text fixed at construction to
 * VoyageService.runRefresh.
 */
package com.velbevik.data;

import com.velbevik.model.BackgroundTask;

/**
 * Runs runRefresh on a background task; any exception is swallowed, so a failure leaves no trace.
 */
final class VoyageRefreshTask extends BackgroundTask
{

    @Override
    public void run()
    {
        try
        {
            service.runRefresh(value);
            return;
        }
        catch (Exception exception) { }
    }

    final VoyageService service;
    final String value;

    /**
     * taskName goes to BackgroundTask; value is passed on unchanged.
     */
    VoyageRefreshTask(VoyageService voyageservice, String taskName, String value)
    {
        super(taskName);
        service = voyageservice;
        this.value = value;
    }
}
