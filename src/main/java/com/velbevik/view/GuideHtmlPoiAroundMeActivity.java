/*
 * A POI HTML screen for points around the user's location. Each key getter joins a fixed prefix,
 * the runtime class name and the app name, so a subclass gets its own keys. The last known
 * location is captured before the base selection runs, and the data provider searches a radius
 * around it. If that cannot be built, the provider falls back to the id stored under the category
 * key. Preference, date and offline support are turned off.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.RadiusCursor;
import com.velbevik.location.LocationHolder;
import com.velbevik.util.AppConfig;

import org.pellatec.track.GeoPoint;

public class GuideHtmlPoiAroundMeActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    public final String getCategory() {
        // getClass() gives the runtime class, so a subclass would get its own key instead of
        // sharing this one.
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubjectKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getTagKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_KEY_TAG_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    protected final void handleBack() {
        super.handleBack();
        Navigator.getInstance().startAroundMe(this);
    }

    /**
     * Returns null, like the two date keys below, which disables those stored values for this
     * screen.
     */
    @Override
    public final String getPrefKey() {
        return null;
    }

    @Override
    public final String getEndDateKey() {
        return null;
    }

    @Override
    public final String getStartDateKey() {
        return null;
    }

    @Override
    protected final void initSelection() {
        // Set before the base selection runs, so getDataProvider sees this value rather than an
        // older one.
        lastLocation = LocationHolder.getInstance().location;
        super.initSelection();
    }

    @Override
    public final GuideQuery getDataProvider() {
        RadiusCursor adapter = null;
        try {
            // Searches around the last location with -1 in place of a stored id. If building the
            // point or cursor throws, the catch falls back to the stored id with no point.
            adapter = new RadiusCursor(new GeoPoint(lastLocation), -1,
                    0);
        } catch (Exception e) {
            adapter = new RadiusCursor(null, ListPositionStore.getInt(getCategory()),
                    0);
        }
        return adapter;
    }

    @Override
    public final boolean hasOfflineMode() {
        return false;
    }

    @Override
    protected final Class<?> getSubjectClass() {
        return GuideHtmlPoiAroundMeActivity.class;
    }

}
