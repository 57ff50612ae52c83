/*
 * Checks and downloads a destination's travel content. onDownloadReady inspects existing files on
 * a background thread through DataInstaller.prepareFileChecking. Depending on the result, it shows
 * an error, starts a download, or finishes. The progress container stays hidden until download
 * progress or a broadcast with mode 123 or 124 arrives; download state 5 hides it and shows the
 * cancel button instead. Every retry path runs the check again only after the network check
 * passes. Back and cancel return RESULT_CANCELED.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.Navigator;
import com.velbevik.data.DataInstaller;
import com.velbevik.model.FileChecking;
import com.velbevik.util.AppConfig;
import com.quito.guide.R;

public class GuideServiceDlBkgActivity extends AbstractMtripServiceProgressActivity {

    private View cancelBtn;
    /**
     * Created with the activity and dropped in onDestroy.
     */
    private Handler uiHandler = new DownloadServiceHandler(this);
    /**
     * Hidden by initServices and shown only once the download reports activity.
     */
    private View mainDl;

    @Override
    public final void onLoadComplete() {
        onDownloadReady();
    }

    @Override
    public final boolean isBillingRequired() {
        return super.isBillingRequired();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 116 triggers the connectivity retry.
        if (requestCode == 116) {
            onConnectivityRetry();
        }
    }

    @Override
    public final void handleBroadcast(Intent msg) {
        super.handleBroadcast(msg);
        if (msg != null) {
            final boolean isFinishing = isFinishing();
            // Ignores broadcasts before initServices has found the view, or while the activity is
            // finishing.
            if (mainDl == null | isFinishing) {
                return;
            }
            // A missing mode defaults to -1 and is ignored.
            final int mode = msg.getIntExtra("mode", -1);
            switch (mode) {
                case 124:
                case 123:
                    if (mainDl.getVisibility() == View.INVISIBLE
                            || mainDl.getVisibility() == View.GONE) {
                        mainDl.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public final boolean isInAppDisabled() {
        return true;
    }

    @Override
    protected final void onDownloadReady() {
        AppConfig.getInstance(getApplicationContext());
        // The destination name is read on the main thread before the task starts, and the
        // background work uses it.
        final String destination = AppConfig.getAppName();
        new AsyncTask() {

            @Override
            protected Object doInBackground(final Object[] params) {
                return checkDownloadedFiles();
            }

            @Override
            protected void onPostExecute(final Object result) {
                FileChecking fileChecking = (FileChecking) result;
                super.onPostExecute(fileChecking);
                // Results that arrive after the activity started finishing are dropped.
                if (!isFinishing()) {
                    if (fileChecking == null) {
                        showDownloadError();
                    } else {
                        // Incomplete files with problems only start a download. Incomplete files
                        // without problems start a download and also finish. Complete files only
                        // finish.
                        if (!fileChecking.isComplete() && fileChecking.hasProblems()) {
                            onDownloadDone();
                        } else {
                            if (!fileChecking.isComplete()) {
                                onDownloadDone();
                            }
                            finishDownload();
                        }
                    }
                }
            }

            // Any exception becomes null, which onPostExecute reports through showDownloadError.
            private FileChecking checkDownloadedFiles() {
                try {
                    return DataInstaller.prepareFileChecking(getApplicationContext(),
                            destination, isBillingRequired());
                } catch (Exception e) {

                }
                return null;
            }
        }.execute();
    }

    @Override
    protected final void handleBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_check_data_progress_activity;
    }

    @Override
    public final CharSequence onVisitUpdated() {
        return getString(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
    }

    @Override
    protected final void onDownloadDone() {
        final Context appContext = getApplicationContext();
        AppConfig.getInstance(appContext);
        // Starts the download for the app's destination, passing the translation flag and stored
        // counter from AppConfig.
        DataInstaller.startDownload(this, AppConfig.getAppName(),
                AppConfig.isCategoryPoiTranslated(appContext),
                AppConfig.getStoredCounter(appContext));
    }

    @Override
    protected final void finishDownload() {
        AppConfig.getInstance(getApplicationContext());
        // Records the downloaded destination before the base class finishes.
        trackEvent("user", "download_destination", AppConfig.getAppName());
        super.finishDownload();
    }

    @Override
    protected final void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected final void onConnectivityRetry() {
        if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            onDownloadReady();
        }
    }

    @Override
    protected final void finishCanceled() {
        if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            onDownloadReady();
        }
    }

    @Override
    public final void onUpgradeRequested() {
        onDownloadDone();
    }

    @Override
    protected final void onWirelessRetry() {
        if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            onDownloadReady();
        }
    }

    @Override
    public final void onDownloadProgress(final DownloadProgressInfo progress) {
        if (mainDl != null) {
            mainDl.setVisibility(View.VISIBLE);
        }
        if (cancelBtn != null) {
            cancelBtn.setVisibility(View.INVISIBLE);
        }
        super.onDownloadProgress(progress);
    }

    @Override
    public final void onDownloadStateChanged(int newState) {
        switch (newState) {

            // State 5 reverses the progress layout: the container hides and cancel shows.
            case 5:
                if (mainDl != null) {
                    mainDl.setVisibility(View.INVISIBLE);
                }
                if (cancelBtn != null) {
                    cancelBtn.setVisibility(View.VISIBLE);
                }
                break;
        }
        super.onDownloadStateChanged(newState);
    }

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        final View mainView = findViewById(R.id.mainDlLL);
        this.mainDl = mainView;
        mainView.setVisibility(View.INVISIBLE);
        cancelBtn = findViewById(R.id.cancelBtn);
        // Cancel asks for confirmation through a dialog rather than stopping at once.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View arg0) {
                Navigator.showAbortDownloadDialog(GuideServiceDlBkgActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the views makes the null checks in handleBroadcast and the download callbacks
        // skip any that arrive late.
        super.onDestroy();
        if (mainDl != null)
            mainDl = null;
        if (uiHandler != null)
            uiHandler = null;
        if (cancelBtn != null)
            cancelBtn = null;
    }

}
