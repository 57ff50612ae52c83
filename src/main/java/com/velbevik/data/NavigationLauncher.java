package com.velbevik.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.enums.MapMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Shared navigation/launch helpers used by the activities.
 */
public final class NavigationLauncher {

    /** Stores the POI's coordinates and selection, then opens the map locating the POI. */
    public static void openLocatedPoi(FragmentActivity activity, PointOfInterest poi,
            Class<? extends AbstractMtripActivity> guideClass) {
        Context applicationContext = activity.getApplicationContext();
        AppPreferences.setLatitude(poi.getLatitude(), 1, applicationContext);
        AppPreferences.setLongitude(poi.getLongitude(), 1, applicationContext);
        // The map's balloon overlay reads its selection from this preferences file, so these keys
        // must be written before the map starts below.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("OSMViewBaloonItemizedOverlay", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("selectedBalloon.id", poi.dbId);
        edit.putInt("SUBJECT_KEY_OF_EXPLORATION_MODE", poi.subjectId);
        // The same id is also stored as a string under a separate key, alongside the int form
        // above.
        edit.putString("ID_POI_KEY", "" + poi.dbId);
        edit.remove("c_s_picture");
        // commit() writes synchronously, so the stored selection is on disk before the map
        // activity is started on the next line.
        edit.commit();
        // The last argument passes the current activity's intent on to the map screen.
        Navigator.getInstance().startLocatePoiMap(activity, false, poi.dbId, -1, MapMode.LOCATE_POI, false, -1, guideClass, activity.getIntent());
    }

    /**
     * Opens the photo gallery when the POI has pictures; otherwise, when connected (else the connection
     * settings are offered), opens the picture change screen, or the browser map if the network is gone.
     */
    public static void openGuideOrDownload(AbstractGuideHtmlPoiActivity activity, int poiId, int redirectTo, TripDao tripDao, Intent intent) {
        // Pictures take priority; the change-picture and browser-map routes are only tried when
        // the POI has none.
        if (tripDao.hasPictures(poiId)) {
            Navigator.getInstance().startPhotoGallery(activity, poiId, intent);
        } else if (activity.isConnectedOrPrompt()) {
            if (StringUtils.isNetworkAvailable(activity.getApplicationContext()))
                Navigator.getInstance().startChangePoiPicture(activity, redirectTo);
            else {
                // The getInstance() result is discarded because startBrowserMap is called
                // statically on the class.
                Navigator.getInstance();
                Navigator.startBrowserMap(activity);
            }
        }
    }

    /**
     * Opens the browser screen matching the given action, or the trip screen when there is no action.
     *
     * @param dbInitializedInTripActivityLeast999 when greater than zero, the GUIDE browser list is opened
     *                                            with this value instead.
     */
    public static void handleBrowserAction(AbstractMtripActivity activity, BrowserAction browserAction,
            TripDao tripDao, int dbInitializedInTripActivityLeast999) {
        // A null action always falls back to the trip screen, even when a positive value is passed
        // as the last parameter.
        if (browserAction == null) {
            Navigator.getInstance().startTripFromDao(activity, tripDao);
        } else if (dbInitializedInTripActivityLeast999 > 0) {
            Navigator.getInstance().startBrowserList(activity, true, BrowserMode.GUIDE, -1, dbInitializedInTripActivityLeast999);
        } else {
            switch (browserAction) {
                case GUIDE_BROWSER:
                    GuideLauncher.openGuideWith(-1, activity, true, BrowserMode.GUIDE);
                    return;
                case GUIDE_BROWSER_FAVORITE:
                    GuideLauncher.openFavorites(activity);
                    return;
                case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                    GuideLauncher.openGuideWith(-1, activity, true, BrowserMode.ADD_TO_MY_TRIP);
                    return;
                case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                    GuideLauncher.openGuideWith(-1, activity, true, BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE);
                    return;
                case GUIDE_BROWSER_ACCO:
                    GuideLauncher.openGuideWith(-1, activity, true, BrowserMode.ACCOMODATION);
                    return;
                // Any action not listed above also falls back to the trip screen.
                default:
                    Navigator.getInstance().startTripFromDao(activity, tripDao);
                    return;
            }
        }
    }
}
