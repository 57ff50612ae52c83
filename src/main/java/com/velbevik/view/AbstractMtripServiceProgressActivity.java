/*
 * Shows progress for data downloaded by a separate service. A local broadcast receiver is active
 * while the screen is resumed, and it turns each broadcast's integer mode into a bar update, a
 * subclass hook, or finishing the screen. initServices binds the views and starts
 * DownloadManadgerIntentService with action 4. The IDownloaderClient callbacks for state and
 * progress can start the service again with action 5 or update the main bar. Success goes through
 * finishDownload, which stores the language before returning RESULT_OK, while the cancel paths
 * return RESULT_CANCELED.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.velbevik.Navigator;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.DownloadManadgerIntentService;
import com.velbevik.dao.services.DownloadStarter;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

/**
 * Generic Progress Activity, use it to display incoming data flow broadcast by the download service.
 */
public abstract class AbstractMtripServiceProgressActivity extends AbstractMtripActivity implements IDownloaderClient {

	// Progression bars
	private ProgressBar mainBar;
	private ProgressBar secondaryBar;

	// Views holding titles
	private TextView mainTitleView;
	private TextView primaryTitleView;
	private TextView secondaryTextView;
	private TextView speedTextView;

	protected abstract void onDownloadDone();

	/**
	 * Called for mode 129 when the IS_DOWNLOADING extra is false; it does nothing unless a
	 * subclass overrides it.
	 */
	protected void onDownloadReady() {

	}

	/**
	 * The download was cancelled or stopped for good: the screen closes cancelled.
	 */
	protected void onClickCancel() {
		cancelAndFinish();
	}

	/**
	 * Feature state sent by the download service (mode 127); {@code fileName} is the file it concerns.
	 */
	protected void onPrepareFinished(final boolean gingerbread, final boolean ics, final String fileName) {
	}

	/**
	 * Information text of the download service (mode 130, e.g. the free space warning).
	 */
	protected void onBroadcastInfo(final String info) {
		showInfoDialog(info);
	}

	/**
	 * @return true when the preview variant of the guide is installed (sent to the service as "BCD_DL_NCP")
	 */
	protected boolean isNcpEnabled() {
		// Read again each time a state-5 change restarts the service.
		return AppConfig.isCategoryPoiTranslated(getApplicationContext());
	}

	/**
	 * Dispatches on the int extra mode, which defaults to -1, so an intent without it reaches the
	 * empty default. Nothing happens once the activity is finishing. Modes 121 and 131 cancel;
	 * 122, 126 and 128 finish with OK; 125 finishes cancelled without the cancel hook.
	 */
	public void handleBroadcast(Intent intent) {

		if (!isFinishing()) {
			switch (intent.getIntExtra("mode", -1)) {
			case 121:
				onClickCancel();
				break;
			case 122:
				finishDownload();
				break;
			case 123:
				// The array holds maximum, current and an optional speed. Example: {400, 100, 64}
				// shows 25% and 64 kb/s on the secondary bar, and any exception during the update
				// is swallowed.
				final int[] progressIcon = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
				try {
					if (!isFinishing() && secondaryBar != null && secondaryTextView != null && progressIcon != null) {

						secondaryBar.setMax(progressIcon[0]);
						secondaryBar.setProgress(progressIcon[1]);

						int percent = (int) (((double) progressIcon[1] / (double) progressIcon[0]) * 100);

						if (percent == 0) {
							secondaryBar.setVisibility(ProgressBar.GONE);
							secondaryTextView.setVisibility(View.GONE);
						} else {
							secondaryBar.setVisibility(ProgressBar.VISIBLE);
							secondaryTextView.setVisibility(View.VISIBLE);
						}

						if (progressIcon.length > 2 && speedTextView != null) {
							final int speed = progressIcon[2];
							speedTextView.setText(speed + " kb/s");
							secondaryTextView.setText(percent + "%");
						} else {
							if (speedTextView != null) {
								speedTextView.setText("");
							}
							secondaryTextView.setText(percent + "%");
						}

						secondaryTextView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
				}
				break;

			case 124:
				// Main progress as maximum and current; showing it hides the secondary bar and
				// label. Example: {10, 3} gives 30%.
				final int[] progress = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");

				mainBar.setMax(progress[0]);
				mainBar.setProgress(progress[1]);
				final int progressDl = (int) (((double) progress[1] / (double) progress[0]) * 100);
				primaryTitleView.setText(progressDl + "%");

				if (progressDl == 0) {
					mainBar.setVisibility(ProgressBar.GONE);
					primaryTitleView.setVisibility(View.GONE);
				} else {
					mainBar.setVisibility(ProgressBar.VISIBLE);
					primaryTitleView.setVisibility(View.VISIBLE);
				}

				secondaryBar.setVisibility(ProgressBar.INVISIBLE);
				secondaryTextView.setVisibility(View.INVISIBLE);

				break;

			case 125:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case 126:
				finishDownload();
				break;
			case 127:
				Bundle info = intent.getBundleExtra("BRODCAST_INFO_INTENT");
				if (info != null) {
					onPrepareFinished(info.getBoolean("GINGERBREAD", false), info.getBoolean("ICS", false),
							intent.getStringExtra("file_name_key"));
				}
				break;
			case 128:
				finishDownload();
				break;
			case 129:
				// data is not only here
				boolean dataServices = intent.getBooleanExtra("IS_DOWNLOADING", false);
				// The screen finishes with OK when the extra says the service is downloading;
				// otherwise the subclass gets onDownloadReady.
				if (dataServices) {
					finishDownload();
				} else {
					onDownloadReady();
				}
				break;
			case 130:
				onBroadcastInfo(intent.getStringExtra("BRODCAST_INFO_INTENT"));
				break;
			case 131:
				onClickCancel();
				break;
			case 133:
				Navigator nav = Navigator.getInstance();
				// Shows a dialog with an OK button whose text joins the limit message and the
				// contact message with a line break.
				nav.showSimpleDialog(getSupportFragmentManager(), getString(R.string.OK),
									 getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads)
											 + "\n" + getString(R.string.Please_contact_your_agency),
									 R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only intents with this action sent through LocalBroadcastManager reach handleBroadcast. The
	 * receiver is registered in onResume and removed in onPause, so broadcasts sent while paused
	 * are missed.
	 */
	IntentFilter intentFilter = new IntentFilter("com.velbevik.dl");
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			handleBroadcast(intent);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);

		// Subclasses may swap the layout through getLayoutId, but the new layout must still
		// contain every id looked up below.
		setContentView(getLayoutId());
		setVisible(false);

		mainTitleView = (TextView) findViewById(R.id.mainTitleTV);
		mainTitleView.setText(onVisitUpdated());
		primaryTitleView = (TextView) findViewById(R.id.primaryTitleTV);
		primaryTitleView.setText("");
		secondaryTextView = (TextView) findViewById(R.id.secondaryTV);
		secondaryTextView.setText("");
		speedTextView = (TextView) findViewById(R.id.speedTV);
		if (speedTextView != null) {
			speedTextView.setText("");
		}

		mainBar = (ProgressBar) findViewById(R.id.main_bar);
		secondaryBar = (ProgressBar) findViewById(R.id.secondary_bar);

		mainBar.setMax(100);
		mainBar.setProgress(2);
		secondaryBar.setMax(100);
		secondaryBar.setProgress(2);

		// first time we don t see the secondary progress bar
		secondaryBar.setVisibility(ProgressBar.INVISIBLE);

		// Called for its side effect before the static getAppName read; clearLocalData and the
		// state-5 branch do the same.
		AppConfig.getInstance(getApplicationContext());
	    String appName = AppConfig.getAppName();
	    boolean categoryTranslated = AppConfig.isCategoryPoiTranslated(getApplicationContext());
		Intent intentDownload = new Intent(this, DownloadManadgerIntentService.class);
		intentDownload.putExtra("action", 4);
		intentDownload.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", appName);
		intentDownload.putExtra("BCD_DL_NCP", categoryTranslated);
		// Action 4 is sent every time initServices runs, together with the app name and the
		// translated-category flag.
		startService(intentDownload);

	}

	/**
	 * Provide the layout that will be displayed on the Screen
	 */
	protected int getLayoutId() {
		return R.layout.mtrip_progress_activity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register the receiver to get data from the service
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	@Override
	public void setVisible(boolean visible) {
		// Ignores the argument and always shows the window, so the setVisible(false) in
		// initServices still leaves it visible.
		super.setVisible(true);
	}

	public CharSequence onVisitUpdated() {
		return "";
	}

	@Override
	protected final void clearLocalData() {
		// Starts the data download through DownloadStarter with the current app name and category
		// flag, then asks for an auto sync; it removes no data itself.
		AppConfig.getInstance(getApplicationContext());
		String newAppName = AppConfig.getAppName();
		// we can start the download of data from here
		DownloadStarter.startDownload(AbstractMtripServiceProgressActivity.this, newAppName,
									  AppConfig.isCategoryPoiTranslated(getApplicationContext()));

		AutoSyncLauncher.requestAutoSync(AbstractMtripServiceProgressActivity.this);
	}

	@Override
	protected void onDestroy() {
		// The views are nulled so late progress callbacks skip through their null checks;
		// speedTextView is left in place.
		mainBar = null;
		secondaryBar = null;
		mainTitleView = null;
		primaryTitleView = null;
		secondaryTextView = null;
		super.onDestroy();
	}

	protected void finishDownload() {
		// Saves the language preference from getTripDao before returning RESULT_OK.
		AppPreferences.setLanguage(getApplicationContext(), getTripDao());
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// State 5 restarts the service with action 5 plus the stored counter. States 6, 8, 9, 16,
		// 18 and 19 cancel through onClickCancel, 15 shows a download error, and all other states
		// are ignored.
		switch (newState) {
		case 5: {
			Context applicationContext = getApplicationContext();
			AppConfig.getInstance(applicationContext);
			String appName = AppConfig.getAppName();
			boolean ncpEnabled = isNcpEnabled();
			int ncpSpeed = AppConfig.getStoredCounter(applicationContext);
			Intent intentDownload = new Intent(this, DownloadManadgerIntentService.class);
			intentDownload.putExtra("action", 5);
			intentDownload.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", appName);
			intentDownload.putExtra("BCD_DL_NCP", ncpEnabled);
			intentDownload.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", ncpSpeed);
			startService(intentDownload);
			break;
		}
		case 6:
		case 8:
		case 9:
			onClickCancel();
			break;
		case 15:
			Navigator.getInstance().showDownloadError((FragmentActivity) this);
			break;
		case 16:
		case 18:
		case 19:
			onClickCancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {

		try {
			if (!isFinishing() && mainBar != null && progress != null && primaryTitleView != null && secondaryTextView != null) {
				// Shifting right by 8 divides by 256 so byte counts fit in the bar's int range.
				// Example: a total of 1,000,000 becomes 3906.
				mainBar.setMax((int) (progress.mOverallTotal >> 8));
				mainBar.setProgress((int) (progress.mOverallProgress >> 8));
				// The percent comes from the full long values, so 250,000 of 1,000,000 gives 25. A
				// zero total throws here, and the catch swallows it.
				final long progressDl = (progress.mOverallProgress * 100 / progress.mOverallTotal);
				primaryTitleView.setText(Long.toString(progressDl) + "%");

				if (progressDl == 0) {
					mainBar.setVisibility(ProgressBar.GONE);
					primaryTitleView.setVisibility(View.GONE);
				} else {
					mainBar.setVisibility(ProgressBar.VISIBLE);
					primaryTitleView.setVisibility(View.VISIBLE);
				}

				secondaryBar.setVisibility(ProgressBar.INVISIBLE);
				secondaryTextView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}
}
