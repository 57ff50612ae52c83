/*
 * Shows the trip itinerary list and turns taps, menu choices and results from other screens into
 * navigation through the Navigator singleton and GuideLauncher. The key getters build preference
 * keys from a class name and the app name, so each activity and app has its own entries.
 * initServices builds the layout, hides header buttons by TripSettings flags and, when autoSync is
 * on, checks the trip state in the background before offering a choice dialog. onActivityResult
 * and onItemChosen both pass Facebook choices to the same three handlers, which check the network
 * and login state before starting login or share screens.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.types.BrowserMode;
import com.velbevik.enums.MapMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

/**
 * Shows the trip itinerary list with its toolbar and header buttons.
 */
public class TripActivity extends AbstractMtripActivity implements View.OnClickListener, LocalizedLabels,
        BrowserListCallbacks, OnItemChosenListener {


    /**
     * The key has the form "KY_CURRENT_SUBJECT_" + this class name + "_" + app name; the other key
     * getters follow the same pattern with their own prefix.
     */
    @Override
    public final String getCurrentSubjectKey() {
        String name = getClass().getName();
        // AppConfig is initialised before every read of the app name, so each key getter also works
        // when it is called first.
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    /**
     * Unlike the other key getters, the name part comes from TripMapActivity's class rather than
     * getClass().
     */
    @Override
    public final String getSubtitle() {
        String name = TripMapActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + AppConfig.getAppName();
    }


    /**
     * The image loader is built with the white colour resource.
     */
    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(getResources().getColor(R.color.white));
    }

    /**
     * Removes the stored tab index before leaving. In offline mode the suggested itinerary opens
     * whether or not a trip is active; online, an active trip leads to search or guide, and no
     * active trip leads to startTripFromDao.
     */
    @Override
    protected final void handleBack() {
        settings.remove("SELECTED_TAB_INDEX");

        if (tripDatabase.hasActiveTrip()) {
            TripSettings settings = TripSettings.getInstance(tripDatabase);
            if (settings.isOfflineMode) {
                Navigator.getInstance().startSuggestedItinerary(this);
            } else {
                MtripUtils.isDensity17Dpi();
                // The flag defaults to false, so when it was never stored the guide is opened.
                if (ListPositionStore.getBoolean("is_street_map_open_in_search", false)) {
                    Navigator.getInstance().startMoreSearchPoi((Activity) this);
                } else {
                    Navigator.getInstance().startGuide((Context) this);
                }

            }
        } else {
            TripSettings settings = TripSettings.getInstance(tripDatabase);
            if (settings.isOfflineMode) {
                Navigator.getInstance().startSuggestedItinerary(this);
            } else {
                Navigator.getInstance().startTripFromDao((Context) this, tripDatabase);
            }
        }
    }

    /**
     * Sets up the layout, the header buttons and the toolbar.
     *
     * @param savedInstanceState the activity state bundle
     */
    @Override
    protected final void initServices(Bundle savedInstanceState) {
        // The parent setup runs before the layout is set and before the trip settings are read
        // below.
        super.initServices(savedInstanceState);

        // Any exception during setup ends in the catch below, which opens the guide instead of
        // this screen.
        try {
            setContentView(R.layout.trip_activity);

            TripSettings settings = TripSettings.getInstance(getTripDao());
            if (settings.autoSync) {

                // The trip check runs off the UI thread, and only when autoSync is set.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... args) {
                        return checkTripState();
                    }

                    @Override
                    protected void onPostExecute(final Boolean ready) {
                        super.onPostExecute(ready);
                        // ready is true only when a trip is active and not complete; the
                        // isFinishing check keeps the dialog from being shown on an activity that
                        // is closing.
                        if (ready && !isFinishing()) {
                            Navigator.getInstance().showChoiceDialog(getSupportFragmentManager());
                        }
                    }

                    private Boolean checkTripState() {
                        // Any exception counts as not ready, so no dialog is shown.
                        try {
                            return !tripDatabase.hasActiveTrip() ? false

                                    : !TripSettings.getInstance(getTripDao()).isTripComplete(tripDatabase);
                        } catch (Exception e) {
                            return false;
                        }
                    }
                }.execute();

            }
            trackScreenChecked("Itinerary/List", true);

            // Only these three views get this activity as click listener.
            findViewById(R.id.setting).setOnClickListener(this);
            findViewById(R.id.mapIcon1).setOnClickListener(this);
            findViewById(R.id.onlineBtn).setOnClickListener(this);

            // The cast expects the toolbar fragment to be part of trip_activity; the trip tab is
            // marked as selected.
            ToolBarFragment toolBar = (ToolBarFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.toolbarFragment);
            toolBar.selectTab(R.id.myTripRL);

            TripSettings triplan = TripSettings.getInstance(getTripDao());
            // The online button is hidden when online use is disabled.
            if (!triplan.onlineEnabled) {
                findViewById(R.id.onlineBtn).setVisibility(View.GONE);
            }

            // In offline mode with an access error both header buttons are hidden, not just the
            // online one.
            if (triplan.isOfflineMode && TripSettings.getInstance(getTripDao()).accessError) {
                findViewById(R.id.onlineBtn).setVisibility(View.GONE);
                findViewById(R.id.setting).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Navigator.getInstance().startGuide((Context) this);

        }

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // a start point was picked for a route
            case 645:
            case 923:
                if (data != null) {

                    // A missing extra gives -500, which lies outside the latitude range of -90 to
                    // 90 and the longitude range of -180 to 180.
                    GeoPoint geoPoint = new GeoPoint(data.getDoubleExtra("start_lat", -500),
                            data.getDoubleExtra("start_lon", -500));

                    // The route ends at the POI id held in AppPreferences and starts at the
                    // returned point, in ROUTAGE mode.
                    Navigator.getInstance().startTripWithProfile(AppPreferences.getEndPoiId(getApplicationContext()),
                            geoPoint, MapMode.ROUTAGE, this);

                }

                break;

            // Request 36 is the one handleFacebookPost passes to startLogin, so a finished login
            // there leads on to sharing the itinerary.
            case 36:
                Navigator.getInstance().startShareItinerary(this, true);
                break;

            // facebook
            case 34:
                if (data != null) {
                    // The default of -1 matches no case, so a result without this extra does
                    // nothing.
                    int type = data.getIntExtra("facebook-session", -1);

                    switch (type) {
                        case 12111111:
                            handleFacebookLogin(type);
                            break;
                        case 12111112:
                            handleFacebookShare(type);
                            break;
                        case 12111113:
                            handleFacebookPost(type);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Returns at once when checkNetworkOrPrompt reports no connection.
     */
    private void handleFacebookLogin(int type) {
        if (!checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }

        // When an upgrade is required, the upgrade dialog is shown and the login flow does not start.
        if (!showUpgradeDialog()) {

            // A logged-in user goes straight to loading the trip; otherwise the main login starts
            // with the chosen type.
            if (FacebookLoginTask.isLoggedIn(getApplicationContext())) {
                Navigator.getInstance().startLoadTrip((Context) this, true);
            } else {
                Navigator.getInstance().startLoginMain(this, type);
            }
        }
    }

    /**
     * A logged-in user starts startLogin with request code 88; otherwise the main login starts
     * with the chosen type.
     */
    private void handleFacebookShare(int type) {
        if (!checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }

        if (FacebookLoginTask.isLoggedIn(getApplicationContext())) {
            Navigator.getInstance().startLogin(this, 88);
        } else {
            Navigator.getInstance().startLoginMain(this, type);
        }

    }

    /**
     * Here the network is checked only on the paths that need it, not before everything.
     */
    private void handleFacebookPost(int type) {
        if (FacebookLoginTask.isLoggedIn(getApplicationContext())) {

            // With an app mode above 0 sharing starts at once without a network check; with mode 0
            // or below the network is checked and login starts with request 36, whose result case
            // then starts the share.
            if (getTripDao().getAppSettings().mode > 0) {
                Navigator.getInstance().startShareItinerary(this, false);
            } else {
                if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                    Navigator.getInstance().startLogin(this, 36);
                }
            }

        } else {
            if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                Navigator.getInstance().startLoginMain(this, type);
            }
        }
    }

    @Override
    public final void onItemChosen(int requestCode, int displayChoice) {
        switch (requestCode) {
            // The accommodation choice of the trip rows (list 1040) offers what 1043 handles.
            case 1040:
            case 1043:
                // Choices 900000 and 12111111 act the same: with no accommodation yet a private
                // place is added in the category found by findPrimaryKey(102, "zcategory"),
                // otherwise the guide opens in accommodation mode.
                if (displayChoice == 900000 || displayChoice == 12111111) {
                    if (!tripDatabase.hasAccommodation()) {
                        Navigator.getInstance().startAddPoi(-1, getTripDao().findPrimaryKey(102, "zcategory"),
                                900000, R.string.Private_Place, this, true, -1, false);
                    } else {
                        GuideLauncher.openGuideWith(900000, this, true, BrowserMode.ACCOMODATION);
                    }
                } else if (displayChoice == 12111112) {
                    // Choice 12111112 opens the name dialog under the tag "fragment_edit_name3".
                    EditNameDialogFragment.newInstance(900000).show(this.getSupportFragmentManager(),
                            "fragment_edit_name3");
                } else if (displayChoice == 12111113) {
                    GuideLauncher.openGuideWith(900001, this, false, BrowserMode.ACCOMODATION);
                }
                break;
            // The menu of the current period (list 1041): its places on the way or near the
            // accommodation are those of its main subject; favourites and subjects add to it.
            case 1041:
                if (displayChoice == 12111111) {
                    Navigator.getInstance().startOnMyWayList(getTripDao().getMainSubjectId(), this);
                } else if (displayChoice == 900000) {
                    Navigator.getInstance().startNearAccommodationList(getTripDao().getMainSubjectId(), this);
                } else if (displayChoice == 12111113) {
                    GuideLauncher.openGuideWith(900001, this, true, BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE);
                } else {
                    // Any choice not matched above is passed on as the guide id, with entries
                    // added to the trip.
                    GuideLauncher.openGuideWith(displayChoice, this, true, BrowserMode.ADD_TO_MY_TRIP);
                }
                break;
            // List 90 uses the same three Facebook handlers as result 34, with the choice value as
            // type.
            case 90:
                switch (displayChoice) {
                    case 12111111:
                        handleFacebookLogin(displayChoice);
                        break;
                    case 12111112:
                        handleFacebookShare(displayChoice);
                        break;
                    case 12111113:
                        handleFacebookPost(displayChoice);
                        break;
                }
                break;
            // Only choice 12111112 acts here; it starts TripGenius with false and 30.
            case 1045:
                if (displayChoice == 12111112) {
                    Navigator.getInstance().startTripGenius(this, false, 30);
                }
                break;
        }
    }

    @Override

    public void onClick(final View v) {

        // mapBtn and mapIcon1 both open the trip map.
        switch (v.getId()) {
            case R.id.onlineBtn:
                Navigator.getInstance();
                FragmentManager fm = getSupportFragmentManager();
                // The itinerary menu is shown as a dialog fragment, with its class string as the
                // tag.
                ItineraryMenuFragment settingsFragment = new ItineraryMenuFragment();
                settingsFragment.show(fm, ItineraryMenuFragment.class.toString());

                break;

            case R.id.setting:
                Navigator.getInstance().startTripSettings(this);
                break;
            case R.id.mapBtn:
            case R.id.mapIcon1:
                Navigator.getInstance().startTripMap((Context) this, true);
                break;
        }

    }

    /**
     * Adds a private place with the same fixed arguments as the accommodation case in
     * onItemChosen, but with the picked category and type.
     */
    @Override
    public final void onSubjectPicked(int categoryId, int type) {

        Navigator.getInstance().startAddPoi(-1, categoryId, type, R.string.Private_Place, this, true, -1, false);

    }

}
