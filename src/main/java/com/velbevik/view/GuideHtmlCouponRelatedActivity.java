/*
 * A POI HTML screen for a coupon's related entries. Most of the key and label getters add this
 * class's name to the base value, so its stored position, subject, tag and filter stay apart from
 * other subclasses of the base activity. The data comes from a TripIdCursor over the id stored
 * under the category key, and back returns to the coupon browser for the selected id.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.TripIdCursor;

public class GuideHtmlCouponRelatedActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    public final String getTagKey() {
        return super.getTagKey() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getSubjectKey() {
        return super.getSubjectKey() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getSubtitle() {
        return super.getSubtitle() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    protected final void handleBack() {
        super.handleBack();
        // Runs after the base back handling and reopens the single-coupon browser for the
        // inherited selectedId.
        Navigator.getInstance().startCouponSingleBrowser(null, selectedId, this);
    }

    @Override
    protected final Class<?> getSubjectClass() {
        // Links the subject to the coupon list screen rather than to this class.
        return GuideBrowserCouponListActivity.class;
    }

    @Override
    public final String getCategory() {
        return super.getCategory() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getPositionKey() {

        return super.getPositionKey() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final GuideQuery getDataProvider() {
        // The id is read from ListPositionStore under getCategory(), the class-suffixed key above.
        return new TripIdCursor(ListPositionStore.getInt(getCategory()));
    }

    @Override
    protected final Object getFilterArgument() {

        return super.getFilterArgument() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getHint() {
        return super.getHint() + GuideHtmlCouponRelatedActivity.class.getName();
    }

}
