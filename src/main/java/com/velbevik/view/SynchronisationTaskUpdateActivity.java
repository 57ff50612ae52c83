package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.i;
import com.android.vending.licensing.j;
import com.velbevik.Navigator;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.LicenseManager;
import com.velbevik.util.AppConfig;
import com.quito.guide.R;

/**
 * Activity with progress bars that shows the progress reported by the data
 * sync service
 */
public class SynchronisationTaskUpdateActivity extends AbstractMtripActivity {

    /**
     * These views are looked up in initServices and updated only by handleBroadcast.
     */
    private TextView mainTitleView;
    private TextView primaryTitleView;
    private TextView secondaryTextView;
    private TextView speedTextView;
    private ProgressBar mainProgressBar;
    private ProgressBar secondaryProgressBar;

    /**
     * Only broadcasts with this action reach syncReceiver. It is registered in onResume and
     * removed in onPause, so updates sent while the activity is paused are not received.
     */
    private IntentFilter syncFilter = new IntentFilter("com.velbevik.dl2");

    /**
     * LocalBroadcastManager delivers on the main thread, so handleBroadcast can touch the views
     * directly.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };
    /**
     * <code>contentReady</code> sent to the sync service as the COUNTER extra
     */
    boolean contentReady = false;

    /**
     * Receives the message codes posted by the licence callbacks. It is set to null in onDestroy,
     * and those callbacks check isFinishing before they use it.
     */
    SynchronisationHandler messageHandler = new SynchronisationHandler(this);

    /**
     * Receive broadcast
     */
    public final void handleBroadcast(final Intent intent) {
        // mode stays -1 when the activity is finishing or the extra is missing, and -1 falls
        // through to the default branch, which does nothing.
        int mode = -1;
        int[] progress = null;

        if (!isFinishing()) {

            mode = intent.getIntExtra("mode", -1);

            switch (mode) {

                case 125:
                    // Download was canceled

                    setResult(RESULT_CANCELED);
                    finish();

                    break;
                case 121:

                    // Returns the non-standard result code -9 to the caller instead of RESULT_OK
                    // or RESULT_CANCELED.
                    setResult(-9);
                    finish();

                    break;
                case 122:

                    AppConfig appConfig = AppConfig.getInstance(getApplicationContext());

                    // Starts the data download with the app name, the category translation flag
                    // and the stored counter, then finishes with RESULT_OK.
                    DataInstaller.startDownload(this, appConfig.getAppName(), appConfig.isCategoryPoiTranslated(getApplicationContext()),
                            appConfig.getStoredCounter(getApplicationContext()));

                    setResult(RESULT_OK);
                    finish();

                    break;
                case 124: {
                    // Download progress
                    progress = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");

                    // Index 0 of the array is the maximum and index 1 the current value.
                    mainProgressBar.setMax(progress[0]);
                    mainProgressBar.setProgress(progress[1]);
                    // Example: progress [200, 50] gives 50 / 200 * 100 = 25, shown as "25%". [0,
                    // 0] gives NaN, which casts to 0 and hides the row.
                    int percent = (int) ((double) progress[1] / progress[0] * 100.0);
                    primaryTitleView.setText(percent + "%");
                    // A 0% reading hides the main bar and its percent label, and any other value
                    // shows them.
                    if (percent == 0) {
                        mainProgressBar.setVisibility(ProgressBar.GONE);
                        primaryTitleView.setVisibility(TextView.GONE);
                    }
                    else {
                        mainProgressBar.setVisibility(ProgressBar.VISIBLE);
                        primaryTitleView.setVisibility(TextView.VISIBLE);
                    }
                    // Each main-progress update hides the secondary row again; only mode 123 makes
                    // it visible.
                    secondaryProgressBar.setVisibility(ProgressBar.INVISIBLE);
                    secondaryTextView.setVisibility(TextView.INVISIBLE);

                    break;
                }

                case 123:

                    // Same array layout as mode 124, plus an optional index 2 that carries the
                    // speed in kb/s.
                    progress = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");

                    // Any exception here, such as an array shorter than two elements, is caught
                    // and ignored, so the handler returns normally.
                    try {
                        if (!isFinishing() && secondaryProgressBar != null && secondaryTextView != null) {
                            if (progress != null) {
                                secondaryProgressBar.setMax(progress[0]);

                                secondaryProgressBar.setProgress(progress[1]);

                                final int percent = (int) ((double) progress[1] / progress[0] * 100.0);
                                // Do not show 0 percent in secondary row
                                if (percent == 0) {
                                    secondaryProgressBar.setVisibility(ProgressBar.GONE);

                                    secondaryTextView.setVisibility(TextView.GONE);
                                }
                                else {
                                    secondaryProgressBar.setVisibility(ProgressBar.VISIBLE);

                                    secondaryTextView.setVisibility(TextView.VISIBLE);
                                }

                                // Without a third element the speed text is cleared, so an earlier
                                // speed does not stay on screen.
                                if ((progress.length > 2) && (speedTextView != null)) {
                                    // show speed
                                    final int speedKb = progress[2];
                                    speedTextView.setText(speedKb + " kb/s");
                                    secondaryTextView.setText(percent + "%");
                                }
                                else {
                                    if (speedTextView != null)
                                        speedTextView.setText("");
                                    secondaryTextView.setText(percent + "%");
                                }
                                // This runs after the 0% check, so the label ends up visible in
                                // every case, while the bar keeps the visibility set above.
                                secondaryTextView.setVisibility(TextView.VISIBLE);

                            }

                        }
                    } catch (final Exception e) {
                    }
                	break;
                case 131:
                    showDownloadError();

                    break;
                case 130:
                    // The same BRODCAST_INFO_INTENT key carries a string here, where modes 123 and
                    // 124 use an int array.
                    String message = intent.getStringExtra("BRODCAST_INFO_INTENT");

                    Navigator.showOkDialog(this, message);

                    break;
                default:

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here with the activity context and unregistered in onPause with the
        // application context. LocalBroadcastManager.getInstance returns one process-wide instance
        // either way, so both calls act on the same registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(syncReceiver);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripActivity#handleBack()
     */
    @Override
    protected final void handleBack() {
        // Back finishes at once with RESULT_CANCELED, while the cancel button first opens the
        // abort dialog.
        setResult(RESULT_CANCELED);
        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripActivity#initServices()
     */
    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.mtrip_progress_activity);

        this.mainTitleView = (TextView) findViewById(R.id.mainTitleTV);
        this.primaryTitleView = (TextView) findViewById(R.id.primaryTitleTV);
        this.secondaryTextView = (TextView) findViewById(R.id.secondaryTV);
        this.speedTextView = (TextView) findViewById(R.id.speedTV);
        if (speedTextView != null)
            speedTextView.setText("");

        this.mainProgressBar = (ProgressBar) findViewById(R.id.main_bar);
        this.secondaryProgressBar = (ProgressBar) findViewById(R.id.secondary_bar);

        // Both bars start at 2 out of 100 until the first broadcast sets real values. The
        // secondary bar also starts hidden.
        mainProgressBar.setMax(100);
        mainProgressBar.setProgress(2);

        this.secondaryProgressBar.setMax(100);

        this.secondaryProgressBar.setProgress(2);
        this.secondaryProgressBar.setVisibility(ProgressBar.INVISIBLE);

        final View btnOk = findViewById(R.id.cancelBtn);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View view) {
                Navigator.showAbortDownloadDialog(SynchronisationTaskUpdateActivity.this);
            }
        });

        // Set before startSyncService reads it, so this call always sends COUNTER as true.
        this.contentReady = true;

        startSyncService();

    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy. The licence callbacks guard their use of it with
        // isFinishing.
        messageHandler = null;

        super.onDestroy();
    }

    /**
     * The licence check passed: the content counts as ready for the next sync run.
     */
    final void onSyncComplete() {
        contentReady = true;
    }

    /**
     * The service intent gets action 3 first and then every extra of the launching intent, so an
     * "action" extra there would replace the 3. GINGERBREAD and COUNTER are added afterwards, so
     * they override any extras of the same name. Any exception from building the intent or from
     * startService is swallowed.
     */
    final void startSyncService() {

        Intent intent = getIntent();
        boolean gingerBread = AppConfig.isCategoryPoiTranslated(getApplicationContext());
        boolean counter = contentReady;
        try {
            final Intent startSync = new Intent(this, AutoSyncManadgerIntentService.class);
            startSync.putExtra("action", 3);
            startSync.putExtras(intent);

            startSync.putExtra("GINGERBREAD", gingerBread);
            startSync.putExtra("COUNTER", counter);
            startService(startSync);

        } catch (final Exception e) {
        }

    }

    @Override
    protected final boolean shouldReleaseDaos() {
        return false;
    }

    @Override
    public final void onLoadComplete() {
        // The licence check starts before super.onLoadComplete runs. Each callback acts only while
        // the activity is not finishing, and every branch except a(int) releases the manager once
        // it has acted.
        final LicenseManager licenseManager = new LicenseManager(this);
        licenseManager.checkLicense(new i() {

            @Override
            public final void a() {
                if (!isFinishing()) {
                    // Posts code 444 to the handler before releasing the manager.
                    messageHandler.sendEmptyMessage(444);

                    licenseManager.release();

                }
            }

            @Override
            public final void b() {
                if (!isFinishing()) {
                    final Navigator navigator = Navigator.getInstance();
                    // Hands this activity to the shared Navigator to be posted on the UI thread.
                    navigator.postOnUiThread(SynchronisationTaskUpdateActivity.this);

                    licenseManager.release();
                }
            }

            @Override
            public final void a(int task) {
                if (!isFinishing()) {
                    // Retries the check with this same callback object, so the retry's outcome
                    // comes back through these methods and the manager is not released here.
                    licenseManager.checkLicenseWithRetry(this, task, SynchronisationTaskUpdateActivity.this);
                }
            }

            @Override
            public final void b(final int error) {
                if (!isFinishing()) {
                    // Each known error constant is mapped to its own message code, and any other
                    // value posts 0. Whichever code is posted, the manager is released afterwards.
                    if (error == j.d) {
                        messageHandler.sendEmptyMessage(144);
                    }
                    else if (error == j.a) {
                        messageHandler.sendEmptyMessage(114);
                    }
                    else if (error == j.e) {
                        messageHandler.sendEmptyMessage(154);
                    }
                    else if (error == j.f) {
                        messageHandler.sendEmptyMessage(106);
                    }
                    else if (error == j.b) {
                        messageHandler.sendEmptyMessage(124);
                    }
                    else if (error == j.c) {
                        messageHandler.sendEmptyMessage(134);
                    }
                    else if (error == j.g) {
                        messageHandler.sendEmptyMessage(184);
                    }
                    else if (error == j.h) {
                        messageHandler.sendEmptyMessage(174);
                    }
                    else if (error == j.i) {
                        messageHandler.sendEmptyMessage(164);
                    }
                    else if (error == j.k) {
                        messageHandler.sendEmptyMessage(104);
                    }
                    else if (error == j.j) {
                        messageHandler.sendEmptyMessage(194);
                    }
                    else {
                        // Unknown error code
                        messageHandler.sendEmptyMessage(0);
                    }
                    licenseManager.release();
                }
            }
        });

        super.onLoadComplete();
    }

}
