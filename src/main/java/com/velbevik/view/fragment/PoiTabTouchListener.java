/*
 * On any touch of the places toggle, moves the search pager to page 0 and saves the places-search
 * flag as true. Returning true consumes the touch event.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class PoiTabTouchListener implements View.OnTouchListener {
    final SearchFragment fragment;

    PoiTabTouchListener(SearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        fragment.poiPager.setCurrentItem(0);
        fragment.settings.putBoolean("KY_IS_POI_SEARCH", true);
        return true;
    }
}
