package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Horizontal pager of banners (one per place or route step) shown over a map.
 */
public class BannerGallery extends ViewPager {

    public BannerGallery(final Context context) {
        super(context);
    }

    public BannerGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Number of banners; 0 without an adapter.
     */
    public int getItemCount() {
        // Read once, so the null check and the count use the same adapter even if it is replaced.
        final PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
