/*
 * Background task that, when run, hands the text fixed at construction to VoyageService.runTask.
 */
package com.velbevik.data;

import com.velbevik.model.BackgroundTask;

/**
 * Runs runTask on a background task; any exception is swallowed, so a failure leaves no trace.
 */
final class VoyageImportTask extends BackgroundTask
{

    @Override
    public void run()
    {
        try
        {
            service.runTask(value);
            return;
        }
        catch (Exception exception) { }
    }

    final VoyageService service;
    final String value;

    /**
     * taskName goes to BackgroundTask; value is passed on unchanged.
     */
    VoyageImportTask(VoyageService voyageservice, String taskName, String value)
    {
        super(taskName);
        service = voyageservice;
        this.value = value;
    }
}
