/*
 * Main guide screen: it sets up crash-report tags, the layout and the toolbar tab, and routes
 * callbacks from its fragments. A category or subject selection starts an async task, a subject
 * click opens an edit-name dialog, and a picked subject starts POI editing. An area selection and
 * a result for request 550 both make the guide fragment reload its subjects.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velbevik.Navigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.CategorySelectionListener;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.GuideActivityFragment;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.OnSubjectSelectedListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

public class GuideActivity extends AbstractMtripActivity implements AreaSelectionCallback, PageSelectListener, CategorySelectionListener, OnSubjectSelectedListener, OnSubjectClickListener, BrowserListCallbacks {

    /**
     * Red, green and blue channels of the guideCellBkg colour, each 0 to 255, filled in by
     * initServices.
     */
    int red;
    int green;
    int blue;

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader();
    }

    @Override
    protected final void handleBack() {
        // The Facebook share setting is cleared before the screen closes.
        settings.clearShareOnFb();
        finish();
    }

    @Override
    public final boolean hasOfflineMode() {
        Context applicationContext = getApplicationContext();
        // True when either the offline-mode setting or the location permission check holds.
        return (com.velbevik.util.StringUtils.isOfflineModeEnabled(applicationContext) || StringUtils.isLocationAllowed(applicationContext));
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        // Any exception in setup is caught and ignored, and the steps after the failing one do not
        // run.
        try {
            super.initServices(savedInstanceState);

            trackScreenChecked("Guide", true);

            Context applicationContext = getApplicationContext();
            // The crash-report tags have their own try, so a failure there does not skip the
            // layout setup below.
            try {
                com.crashlytics.android.Crashlytics.setString("current", com.velbevik.util.AppConfig.getInstance(applicationContext).getAppName());
                com.crashlytics.android.Crashlytics.setString("language", AppPreferences.getLocale(applicationContext).getLanguage());
            } catch (Exception e) {
            }

            int guideCellBkgColor = getResources().getColor(R.color.guideCellBkg);
            // Example: 0xFF336699 gives red 0x33 = 51, green 0x66 = 102 and blue 0x99 = 153. The
            // 0xFF mask removes the alpha byte and any sign-extended bits.
            red = (guideCellBkgColor >> 16) & 0xFF;
            green = (guideCellBkgColor >> 8) & 0xFF;
            blue = (guideCellBkgColor >> 0) & 0xFF;

            // Called only for its effect; the returned object is not kept.
            getTripDao();

            setContentView(R.layout.guide_activity);

            // Only findable after setContentView has inflated the layout that holds the toolbar
            // fragment.
            ToolBarFragment tbf = (ToolBarFragment) getSupportFragmentManager().findFragmentById(
                    R.id.toolbarFragment);
            tbf.selectTab(R.id.guideRL);

            Navigator.getInstance();
        } catch (Exception e) {
        }
    }


    @Override
    public final void onPageSelected(int pageindex) {

    }

    @Override
    public final void onCategorySelected(final int categoryId, final int subjectId) {
        // The task takes subjectId before categoryId, the reverse of this callback's parameter
        // order.
        new OpenCouponCategoryTask(this, subjectId, categoryId).execute(new Void[0]);
    }

    @Override
    public final void onSubjectSelected(final int id) {
        new OpenSubjectTask(this, id).execute(new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 550 triggers a reload. A missing fragment or a failed reload is caught
        // and leaves the list unchanged.
        if (requestCode == 550) {

            try {
                //reload guidefragment
                GuideActivityFragment guideFrament = (GuideActivityFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.guideFragment);
                guideFrament.reloadSubjects();
            } catch (Exception e) {

            }

        }
    }

    @Override
    public final void onSubjectPicked(int id, int type) {
        Navigator.getInstance().startEditPoi(id, type, this);
    }

    @Override
    public final boolean hasSelection() {
        // Always false.
        return false;
    }

    @Override
    public final void onSubjectClick(int outId) {
        EditNameDialogFragment editNameDialogFragment = EditNameDialogFragment.newInstance(outId);
        // Shown under the "fragment_edit_name2" tag in the support fragment manager.
        editNameDialogFragment.show(getSupportFragmentManager(), "fragment_edit_name2");
    }

    @Override
    public final void onAreaSelected() {
        // Same reload as for result 550, also with failures ignored.
        try {
            GuideActivityFragment guideFragment = (GuideActivityFragment) getSupportFragmentManager().findFragmentById(R.id.guideFragment);
            guideFragment.reloadSubjects();
        } catch (Exception e) {
        }
    }
}
