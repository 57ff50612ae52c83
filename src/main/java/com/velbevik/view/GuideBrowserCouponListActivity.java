/*
 * Lists coupons in a cursor-backed list whose state is stored under keys built from keyPrefix,
 * subjectId, the class name and the app name. The first visible row is saved on pause under
 * getCurrentSelectionKey. handleBack removes that row and sets suppressPositionSave, so the pause
 * caused by leaving for the guide screen stores nothing. Opening an item starts the coupon browser
 * and picking a subject starts POI editing. The map button is hidden, and queries come from a new
 * PlainQueryCursor.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.PlainQueryCursor;
import com.velbevik.util.AppConfig;
import com.velbevik.view.fragment.BrowserListCallbacks;

public class GuideBrowserCouponListActivity extends AbstractGuideBrowserCouponListActivity implements BrowserListCallbacks {

    @Override
    protected void onPause() {

        // Without a list there is no position to save, so pausing only reaches the superclass.
        if (listView == null) {
            super.onPause();
            return;
        }

        if (!suppressPositionSave && listView != null) {

            // A top position of 0 is not stored, so an earlier stored value stays in place.
            if (listView.getFirstVisiblePosition() > 0) {

                ListPositionStore.putInt(
                        getCurrentSelectionKey(),
                        listView.getFirstVisiblePosition()
                );
            }
        }

        super.onPause();
    }

    @Override
    public final boolean isTimestamped() {
        return false;
    }

    @Override
    final void openItem() {
        Navigator.getInstance().startCouponBrowser((Context) this);
    }

    @Override
    final void setupMapButton(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    final CursorAdapter createAdapter() {
        return new CouponListAdapter(this);
    }

    @Override
    public final boolean hasOfflineMode() {
        return true;
    }

    @Override
    public final String getCurrentSubjectKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSearchOpenKey() {
        return "is_search_open";
    }

    @Override
    public final String getMessageKey() {
        return "mess";
    }

    @Override
    public final String getStartDateKey() {

        // Example: keyPrefix p and subjectId 7 give p_startdate_7; subjectId -1 gives an empty
        // key, as in the other subject-based getters below.
        return subjectId == -1 ? "" : keyPrefix + "_startdate_" +
                subjectId;
    }

    @Override
    public final String getEndDateKey() {

        return subjectId == -1 ? "" : keyPrefix + "_enddate_" +
                subjectId;
    }

    @Override
    public final String getSelectionKey() {

        if (subjectId == -1) {
            return "";
        }

        AppConfig.getInstance(getApplicationContext());
        // The class name is not part of this key, unlike getCategoryKey.
        return keyPrefix + "_" +
                subjectId + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategoryKey() {

        if (subjectId == -1) {
            return "";
        }

        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "current_category_key_" + name + "_" +
                subjectId + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCurrentSelectionKey() {

        if (subjectId == -1) {
            return "";
        }

        AppConfig.getInstance(getApplicationContext());
        // Neither keyPrefix nor the class name appears here, so this key depends only on subjectId
        // and the app name; onPause and handleBack both use it.
        return "current_selection_" +
                subjectId + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final GuideQuery getGuideQuery() {
        // Each call returns a new PlainQueryCursor instance.
        return new PlainQueryCursor();
    }

    @Override
    public final void onSubjectPicked(int categoryId, int resId) {
        Navigator.getInstance().startEditPoi(categoryId, resId, this);
    }

    @Override
    protected final void handleBack() {

        persistState(false);
        // The position is cleared and suppressPositionSave set before leaving, so the onPause
        // that follows cannot store it again.
        ListPositionStore.remove(getCurrentSelectionKey());
        suppressPositionSave = true;
        ListPositionStore.remove(getCurrentSelectionKey());
        persistState(false);
        // Leaves for the guide screen only after the saved position is gone and
        // persistState(false) has run.
        Navigator.getInstance().startGuide((Context) this);
    }

}
