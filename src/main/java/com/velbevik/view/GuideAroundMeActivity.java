/*
 * Lists subjects and POIs near the latest location fix, held in the inherited lastLocation. If
 * initServices finds a recent stored fix, it builds the list at once. Otherwise it posts message
 * 93 and waits for the first onLocationChanged to do the same setup. The fix drives the subject
 * validity check, the radius query and the data handed on when an item opens
 * GuideHtmlPoiAroundMeActivity. Reloads via setLevel happen only once the screen is ready, a fix
 * exists and auto refresh is enabled.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.Navigator;
import com.velbevik.data.RadiusCursor;
import com.velbevik.location.LocationHolder;
import com.velbevik.enums.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;

import org.pellatec.track.GeoPoint;

public class GuideAroundMeActivity extends AbstractGuideAroundActivity {

    /**
     * Read once in initServices and returned as is by isLocationAvailable.
     */
    private boolean locationAllowed;

    @Override
    public final boolean hasOfflineMode() {
        return true;
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        locationAllowed = StringUtils.isLocationAllowed(getApplicationContext());
        lastLocation = GeoUtils.findRecentLocation(getApplicationContext());

        if (lastLocation != null) {
            // Order matters: the parent takes the fix first, then the list is built, the screen is
            // tracked and the saved selection is restored.
            super.onLocationChanged(lastLocation);
            initList();
            trackScreenChecked("Around", true);
            restoreSelection();

        } else {

            sendHandlerMessage(93);
        }
    }

    @Override
    public final boolean shouldLoadOnCreate() {
        // Always false; the list is built here only once a fix is known, in initServices or
        // onLocationChanged.
        return false;
    }


    @Override
    public final void onLocationChanged(final Location location) {
        if (isFinishing()) {
            return;
        }
        // A fix that GeoUtils treats as the same as the stored one is ignored, so repeated updates
        // do not reload.
        if (GeoUtils.isSameFix(lastLocation, location)) {
            return;
        }
        lastLocation = location;
        // The first fix before the screen is ready runs the full setup and schedules message 93
        // after a delay. Later fixes are only passed to the parent.
        if (!isReady) {
            super.onLocationChanged(location);
            initList();
            trackScreenChecked("Around", true);
            restoreSelection();

            sendDelayedMessage(93);
        } else {
            super.onLocationChanged(location);
        }
    }

    @Override
    protected final boolean isSubjectValid(final int subjectId) {
        // False when there is no fix. Otherwise the database decides whether the subject has POIs
        // around that point.
        return lastLocation != null && tripDatabase.hasPoisAround(subjectId, new GeoPoint(lastLocation));
    }

    @Override
    protected final void onItemSelected(int id, final int position) {
        // The fix is put in the shared holder for the next screen to use.
        LocationHolder.getInstance().location = lastLocation;
        settings.putBoolean(getHint(), true);
        // These keys use the same prefixes as the key getters but with
        // GuideHtmlPoiAroundMeActivity's class name. They store the POI id, its list position and
        // the selected subject.
        settings.putInt("id_poi_key_of_br_" + GuideHtmlPoiAroundMeActivity.class.getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName(), id);
        settings.putInt("CURRENT_POSITION_POI_" + GuideHtmlPoiAroundMeActivity.class.getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName(), position);
        settings.putInt("KY_CURRENT_SUBJECT_" + GuideHtmlPoiAroundMeActivity.class.getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName(), selectedSubjectId);
        Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiAroundMeActivity.class);
    }

    @Override
    protected final void onShowMap() {
        // The map mode is saved as preference 2 before the map view starts.
        AppPreferences.setMapMode(2, MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME.value, getApplicationContext());
        Navigator.getInstance().startMapView(this, true, settings.getInt(this.getCategory()), MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME);
    }

    @Override
    protected final boolean isReloadNeeded() {
        return isReady && lastLocation != null && StringUtils.isAutoRefreshEnabled(getApplicationContext());
    }

    @Override
    protected final void handleBack() {
        super.handleBack();
        Navigator.getInstance().startGuide(this);
    }

    @Override
    public final boolean isSortingEnabled() {
        return true;
    }

    @Override
    public final void setLevel(float level) {
        // The level is forwarded only when isReloadNeeded holds, and any exception from the parent
        // is ignored.
        try {
            if (isReloadNeeded()) {
                super.setLevel(level);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected final boolean isLocationAvailable() {
        return locationAllowed;
    }

    @Override
    protected final RadiusCursor createQuery() {
        // Requires a non-null lastLocation, because the GeoPoint is built from it.
        return new RadiusCursor(new GeoPoint(lastLocation), -1, 0);
    }
}
