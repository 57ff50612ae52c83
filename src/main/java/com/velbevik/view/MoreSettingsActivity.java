package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.Navigator;
import com.velbevik.view.fragment.OnLanguageChangedListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

/**
 * Settings of the app (GeneralSettingsFragment, in the layout). A change of language reopens the
 * screen so that it shows in the new language.
 */
public class MoreSettingsActivity extends AbstractMtripActivity implements OnLanguageChangedListener {

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.more_settings_activity);
        getTripDao();

        ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.toolbarFragment);
        // Marks the More tab as the selected one in the toolbar.
        toolBarFragment.selectTab(R.id.moreRL);
    }

    @Override
    public final void onLanguageChanged() {
        // Starts this screen anew, so its texts load in the new language.
        Navigator.getInstance().startMoreSettings(this);
    }

    @Override
    protected final void handleBack() {
        // Opened over another screen (travel settings) this screen just closes; otherwise it
        // returns to the more panel.
        if (getIntent() != null && getIntent().getBooleanExtra("facebook-session", false)) {
            finish();
        } else {
            Navigator.getInstance().startMorePanel(this);
        }
    }
}
