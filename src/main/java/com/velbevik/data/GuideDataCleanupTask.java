/*
 * Background task that, when it runs, passes its stored value to the VoyageService's runCleanup
 * under the given task name.
 */
package com.velbevik.data;

import com.velbevik.model.BackgroundTask;

/**
 * Runs runCleanup on a background task; any exception is swallowed, so a failure leaves no trace.
 */
final class GuideDataCleanupTask extends BackgroundTask
{

    @Override
    public void run()
    {
        try
        {
            service.runCleanup(value);
            return;
        }
        catch (Exception exception) { }
    }

    final VoyageService service;
    final String value;

    GuideDataCleanupTask(VoyageService voyageservice, String taskName, String value)
    {
        // The task name goes only to BackgroundTask, and service and value are kept for run.
        super(taskName);
        service = voyageservice;
        this.value = value;
    }
}
