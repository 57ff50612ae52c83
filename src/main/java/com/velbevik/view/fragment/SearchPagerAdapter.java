/*
 * Supplies the search screen's pages: an articles tab and, unless the search fragment asks for a
 * single tab, a results tab. Both are built from the fragment's current query. When the pager
 * re-checks positions, any page that is Refreshable refreshes itself in place.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class SearchPagerAdapter extends FragmentPagerAdapter {

    final SearchFragment fragment;



    public SearchPagerAdapter(final SearchFragment fragment, final FragmentManager fm) {
        super(fm);

        this.fragment = fragment;
    }



    @Override
    public int getCount() {
        // Only one tab is shown in single-tab mode, so position 1 is then never requested.
        return (fragment.isSingleTab()) ? 1 : 2;
    }



    @Override
    public Fragment getItem(final int position) {
        final BaseFragment fragment2;

        switch (position) {
            case 0: {
                // FragmentPagerAdapter calls getItem only when it has no fragment for a position,
                // so the query is read when the page is created.
                fragment2 = ArticlesSearchFragment.newInstance(fragment.query, SearchFragment.isPoiSearchAvailable());

                break;
            }

            case 1: {
                fragment2 = SearchResultsFragment.newInstance(fragment.query);

                break;
            }

            // Any other position builds an articles tab, the same as position 0.
            default: {
                fragment2 = ArticlesSearchFragment.newInstance(fragment.query, SearchFragment.isPoiSearchAvailable());
                break;
            }
        }

        return fragment2;
    }



    @Override
    public int getItemPosition(final Object item) {
        // The base PagerAdapter result is POSITION_UNCHANGED, so existing pages are kept and
        // refreshed rather than recreated.
        if ((item != null) && item instanceof Refreshable) {
            final Refreshable refreshable = (Refreshable) item;

            refreshable.refresh();
        }

        return super.getItemPosition(item);
    }
}
