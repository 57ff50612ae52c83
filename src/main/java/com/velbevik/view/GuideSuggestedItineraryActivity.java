/*
 * Shows the user's own itinerary and a list of suggested itineraries, and can download suggested
 * itineraries into the local trip database. initServices wires the refresh, online and create
 * buttons and copies the current trip's dates into the date fragment. It then runs a background
 * load that syncs suggestions when none are stored, and finally calls reloadItineraries.
 * reloadItineraries queries two cursors off the main thread and rebuilds a sectioned list adapter
 * from them, releasing the previous adapter first. onVisitUpdated does the download and storage,
 * and its return value decides how the refresh button reports the outcome. Login and follow-up
 * screens report back through onActivityResult and onItemChosen.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.model.Place;
import com.velbevik.model.Trip;
import com.velbevik.util.AppUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.SectionedListAdapter;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideSuggestedItineraryActivity extends AbstractMtripActivity implements AbsListView.OnScrollListener, DateSelectionListener, OnItemChosenListener {

    ListView itineraryList;
    View noItineraryView;

    /**
     * True while the list is not idle: onScrollStateChanged sets it false only on
     * SCROLL_STATE_IDLE, and it starts true before any scroll event arrives.
     */
    boolean isScrolling = true;

    /**
     * Date picker fragment found in initServices. The create button writes its arrival and
     * departure times into the current trip. onDestroy clears it, which is why the click handler
     * checks it for null.
     */
    TowDateFragment dateFragment;

    @Override
    protected final void handleBack() {
        // Back always opens the guide screen instead of just finishing this activity.
        Navigator.getInstance().startGuide((Context) this);
    }

    @Override
    protected final void initServices(Bundle arg0) {
        super.initServices(arg0);
        setContentView(R.layout.guide_suggested_itinerary_activity);

        getTripDao();
        itineraryList = (ListView) findViewById(R.id.itineraryLV);
        findViewById(R.id.refreshBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs onVisitUpdated off the main thread. showLoading(93) in onPreExecute is
                // matched by hideLoading(93) on every completion path, so the indicator never
                // stays up.
                new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... params) {
                        return onVisitUpdated();
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (!isFinishing()) {
                            int systemMessage = -1;
                            // onVisitUpdated returns 0 only when the response is null or empty,
                            // and -1 on every other path, including caught exceptions. So -1
                            // reloads the list. 0 hides the indicator and, when
                            // checkNetworkOrPrompt returns true, also shows an error toast.
                            if (result == systemMessage) {
                                reloadItineraries();
                                hideLoading(93);
                            } else {
                                if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                                    hideLoading(93);
                                    MtripUtils.showShortToast(GuideSuggestedItineraryActivity.this,
                                            R.string.An_error_has_occured__please_try_later);
                                } else {
                                    hideLoading(93);
                                }
                            }
                        }
                        super.onPostExecute(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        showLoading(93);
                    }
                }.execute();

            }
        });
        // The online button is hidden unless TripSettings has onlineEnabled set; otherwise tapping
        // it runs reconnect.
        if (!TripSettings.getInstance(getTripDao()).onlineEnabled) {
            findViewById(R.id.onlineBtn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.onlineBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reconnect();
                }
            });
        }
        noItineraryView = findViewById(R.id.noItineraylLL);
        dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);

        // Seeds the date fragment with the stored trip's range. With no current trip the fragment
        // is left untouched.
        Trip trip = getTripDao().getCurrentTrip();
        if (trip != null) {
            dateFragment.updateDates(trip.getStartMillis(), trip.getEndMillis(), getApplicationContext());
        }
        findViewById(R.id.createYourItineraryBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loads the active trip before reading it, then copies the picked arrival and
                // departure times into it, saves it and marks it as the main trip. All of this
                // happens before the choice dialog is shown.
                tripDatabase.loadActiveTrip(true);
                if (dateFragment != null) {
                    Trip currentTrip = getTripDao().getCurrentTrip();
                    currentTrip.setStartMillis(dateFragment.getArrivalTime());
                    currentTrip.setEndMillis(dateFragment.getDepartureTime());
                    getTripDao().saveTrip(currentTrip, true);
                    tripDatabase.setMainTrip(currentTrip.tripId, false);
                }
                Navigator.getInstance().showChoiceDialog(GuideSuggestedItineraryActivity.this.getSupportFragmentManager());
            }
        });

        // Stays hidden until reloadItineraries decides whether the user has an itinerary, so it
        // does not flash during the first load.
        noItineraryView.setVisibility(View.GONE);
        // Initial load: showLoading(95) is paired with hideLoading(95) once the list has been
        // reloaded.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return prepareAndSync();
            }

            private Boolean prepareAndSync() {
                try {
                    tripDatabase.loadActiveTrip(true);
                    // Downloads suggestions only when the setting allows it and none are stored
                    // yet, so later openings use the local copy; the refresh button always calls
                    // onVisitUpdated.
                    if (TripSettings.getInstance(getTripDao()).suggestedSyncEnabled && !tripDatabase.hasSuggestedTrips()) {
                        onVisitUpdated();
                    }
                } catch (Exception e) {
                }
                // The Boolean result is ignored. onPostExecute reloads the list whether the sync
                // ran, was skipped or threw.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!isFinishing()) {
                    reloadItineraries();
                    hideLoading(95);
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(95);
            }

        }.execute();

        ((ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).selectTab(R.id.myTripRL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls release on the sectioned adapter before detaching it. Setting itineraryList to
        // null also makes a reloadItineraries task that finishes later take its else branch, which
        // closes its cursors instead of binding them.
        if (itineraryList != null) {
            ListAdapter itadapter = itineraryList.getAdapter();
            if (itadapter != null) {
                ((SectionedListAdapter) itadapter).release();
            }
            itineraryList.setAdapter(null);
            itineraryList = null;
        }
        dateFragment = null;
        noItineraryView = null;
    }

    /**
     * This runs only when connected and no upgrade is required (else the upgrade dialog shows). Without a session, login starts with request
     * code 12111111. onActivityResult receives that code back and calls this method again.
     */
    final void reconnect() {
        if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet) && !showUpgradeDialog()) {
            // With a session the trip is loaded directly. Otherwise login starts. onActivityResult
            // calls reconnect again when request code 34 returns RESULT_OK with a
            // "facebook-session" extra of 12111111.
            if (FacebookLoginTask.hasSession(getApplicationContext())) {
                Navigator.getInstance().startLoadTrip((Context) this, true);
            } else {
                Navigator.getInstance().startLoginMain(this, 12111111);
            }
        }
    }

    public final void reloadItineraries() {
        // The queries run on a background thread and the adapter is built on the main thread.
        // result[0] is the first-trip cursor, or null when the current trip is not available in
        // the DAO, and result[1] is the suggested itineraries cursor. Any exception turns the
        // whole result into null, and onPostExecute then does nothing.
        new AsyncTask<Void, Void, Cursor[]>() {

            @Override
            protected Cursor[] doInBackground(Void... params) {
                Cursor[] result = null;
                try {
                    result = new Cursor[2];
                    result[0] = getTripDao().getCurrentTrip().isAvailableIn(getTripDao()) ? getTripDao().getFirstTrip() : null;
                    result[1] = getTripDao().getSuggestedItinerariesCursor();
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }

            protected void onPostExecute(Cursor[] result) {
                super.onPostExecute(result);
                // Binds only when the list still exists and the activity is not finishing; in
                // every other case with a result, the else branch closes both cursors.
                if (itineraryList != null && !isFinishing() && result != null && result.length == 2) {
                    try {
                        ListAdapter itadapter = itineraryList.getAdapter();
                        // The previous adapter is released before the new one replaces it, so each
                        // reload leaves only one live adapter.
                        if (itadapter != null) {
                            ((SectionedListAdapter) itadapter).release();
                        }
                        itineraryList.setAdapter(null);
                        SectionedListAdapter adapter = new SectionedListAdapter(GuideSuggestedItineraryActivity.this);

                        // Without a user itinerary the empty-state view is shown, but suggested
                        // itineraries can still be listed.
                        if (result[0] != null) {
                            noItineraryView.setVisibility(View.GONE);
                            adapter.addSection(getString(R.string.Your_Itinerary), new ItineraryItemsAdapter(GuideSuggestedItineraryActivity.this, result[0]));
                        } else {

                            noItineraryView.setVisibility(View.VISIBLE);
                        }

                        Cursor sgCur = result[1];
                        // An empty suggestions cursor gets no section, so it is closed here
                        // because no adapter will own it.
                        if (sgCur != null && sgCur.getCount() > 0) {
                            adapter.addSection(getString(R.string.Suggested_Itineraries), new SuggestedItineraryAdapter(GuideSuggestedItineraryActivity.this, sgCur));
                        } else if (sgCur != null) {
                            sgCur.close();
                        }

                        itineraryList.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                } else if (result != null) {
                    try {
                        for (int i = 0; i < result.length; i++) {
                            if (result[i] != null) {
                                result[i].close();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
        }.execute();
    }

    // Downloads the suggested itineraries and stores them locally; returns 0 when none were received.
    final int onVisitUpdated() {

        try {

            new NullTarget();

            // fetchTrips supplies a JSON array of trips. For each entry the code stores a trip
            // row, then its places, then its visits.
            JSONArray response = new FacebookLoginTask(this.getApplicationContext(), getTripDao()).fetchTrips();
            if (response == null || response.length() <= 0) {
                return 0;
            }
            // If the activity is already finishing, nothing is stored but -1 is still returned.
            if (!isFinishing()) {
                int count = response.length();
                // Runs once before the loop, so it only happens when the response has at least one
                // entry. The loop then stops early if the activity starts finishing.
                tripDatabase.deleteTemplateTrips();
                for (int i = 0; i < count; i++) {
                    if (isFinishing()) {
                        break;
                    }
                    Trip trip = new Trip();
                    try {

                        JSONObject json = response.optJSONObject(i);
                        trip.deleted = true;
                        trip.title = json.optString("name");
                        trip.version = json.optInt("user_id");
                        trip.position = json.optInt("id");
                        // The JSON id kept in position is the key for finding an existing ztrip
                        // row, so a re-downloaded entry reuses that tripId when the lookup finds
                        // one.
                        int tripId = tripDatabase.getIdByShareIdBound(trip.position, "ztrip");
                        trip.tripId = tripId;
                        trip.isDirty = json.optBoolean("is_template");
                        trip.archived = json.optBoolean("is_active");
                        trip.updatedAt = AppUtils.durationToMillis(json.optInt("nb_days"),
                                json.optInt("nb_hours"), json.optInt("nb_minutes"));

                        tripDatabase.saveTrip(trip, true);
                        // A tripId of zero or less means no row was found before saving. It is
                        // looked up again after saveTrip so the places and visits below point at
                        // the saved row.
                        if (tripId <= 0) {
                            tripId = tripDatabase.getIdByShareIdBound(trip.position, "ztrip");
                        }
                        new StringBuilder("looking for entry ").append(i).append(" trip infos done ");
                        JSONArray tripInfos = json.optJSONArray("trip_infos");
                        if (tripInfos != null) {
                            int lenTInfos = tripInfos.length();
                            // Each trip's places are written in one transaction, and
                            // commitTransaction sits in finally so it runs even when a place
                            // throws. That exception then reaches this entry's catch, which skips
                            // its visits, and the loop goes on to the next entry.
                            tripDatabase.beginTransaction();
                            try {
                            for (int j = 0; j < lenTInfos; j++) {
                                if (isFinishing()) {
                                    break;
                                }
                                new NullTarget();
                                Place place = new Place();
                                JSONObject ti = tripInfos.getJSONObject(j);
                                place.id = ti.optInt("id");
                                String name = ti.optString("name");
                                // A place with an empty name takes the trip title instead.
                                if (!StringUtils.isEmpty(name)) {
                                    place.street = name;
                                } else {
                                    place.street = trip.title;
                                }
                                place.name = AppUtils.orDefault(ti.optString("language_code"), "");
                                place.city = AppUtils.orDefault(ti.optString("description"), "");
                                place.phone = AppUtils.orDefault(ti.optString("theme"), "");
                                // place.type carries the owning trip id, which links each place to
                                // this trip.
                                place.type = tripId;
                                tripDatabase.saveTripInfo(place);
                            }
                            tripDatabase.endTransaction();
                            } finally {
                            tripDatabase.commitTransaction();
                            }
                            new StringBuilder(">>>>looking for entry ").append(i).append(" visit done : ").append(lenTInfos);
                        }
                        // visits
                        JSONArray visits = json.optJSONArray("visits");
                        if (visits != null) {
                            tripDatabase.hasVisitsInTrip(tripId);

                            int lenVisits = visits.length();
                            tripDatabase.beginTransaction();
                            try {
                            for (int j = 0; j < lenVisits; j++) {
                                if (isFinishing()) {
                                    break;
                                }

                                JSONObject visit = visits.optJSONObject(j);
                                int poiTypeId = visit.optInt("period_type_id");
                                int poiId = visit.optInt("poi_id");
                                // Visits refer to attractions by server id. findPrimaryKey maps
                                // that id to the local zattraction key before the visit is added
                                // with its day, period type and order.
                                int poiTripId = tripDatabase.findPrimaryKey(poiId, "zattraction");
                                tripDatabase.addVisitToItinerary(poiTripId, visit.optInt("day_number"), poiTypeId, visit.optInt("order_in_period"), tripId, null);
                            }

                            tripDatabase.endTransaction();
                            } finally {
                            tripDatabase.commitTransaction();
                            }
                        }
                    } catch (Exception e1) {
                    }
                }
            }

        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 30, the same value onItemChosen passes to startTripGenius, opens the trip or map
        // screen and closes this one whatever resultCode is.
        switch (requestCode) {
            case 30:
                Navigator.getInstance().startTripOrMap((Context) this, true);
                finish();
                break;
            case 34:
                // For code 34 only RESULT_OK with a non-null intent is acted on. Its
                // "facebook-session" extra chooses between the same trip-or-map exit and another
                // call to reconnect.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            switch (data.getIntExtra("facebook-session", -1)) {
                                case 30:
                                    Navigator.getInstance().startTripOrMap((Context) this, true);
                                    finish();
                                    break;
                                case 12111111:
                                    reconnect();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onItemChosen(int requestCode, int result) {
        // Only request code 1045 is handled. Result 12111111 opens the itinerary editor, and
        // 12111112 calls startTripGenius with 30, the value onActivityResult's first case checks.
        if (requestCode == 1045) {
            switch (result) {
                case 12111111:
                    Navigator.getInstance().startItineraryEditor(GuideSuggestedItineraryActivity.this, true);
                    break;
                case 12111112:
                    Navigator.getInstance().startTripGenius(GuideSuggestedItineraryActivity.this, false, 30);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Date picks need no handling here, because the create button reads the fragment's times
     * directly.
     */
    @Override
    public final void onDateSelected(long date, boolean isArrival) {

    }

}
