/*
 * Search screen. initServices resets the street-map flag, adds the search fragment once and
 * highlights the guide tab, while the SearchCallback methods save the query under a key made from
 * the class and the app, then navigate. A selected place also stores its category, its id and its
 * result row for the detail screen. A selected street stores its id and sets the flag that routes
 * back from the map to this screen. Back clears that flag and returns to the guide home.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;

import com.skobbler.ngx.search.SKSearchResult;
import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.SearchCallback;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

/**
 * Search of the guide: places and articles, and streets (SearchFragment). A place opens its detail
 * (whose back returns here); a street opens the map on it.
 */
public class MoreSearchPoiListActivity extends AbstractMtripActivity implements SearchCallback {

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        trackScreenChecked("Search", true);
        setContentView(R.layout.more_search_poi_list_activity);
        getTripDao();
        // Back from a street map opened here comes back to the map, not to this screen.
        settings.putBoolean("is_street_map_open_in_search", false);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SearchFragment(), SearchFragment.class.toString()).commit();
        }

        ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.toolbarFragment);
        // The toolbar fragment is looked up from the layout set just above.
        toolBarFragment.selectTab(R.id.guideRL);
    }

    /** Key of the last search text, under this class and the app. */
    public final String getMessageKey() {
        AppConfig.getInstance(getApplicationContext());
        // For app name X, the key is mess_ followed by this class's full name, an underscore and
        // X, so each guide keeps its own last query.
        return "mess_" + getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getQueryText() {
        // An empty string is returned when no query has been saved yet.
        return settings.getString(getMessageKey(), "");
    }

    /** A place of the results: its detail, with the result's category as subject. */
    @Override
    public final void onItemSelected(final int poiId, final int categoryId, final int location, final String query) {
        AppConfig.getInstance(getApplicationContext());
        final String name = getClass().getName();
        final String app = AppConfig.getAppName();
        settings.putString(getMessageKey(), query);
        settings.putInt("KY_CURRENT_SUBJECT_" + name + "_" + app, categoryId);
        settings.putInt("id_poi_key_of_br_" + name + "_" + app, poiId);
        // the detail pager runs the same search and opens at this row
        settings.putInt("CURRENT_POSITION_POI_" + name + "_" + app, location);
        Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiSearchActivity.class);
    }

    /** A street of the results: the map on that street; back from the map returns here. */
    @Override
    public final void onSearchResultSelected(final SKSearchResult result, final String query) {
        settings.putString(getMessageKey(), query);
        settings.putBoolean("is_street_map_open_in_search", true);
        AppPreferences.setStreetUserEntry((int) result.getId(), getApplicationContext());
        Navigator.getInstance().startMapWithMode(MapMode.STREETS, this);
    }

    @Override
    protected final void handleBack() {
        settings.putBoolean("is_street_map_open_in_search", false);
        Navigator.getInstance().startGuide((Context) this);
    }
}
