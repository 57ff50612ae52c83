/*
 * Entry screen that starts a session and then decides where the app opens. initServices either
 * waits for a notification dialog, whose close arrives in onPageChanged, or calls checkContent
 * directly. checkContent verifies the installed files off the main thread, then either calls
 * openGuide or starts the download screen, whose result returns through onActivityResult.
 * openGuide loads the guide's settings from its database in the background and picks the ads
 * screen, the current trip or the guide home. contentRequested is kept in the saved bundle, so a
 * recreated instance does not check or download a second time.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.DataInstaller;
import com.velbevik.model.FileChecking;
import com.velbevik.util.AppConfig;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;

/**
 * Launcher. Starts the session, makes sure the guide content is installed (the download screen
 * installs it when it is missing) and then opens the landing screen: the ads screen when the guide
 * has ads, the current trip when there is one, else the guide home.
 *
 * Started from a notification (extra "mode" 123125, 12312435 or 1125), it first shows the
 * notification's dialog and goes on once the dialog is closed.
 */
public class GuideContainerSplashScreenActivity extends AbstractMtripActivity {

    /** Request code of the content download screen. */
    private static final int REQUEST_CONTENT = 1;

    /** True while the dialog of a notification is shown. */
    private boolean waitingForDialog;

    /** True once the download screen was opened; its result comes back to onActivityResult. */
    private boolean contentRequested;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        startSession("splash");

        // After a recreation while the download screen was open, the content check is skipped so a
        // second download screen is not started; the pending result still reaches
        // onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getBoolean("content_requested", false)) {
            // The download screen is open; its result arrives in onActivityResult.
            contentRequested = true;
            return;
        }
        // When the intent has no mode extra the value is -1, which matches none of the
        // notification modes and leads straight to the content check.
        final int mode = getIntent().getIntExtra("mode", -1);
        if (mode == 123125 || mode == 12312435 || mode == 1125) {
            waitingForDialog = true;
            showBroadcastDialog(getIntent(), mode);
        } else {
            checkContent();
        }
    }

    @Override
    public void onPageChanged(final int dialogId) {
        super.onPageChanged(dialogId);
        // Called when a dialog is closed: the notification's dialog lets the start go on.
        if (waitingForDialog) {
            waitingForDialog = false;
            checkContent();
        }
    }

    /** Content present: open the guide; missing or incomplete: the download screen first. */
    private void checkContent() {
        final Context context = getApplicationContext();
        AppConfig.getInstance(context);
        final String appName = AppConfig.getAppName();
        final boolean preview = AppConfig.isCategoryPoiTranslated(context);
        new AsyncTask<Void, Void, FileChecking>() {
            @Override
            protected FileChecking doInBackground(final Void... params) {
                try {
                    return DataInstaller.prepareFileChecking(context, appName, preview);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final FileChecking checking) {
                // The task may finish after the screen was closed, and nothing is started then.
                if (isFinishing()) {
                    return;
                }
                if (checking != null && checking.isComplete()) {
                    openGuide();
                } else {
                    // The flag is set before the download screen starts, so a recreation while
                    // that screen is shown keeps it through onSaveInstanceState.
                    contentRequested = true;
                    startActivityForResult(new Intent(GuideContainerSplashScreenActivity.this,
                            GuideServiceDlBkgActivity.class), REQUEST_CONTENT);
                }
            }
        }.execute();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("content_requested", contentRequested);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTENT) {
            // The flag is cleared for any result, so a later recreation checks the content again;
            // anything but RESULT_OK, including a cancelled download, closes the launcher.
            contentRequested = false;
            if (resultCode == Activity.RESULT_OK) {
                openGuide();
            } else {
                finish();
            }
        }
    }

    /**
     * Opens the guide as the guide lists do: its settings are loaded from its database, then the
     * landing screen is chosen.
     */
    private void openGuide() {
        final Context context = getApplicationContext();
        AppConfig.getInstance(context);
        final String appName = AppConfig.getAppName();
        new AsyncTask<Void, Void, Boolean[]>() {
            @Override
            protected Boolean[] doInBackground(final Void... params) {
                TripDao dao = null;
                try {
                    dao = new TripDao(context, appName);
                    TripSettings.getInstance(dao).configure(dao);
                    // The stored scroll state key is removed each time the guide is opened from
                    // here.
                    settings.remove("KY_KEY_SCROLL_STATE");
                    // Both queries run while the DAO is open; if either throws, including when
                    // there is no current trip, the catch returns two false values and the guide
                    // home opens.
                    return new Boolean[] { dao.hasAdvertising(), dao.getCurrentTrip().isAvailableIn(dao) };
                } catch (Exception e) {
                    return new Boolean[] { false, false };
                } finally {
                    if (dao != null) {
                        // The DAO is released on every path, success or failure, but only when its
                        // constructor succeeded.
                        dao.release();
                    }
                }
            }

            @Override
            protected void onPostExecute(final Boolean[] result) {
                if (isFinishing()) {
                    return;
                }
                // Ads take precedence over the current trip, so a result of {true, true} opens the
                // ads screen.
                if (result[0]) {
                    Navigator.getInstance().startAds(GuideContainerSplashScreenActivity.this);
                } else if (result[1]) {
                    Navigator.getInstance().startTripActivity(GuideContainerSplashScreenActivity.this, true);
                } else {
                    Navigator.getInstance().startGuide(GuideContainerSplashScreenActivity.this);
                }
            }
        }.execute();
    }

    @Override
    protected final void handleBack() {
        // Back simply closes the launcher, even while a task is running; the isFinishing checks in
        // the tasks then stop them from navigating.
        finish();
    }
}
