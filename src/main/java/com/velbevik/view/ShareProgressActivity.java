package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.share.TripShare;
import com.velbevik.model.BackgroundTask;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.Trip;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles tasks of sharing trip and reviews to the server
 */
public class ShareProgressActivity extends AbstractMtripProgressActivity {

    /**
     * Created in initServices and used by the queued tasks; onDestroy clears it and sets it to
     * null.
     */
    TripShare sharer;

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripProgressActivity#onVisitUpdated()
     */
    @Override
    public final CharSequence onVisitUpdated() {
        return getString(R.string.Creating_your_online_trip_journal);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripProgressActivity#initServices()
     */
    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        // The return values are discarded; the lines below read the tripDatabase and settingsDao
        // fields directly, so these calls come first.
        getTripDao();
        getSettingsDao();

        this.sharer = new TripShare(getApplicationContext(), tripDatabase, settingsDao);

        final EncryptedPrefs prefs = tripDatabase.getAppSettings();
        prefs.shareMode = "share_no_account";
        tripDatabase.save(prefs);

        // -1 is the only value that lets sharing go ahead. When a secret is stored the account
        // check is skipped and the status stays -1.
        int status = -1;

        // The account is only checked when no secret is stored
        if (!prefs.hasSecret()) {
            final JSONObject username = sharer.checkUsername();

            status = sharer.handleAccountRequest(username);
        }

        if (status == -1) {
            final JSONObject object = new JSONObject();
            final Trip trip = tripDatabase.getCurrentTrip();
            // notifyOnStart is set to true and then saved with the trip's id and position before
            // the pictures are added.
            trip.notifyOnStart = true;
            tripDatabase.setShouldShare(trip.notifyOnStart, trip.tripId, trip.position);
            sharer.addPictures(trip, object, this);

            // Each add call writes one section into the shared object. The first JSONException
            // skips the remaining calls and marks the task as failed.
            addTask(new BackgroundTask("") {

                @Override
                public final void run() {
                    try {
                        sharer.addDeletedObjects(object);
                        sharer.addUserPoisVisited(object);
                        sharer.addUserInfo(object);
                        sharer.addPois(object);
                        sharer.addNotes(trip, object);
                        sharer.addTripInfo(trip, object);
                        sharer.addUserFavorites(object);
                        sharer.addUserPoiRatings(object);
                        sharer.addUserReviews(object);
                        this.enabled = true;
                    } catch (final JSONException e) {
                        this.enabled = false;
                    }
                }
            });

            // Publishing sends the object the previous task filled, and its boolean result becomes
            // the task's enabled flag.
            addTask(new BackgroundTask("") {

                @Override
                public final void run() {
                    this.enabled = sharer.publishTrip(object);
                }
            });

            startTask();
        } else {
            MtripUtils.showLongToast(this, R.string.Connection_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.sharer != null) {
            this.sharer.clear();
            this.sharer = null;
        }
    }
}
