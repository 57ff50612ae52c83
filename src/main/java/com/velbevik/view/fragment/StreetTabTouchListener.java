/*
 * On any touch of the streets toggle, moves the search pager to page 1 and saves the places-search
 * flag as false. Returning true consumes the touch.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class StreetTabTouchListener implements View.OnTouchListener{
    final SearchFragment fragment;

    StreetTabTouchListener(SearchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        fragment.poiPager.setCurrentItem(1);
        fragment.settings.putBoolean("KY_IS_POI_SEARCH", false);
        return true;
    }
}
