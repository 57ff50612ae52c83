/*
 * Holds the activity and client shared by the voyage background tasks and forwards each task's
 * string argument to VoyageImporter or to a folder delete. runTask and runRefresh let parse errors
 * propagate to the calling task, which decides what a failure does.
 */
package com.velbevik.data;

import android.content.Context;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Voyage work run on background tasks (VoyageImportTask, VoyageRefreshTask and
 * GuideDataCleanupTask): importing the voyages of an account answer, refreshing one voyage from
 * the server and removing a guide's downloaded data.
 */
final class VoyageService {

    private final AbstractMtripActivity activity;
    private final FacebookLoginTask client;

    VoyageService(AbstractMtripActivity activity, FacebookLoginTask client) {
        this.activity = activity;
        this.client = client;
    }

    /**
     * Imports the voyages listed in an account answer (JSON text).
     */
    void runTask(String voyagesJson) throws JSONException {
        // Malformed text makes the JSONObject constructor throw JSONException before anything is
        // imported.
        VoyageImporter.importVoyages(new JSONObject(voyagesJson), client, activity);
    }

    /**
     * Refreshes one voyage (its id as text) from the server.
     */
    void runRefresh(String voyageId) {
        // A non-numeric id makes Integer.parseInt throw NumberFormatException before any refresh
        // starts.
        VoyageImporter.refreshVoyage(Integer.parseInt(voyageId), activity, client);
    }

    /**
     * Removes the downloaded data folder of a guide.
     */
    void runCleanup(String guideSku) {
        // The application context is used for the storage path lookup.
        final Context context = activity.getApplicationContext();
        AppUtils.deleteRecursive(new File(StoragePaths.getInstance(context).getDataDir(guideSku)));
    }
}
