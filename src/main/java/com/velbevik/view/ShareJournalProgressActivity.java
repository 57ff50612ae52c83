package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.data.FacebookLoginTask;
import com.velbevik.model.BackgroundTask;
import com.quito.guide.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJournalProgressActivity extends AbstractMtripProgressActivity {

    /**
     * Created in initServices and read by both queued tasks; onDestroy closes it and sets it to
     * null.
     */
    FacebookLoginTask publisher;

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
     * @see com.velbevik.view.AbstractMtripProgressActivity#finishWithOk()
     */
    @Override
    protected final void finishWithOk() {
        trackEvent("Journal", "Publish", "");
        super.finishWithOk();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripProgressActivity#initServices()
     */
    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        this.publisher = new FacebookLoginTask(getApplicationContext(), getTripDao(), getJournalDao());

        // The two tasks share this object: the build task fills it and the send task posts it, so
        // sending depends on the build having run first.
        final JSONObject object = new JSONObject();

        this.publisher.attach(this);
        this.publisher.start(this);

        // If the activity is already finishing at this point, no task is queued and nothing is
        // started.
        if (!this.isFinishing()) {
            addTask(new BackgroundTask("") {

                @Override
                public final void run() {
                    try {
                        publisher.buildJournal(object);
                        // A JSONException is caught here and turned into enabled = false instead
                        // of being thrown out of the task.
                        this.enabled = true;
                    } catch (final JSONException e) {
                        this.enabled = false;
                    }
                }
            });

            addTask(new BackgroundTask("") {

                @Override
                public final void run() {
                    this.enabled = publisher.sendJournal(object);
                }
            });

            startTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field stays null if initServices never reached its assignment, so it is checked
        // before being closed.
        if (this.publisher != null) {
            this.publisher.close();
            this.publisher = null;
        }
    }
}
