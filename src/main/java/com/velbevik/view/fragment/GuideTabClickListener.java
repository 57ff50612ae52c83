/*
 * Opens the guide section when the guide tab is tapped, choosing among four destinations from
 * saved settings and the shared ActivityState. These are the street search when it was left open,
 * a remembered guide activity when one is stored and the verbose flag is set, the browser list for
 * a stored subject, or else the plain guide. The tab is highlighted first, so the toolbar already
 * shows the choice before navigation starts.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.state.ActivityState;
import com.velbevik.session.AppSession;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.GuideBrowserListActivity;
import com.velbevik.view.GuideHtmlPoiBrowserActivity;
import com.velbevik.view.GuideHtmlPoiBrowserPassActivity;
import com.quito.guide.R;

final class GuideTabClickListener implements View.OnClickListener {

    final ToolBarFragment fragment;

    GuideTabClickListener(ToolBarFragment toolBarFragment){
        fragment = toolBarFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectTab(R.id.guideRL);
        Activity context = fragment.getActivity();
        // The saved scroll state is dropped on every guide tap, whichever branch follows.
        fragment.settings.remove("KY_KEY_SCROLL_STATE");
        if (fragment.settings.getBoolean("is_street_map_open_in_search", false)) {
            Navigator.getInstance().startMoreSearchPoi(context);
        } else if (ActivityState.getInstance().activityClass != null && AppPreferences.isDebugVerbose(context.getApplicationContext())) {
            AppPreferences.setDebugVerbose(context.getApplicationContext(), false);
            // The pass variant is not reopened; GuideHtmlPoiBrowserActivity is started in its
            // place.
            if (ActivityState.getInstance().activityClass == GuideHtmlPoiBrowserPassActivity.class) {
                Navigator.getInstance().startGuideActivity(context, GuideHtmlPoiBrowserActivity.class);
            } else {
                Navigator.getInstance().startGuideActivity(context, ActivityState.getInstance().activityClass);
            }
            ActivityState.getInstance().activityClass = null;
        } else {
            if (fragment.settings.getBoolean("is_browser_open", false)) {
                AppConfig.getInstance(fragment.getActivity().getApplicationContext());
                // The subject id is keyed by the browser list class name plus the app name. A
                // stored value of zero or below counts as no subject, and control falls to
                // startGuide.
                if (fragment.settings.getInt("KY_CURRENT_SUBJECT_" + GuideBrowserListActivity.class.getName() + "_" + AppConfig.getAppName()) > 0) {
                    AppConfig.getInstance(fragment.getActivity().getApplicationContext());
                    Navigator.getInstance().startBrowserList(context, true, AppSession.getInstance().browserMode,
                            fragment.settings.getInt("KY_CURRENT_SUBJECT_" + GuideBrowserListActivity.class.getName() + "_" + AppConfig.getAppName()), -1);
                    // Returning here skips the plain startGuide call below.
                    return;
                }
            }
            Navigator.getInstance().startGuide(context);
        }
    }
}
