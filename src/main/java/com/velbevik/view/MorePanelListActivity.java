/*
 * Shows the More panel according to login state: signed-out users get the avatar login fragment,
 * signed-in users get profile and statistics fragments in two containers, and the toolbar selects
 * the More tab. Login state is read from TripSettings each time it is needed, and Back leads to
 * general info or to the trip depending on it. Certain activity results restart the screen so it
 * is built again for the new state.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velbevik.Navigator;
import com.velbevik.login.AvatarLoginFragment;
import com.velbevik.util.TripSettings;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.UserProfileFragment;
import com.velbevik.view.fragment.UserStatsFragment;
import com.quito.guide.R;

public class MorePanelListActivity extends AbstractMtripActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Because && binds tighter than ||, request 35 restarts only with RESULT_OK, while request
        // 54 restarts whatever the result code.
        if ((requestCode == 35) && (resultCode == Activity.RESULT_OK)
                || (requestCode == 54)) {
            restartActivity();
        }
    }

    @Override
    protected final void handleBack() {
        TripSettings tripSettings = TripSettings.getInstance(getTripDao());
        final Navigator nav = Navigator.getInstance();
        // Signed-out users go to general info with the arguments "" and "1"; signed-in users
        // reopen the trip from tripDatabase.
        if (!tripSettings.loggedIn) {
            nav.startGeneralInfo(this, "", "1");
        } else {
            nav.startTripFromDao(this, tripDatabase);
        }
    }

    @Override
    protected final void initServices(Bundle bundle) {
        super.initServices(bundle);
        setContentView(R.layout.more_panel_list_activity);
        getTripDao();
        TripSettings tripSettings = TripSettings.getInstance(getTripDao());
        // Each fragment is added in its own transaction; the stats fragment goes into a second
        // container with a separate commit.
        if (!tripSettings.loggedIn) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, new AvatarLoginFragment());
            ft.commit();
        } else {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, new UserProfileFragment());
            ft.commit();

            final FragmentManager fragmentManager2 = getSupportFragmentManager();
            final FragmentTransaction ft2 = fragmentManager2.beginTransaction();
            ft2.add(R.id.fragment_container_stats, new UserStatsFragment());
            ft2.commit();
        }

        // Highlights the More tab in the shared toolbar.
        ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
        toolBarFragment.selectTab(R.id.moreRL);
    }
}
