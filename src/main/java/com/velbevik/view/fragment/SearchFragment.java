/*
 * Sets up a two-page search, with a places page at index 0 and a streets page at index 1, kept in
 * step with a dual toggle and the saved KY_IS_POI_SEARCH flag. The page-change listener and both
 * touch listeners write that same flag, so the last chosen page comes back when the view is
 * rebuilt. The host activity must implement SearchCallback to supply the query.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.velbevik.view.component.DualToggle;
import com.quito.guide.R;

/**
 * Fragment that contains a view pager to display poi and street search activity
 *
 */
public class SearchFragment extends AbstractTripFragment {

    ViewPager poiPager;
    String query;
    DualToggle searchToggles;

    /**
     * Returns true unconditionally.
     */
    public static boolean isPoiSearchAvailable(){
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.search_fragment, container, false);

        // While connected, the tab selector is hidden.
        if(isConnected()) {
            rootView.findViewById(R.id.selector).setVisibility(View.GONE);
        }


        getActivity().getApplicationContext();
        // The query is read once per view creation; the cast throws if the host activity does not
        // implement SearchCallback.
        query = ((SearchCallback)getActivity()).getQueryText();

        searchToggles = new DualToggle((ToggleButton)rootView.findViewById(R.id.firstTB),
                (ToggleButton) rootView.findViewById(R.id.secondTB));

        poiPager = (ViewPager) rootView.findViewById(R.id.poinOfInterestVP);
        // The adapter receives this fragment and uses the child fragment manager, so its pages
        // belong to this fragment.
        poiPager.setAdapter(new SearchPagerAdapter(this, getChildFragmentManager()));
        poiPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (searchToggles != null) {
                    searchToggles.setPrimaryChecked(position == 0);
                }
                // Swipes keep the toggle and the saved flag matched to the page. The null check
                // covers a callback arriving after onDestroy has cleared the toggle.
                settings.putBoolean("KY_IS_POI_SEARCH", position == 0);
            }
        });
        // With no saved choice, the places page is shown; otherwise setting both the toggle and
        // the pager here restores the last choice.
        boolean isPoiSearch = settings.getBoolean("KY_IS_POI_SEARCH", true);
        searchToggles.setPrimaryChecked(isPoiSearch);
        poiPager.setCurrentItem(isPoiSearch ? 0 : 1);
        // Touches on either toggle move the pager directly, and the page-change listener then
        // repeats the same flag write.
        searchToggles.setPrimaryTouchListener(new PoiTabTouchListener(this));
        searchToggles.setSecondaryTouchListener(new StreetTabTouchListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        query = null;
        // Fields are cleared on destroy. refreshAdapter uses poiPager, so it must not be called
        // after this.
        searchToggles = null;
        poiPager = null;
    }

    /**
     * True when only the places tab is offered: while connected the tab selector is hidden (see
     * onCreateView), so the streets tab is left out as well.
     */
    public final boolean isSingleTab() {
        return isConnected();
    }

    public final void refreshAdapter(){
        poiPager.getAdapter().notifyDataSetChanged();
    }

}
