/*
 * Hosts the help list layout reached from the More panel: initServices sets the layout after the
 * base setup, a result with request code 35 and RESULT_OK restarts the screen, and Back returns to
 * the More panel.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbevik.Navigator;
import com.quito.guide.R;

public class MorePanelHelpListActivity extends AbstractMtripActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            restartActivity();
        }
    }

    @Override
    protected final void handleBack() {
        final Navigator nav = Navigator.getInstance();
        nav.startMorePanel(this);
    }

    @Override
    protected final void initServices(Bundle bundle) {
        super.initServices(bundle);
        setContentView(R.layout.more_panel_help_list_activity);
        getTripDao();
    }
}
