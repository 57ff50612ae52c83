/*
 * Displays one voyage card in the voyage list, with a header photo, title, travel dates and
 * download status, and starts the guide behind it when tapped. bind fills the card from a cursor
 * row in one of two layouts chosen by the type argument, and stores the guide code, voyage id and
 * city id that onClick later reads. handleBroadcast updates the waiting spinner and the download
 * progress panel from download broadcasts. onClick either opens a booking web page for the guide
 * code "-1" or checks the guide's installed files off the UI thread, then downloads them, opens
 * the guide, or both.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.FileChecking;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.Cancellable;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.quito.guide.R;

import java.util.List;

/**
 * View Holder used to display a voyage in {@link GuideVoyageActivity}.
 */
final class VoyageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The activity.
     */
    final GuideVoyageActivity activity;
    public final TextView titleView;
    public final TextView dateView;
    public final ImageViewWithCallBack photoView;

    /**
     * Copied from the cursor by bind and read later by onClick and its background tasks, so they
     * reflect the row last bound to this holder.
     */
    public String guideCode;
    public int voyageId;
    public int cityId;

    /**
     * Spinner shown while a tapped guide's file check runs, or while a bound guide is among active
     * downloads without the progress panel.
     */
    View waitingProgressView;

    /**
     * "Open" button to start the guide (<code>this.guideCode</code>).
     */
    View openGuideButton;

    View reachDownloadLimitView;

    /**
     * "Secondary" progress layout: The progress layout displays downloading information.
     */
    private View secondaryProgressLayout;

    /** Downloading progress bar displayed in {@link #secondaryProgressLayout}. */
    private ProgressBar progressBar;

    /**
     * Display the download progress in percent.
     */
    private TextView infoDownloadView;

    /**
     * Display the current download speed.
     */
    private TextView speedView;

    /**
     * Constructor.
     * @param activity the activity.
     * @param row the row view.
     */
    public VoyageHolder(final GuideVoyageActivity activity, final View row) {
        super(row);

        this.activity = activity;

        row.setOnClickListener(this);
        row.setTag(this);

        this.titleView = (TextView) row.findViewById(R.id.titleNameTV);
        this.dateView = (TextView) row.findViewById(R.id.dateTV);
        this.photoView = (ImageViewWithCallBack) row.findViewById(R.id.photoIV);

        AppPreferences appPrefs = AppPreferences.getInstance(row.getContext());
        // One third of the stored screen height, for example 640 pixels on a 1920-pixel screen,
        // applied both to the photo height and to the container's minimum height.
        int minimumHeight = appPrefs.screenHeight / 3;
        ViewGroup.LayoutParams params = this.photoView.getLayoutParams();
        params.height = minimumHeight;

        this.photoView.setListener(new Cancellable() {

            @Override
            public void cancel() {
            }

            /**
             * Shows the default destination background instead of the photo.
             */
            @Override
            public boolean isDone() {
                photoView.setImageBitmap(null);
                photoView.setVisibility(View.VISIBLE);
                photoView.setBackgroundResource(R.drawable.default_destination_bkg);
                return false;
            }
        });

        final View infoRL = row.findViewById(R.id.photoLL);
        infoRL.setMinimumHeight(minimumHeight);

        this.waitingProgressView = row.findViewById(R.id.waitingTaskPB);

        // "Open" button.
        this.openGuideButton = row.findViewById(R.id.openGuideBtn);

        this.reachDownloadLimitView = row.findViewById(R.id.reachDownloadLimitTV);
        // Both download views start hidden; bind and handleBroadcast decide when the progress
        // panel appears.
        this.reachDownloadLimitView.setVisibility(View.GONE);

        this.secondaryProgressLayout = row.findViewById(R.id.secondaryProgressRL_ref);
        this.secondaryProgressLayout.setVisibility(View.GONE);
        // Tapping the progress panel offers to abort the download.
        this.secondaryProgressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.showAbortDownloadDialog(activity);
            }
        });

        this.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
        this.infoDownloadView = (TextView) row.findViewById(R.id.infoDlTV);
        this.speedView = (TextView) row.findViewById(R.id.speedTV);
    }

    /**
     * Apply data structured by the <code>row</code> cursor.
     * @param row
     * @param type
     */
    public void bind(Cursor row, int type) {

        // The guide code is read before the type check because both branches and onClick use it.
        this.guideCode = row.getString(this.activity.fileNameColumn);

        final int voyId = row.getInt(this.activity.idColumn);
        Context appContext = this.activity.getApplicationContext();

        // Type 2 rows name their header image after the voyage id and take its URL from the photo
        // column; other rows name it after the guide code and resolve the URL through GuideStore.
        if (type == 2) {

            // Put the photo in the cache
            if (!StringUtils.isEmpty(this.guideCode)) {
                String photoUrl = row.getString(this.activity.photoUrlIndex);
                String fileName = "" + voyId + "_header_img" + ((this.activity.hiRes)?"@2x":"")+ ".gnp";
                this.activity.getUiComponent().displayWithForce(fileName,
                        photoUrl, this.photoView,
                        this.activity.getApplicationContext(),
                        false, 
                        StoragePaths.getInstance(appContext).getGraphicsDir(this.guideCode));

            } else {
                this.photoView.setImageBitmap(null);
            }


            String title = row.getString(this.activity.headerTitleIndex);
            if (!StringUtils.isEmpty(title)) {
                this.titleView.setText(title);

            } else {
                this.titleView.setText("");
            }

            // bind hides the open button, the limit text and the spinner for type 2 rows.
            this.openGuideButton.setVisibility(View.GONE);
            this.reachDownloadLimitView.setVisibility(View.GONE);
            this.waitingProgressView.setVisibility(View.GONE);

        } else {

            // Put the photo in the cache
            if (this.guideCode != null) {
                // The image URL is resolved from the .jpg name, but the image is stored and
                // displayed under the matching .gnp name in the guide's graphics directory.
                String graphicName = this.guideCode+"_header_img" + ((this.activity.hiRes)?"@2x":"") + ".jpg";
                String graphicUrl = GuideStore.resolveImageUrl(graphicName, "graphics", appContext);

                graphicName = "" + this.guideCode+"_header_img" + ((this.activity.hiRes)?"@2x":"") + ".gnp";
                this.activity.getUiComponent().displayWithForce(graphicName, graphicUrl, this.photoView, 
                        this.activity.getApplicationContext(),
                        false, 
                        StoragePaths.getInstance(appContext).getGraphicsDir(this.guideCode));

            } else {
                this.photoView.setImageBitmap(null);
            }


            // An empty voyage title falls back to the city name column.
            if (StringUtils.isEmpty(row.getString(activity.voyageTitleIndex))) {
                this.titleView.setText(row.getString(activity.cityNameIndex));

            } else {
                this.titleView.setText(row.getString(activity.voyageTitleIndex));
            }

            // A null guideCode gives 0, the same value as a null hash code.
            final int destId = (this.guideCode != null) ? this.guideCode.hashCode() : 0;

            // All three status views are hidden first, so each bind starts from a clean state
            // before download status is applied.
            this.openGuideButton.setVisibility(View.GONE);

            this.reachDownloadLimitView.setVisibility(View.GONE);

            this.waitingProgressView.setVisibility(View.GONE);

            // Download notification ids of this guide.
            int notificationId = destId + 2 + 400 + voyId;
            // A guide's download can be registered under either of two ids built from the guide
            // code's hash and the voyage id; with a hash of 1000 and voyage id 7 the ids checked
            // are 1409 and then 1309.
            List<Integer> dowmloadingItems = DownloadManadgerCTIntentService.getActiveDownloads();
            boolean downloading = dowmloadingItems.contains(notificationId);
            if (!downloading) {
                notificationId = destId + 2 + 300 + voyId;
                downloading = dowmloadingItems.contains(notificationId);
            }

            

            // The progress panel stays visible only when the stored ints under
            // DISPLAY_PICTURE_ON_LOW_CONNEXION and DISPLAY_PICTURE_ON_HIGH_CONNEXION equal this
            // guide's hash and voyage id and the guide is among active downloads; any other row
            // hides it.
            if (destId == this.activity.settings.getInt("DISPLAY_PICTURE_ON_LOW_CONNEXION") &&
					downloading && activity.settings.getInt("DISPLAY_PICTURE_ON_HIGH_CONNEXION") == voyId) {
                if (this.secondaryProgressLayout != null) {
                    this.secondaryProgressLayout.setVisibility(View.VISIBLE);
                }

            } else {
                this.hideSecondaryProgress();

                // A guide that is downloading but is not the one tied to the progress panel shows
                // the spinner instead.
                if (!dowmloadingItems.isEmpty() && downloading) {
                    this.waitingProgressView.setVisibility(View.VISIBLE);
                }
            }

            // The open button is shown only when the boolean setting
            // HAS_DEFAULT_FAVORITE_<hash>-<voyage id> is true, for example
            // HAS_DEFAULT_FAVORITE_1000-7; onClick removes this key when the guide's files need a
            // fresh download.
            String key = "HAS_DEFAULT_FAVORITE_" + destId + "-" + voyId;
            int visibility = (this.activity.settings.getBoolean(key)) ? View.VISIBLE : View.GONE;
            this.openGuideButton.setVisibility(visibility);
        }

        // These ids are stored after the branches so both row types keep them for onClick.
        this.voyageId = voyId;
        this.cityId = row.getInt(this.activity.cityIdIndex);

        // Both dates are shifted with AppUtils.shiftTimeZone before the checks; the range is shown
        // as "departure - arrival" only when both shifted values are positive, otherwise the date
        // view is blanked.
        long departure = AppUtils.shiftTimeZone(row.getLong(this.activity.departureDateIndex), true);
        long arrival = AppUtils.shiftTimeZone(row.getLong(this.activity.arrivalDateIndex), true);

        if (departure > 0L && arrival > 0L) {
            StringBuilder dateInfo = new StringBuilder();
            dateInfo.append(this.activity.dateFormat.format(departure)).append(" - ").append(this.activity.dateFormat.format(arrival));
            this.dateView.setText(dateInfo.toString());

        } else {
            this.dateView.setText("");
        }
    }

    /**
     * Filter broadcast action.
     * @param intent intent containing information about guide downloading, or null.
     */
    public void handleBroadcast(final Intent intent) {

        try {
            // A null intent resets the card: spinner and progress panel are hidden and the list is
            // asked to redraw, which postInvalidate allows from any thread.
            if (intent == null) {
                if (this.waitingProgressView != null) {
                    this.waitingProgressView.setVisibility(View.GONE);
                }

                this.hideSecondaryProgress();
                this.activity.listView.postInvalidate();

            } else  {
                // Called when downloading information are posted.

                int mode = intent.getIntExtra("mode", -1);

                // The mode extra picks the update; a missing mode reads as -1 and, like any value
                // not listed, changes nothing.
                switch (mode) {
                // Modes 121, 130 and 131 hide both the spinner and the progress panel; 122 does
                // the same and also redraws the list.
                case 121:
                    if (this.waitingProgressView != null) {
                        this.waitingProgressView.setVisibility(View.GONE);
                    }

                    this.hideSecondaryProgress();

                    break;

                case 122:
                    if (this.waitingProgressView != null) {
                        this.waitingProgressView.setVisibility(View.GONE);
                    }

                    this.hideSecondaryProgress();
                    this.activity.listView.postInvalidate();

                    break;

                case 130:
                    if (this.waitingProgressView != null) {
                        this.waitingProgressView.setVisibility(View.GONE);
                    }

                    this.hideSecondaryProgress();

                    break;

                case 131:
                    if (this.waitingProgressView != null) {
                        this.waitingProgressView.setVisibility(View.GONE);
                    }

                    this.hideSecondaryProgress();

                    break;

                // Progress array: index 0 is the maximum, index 1 the secondary progress, and an
                // optional index 2 the speed; for {200, 50, 120} the bar's secondary progress
                // shows 50 of 200, the text reads "<title>: 25%" and the speed "120 kb/s".
                case 123:
                    int[] progressInfo = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");

                    try {
                        // Updates are skipped while the activity is finishing or when any needed
                        // view or the progress array is missing.
                        if (!this.activity.isFinishing()
                                && this.secondaryProgressLayout != null && this.progressBar != null
                                && this.speedView != null && progressInfo != null) {

                            this.secondaryProgressLayout.setVisibility(View.VISIBLE);

                            this.progressBar.setMax(progressInfo[0]);
                            this.progressBar.setSecondaryProgress(progressInfo[1]);

                            // The percentage is truncated by the int cast below, so 49.9 shows as
                            // 49.
                            double percent = ((double) progressInfo[1] /  (double) progressInfo[0]) * 100;
                            String nameGuide =  intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
                            int progressPercent = (int) percent; 

                            if (progressInfo.length > 2 && this.speedView != null) {
                                this.speedView.setText( progressInfo[2]  + " kb/s");

                            } else if (this.speedView != null){
                                this.speedView.setText("");
                            }

                            this.infoDownloadView.setText(nameGuide+": " + progressPercent + "%");
                        }

                    } catch (Exception e) {
                    }

                    break;

                // Mode 124 sets the bar's main progress from the same array layout but leaves the
                // text views unchanged.
                case 124:
                    progressInfo = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");

                    if (!this.activity.isFinishing()
                            && this.secondaryProgressLayout != null && this.progressBar != null
                            && this.speedView != null && progressInfo != null) {

                        this.secondaryProgressLayout.setVisibility(View.VISIBLE);

                        this.progressBar.setMax(progressInfo[0]);
                        this.progressBar.setProgress(progressInfo[1]);
                    }

                    break;

                // Mode 125 only hides the spinner and leaves the progress panel as it is.
                case 125:
                    if (this.waitingProgressView != null) {
                        this.waitingProgressView.setVisibility(View.GONE);
                    }

                    break;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Hides the progress panel when that view was found in the layout.
     */
    public void hideSecondaryProgress() {
        if (this.secondaryProgressLayout != null) {
            this.secondaryProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        final Context appContext = this.activity.getApplicationContext();

        // For the guide code "-1" the tap opens the voyage's booking page in a web view instead of
        // loading guide files.
        if ("-1".equalsIgnoreCase(this.guideCode)) {
            new AsyncTask<Void,Void,String>() {

                // The DAO lookup runs on a background thread; UI message 95 is sent before the
                // task starts and sent delayed after it ends.
                @Override
                protected String doInBackground(Void[] params) {
                    String bookUrl = VoyageHolder.this.activity.getMainDao().getPeriodPosition(voyageId);
                    return bookUrl;
                }

                @Override
                protected void onPostExecute(String result) {
                    // If the activity is finishing, the result is dropped and the delayed message
                    // 95 is not sent.
                    if (VoyageHolder.this.activity.isFinishing()) {
                        return;
                    }

                    VoyageHolder.this.activity.sendDelayedMessage(95);

                    super.onPostExecute(result);

                    if (!StringUtils.isEmpty(result)) {
                        Navigator nav = Navigator.getInstance();

                        String graphicsUrl = "file://" + StoragePaths.getInstance(
                                VoyageHolder.this.activity.getApplicationContext()).getGraphicsDirOfCurrent(
                                        VoyageHolder.this.activity.getApplicationContext());

                        nav.startWebView(VoyageHolder.this.activity, result, "", graphicsUrl, false);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    VoyageHolder.this.activity.sendHandlerMessage(95);
                }

            }.execute();

        } else {
            /**
             * Check if the guide contents are installed an up to date.
             */
            AppConfig.setAppName(this.guideCode, appContext);

            AppConfig.setCategoryPoiTranslated(false, appContext);

            AppPreferences appPrefs = AppPreferences.getInstance(appContext);
            // The guide code and ids are stored before the background check starts; the voyage id
            // goes to the secure preference PREF_C_A3 and to dest_voy_id, and the city id to
            // voy_id.
            appPrefs.putSecureInt("PREF_C_A3", this.voyageId);

            this.activity.settings.putInt("dest_voy_id", this.voyageId);
            this.activity.settings.putInt("voy_id", this.cityId);

            // The file check runs off the UI thread with the spinner shown from onPreExecute;
            // onPostExecute then chooses between downloading, opening, or both.
            new AsyncTask<Void, Void, FileChecking>() {

                @Override
                protected FileChecking doInBackground(Void[] params) {
                    return this.loadChecking();
                }

                @Override
                protected void onPostExecute(FileChecking loadedChecking) {
                    super.onPostExecute(loadedChecking);

                    try {
                        String key;
                        if (!VoyageHolder.this.activity.isFinishing()) {
                            // A failed check (null) or an incomplete install that reports problems
                            // clears the open-button flag and restarts the download without
                            // opening the guide.
                            if (loadedChecking == null || (!loadedChecking.isComplete() && loadedChecking.hasProblems())) {

                                key = "HAS_DEFAULT_FAVORITE_" + VoyageHolder.this.guideCode.hashCode() + "-" + voyageId;
                                VoyageHolder.this.activity.settings.remove(key);
                                DataInstaller.startDownload(VoyageHolder.this.activity, VoyageHolder.this.guideCode, false, voyageId);
                            } else  {
                                // An incomplete install without problems still downloads, but the
                                // guide may also open below.
                                if (!loadedChecking.isComplete()) {
                                    DataInstaller.startDownload(VoyageHolder.this.activity, VoyageHolder.this.guideCode, false, voyageId);
                                }
                               
                                // HAS_DOWNLOADING_MSG<guide code> acts as a one-shot block: when
                                // present it is removed and the guide is not opened this time;
                                // when absent the guide opens.
                                key = "HAS_DOWNLOADING_MSG" + VoyageHolder.this.guideCode ;
                                if (!VoyageHolder.this.activity.settings.hasKey(key)) {
                                    VoyageHolder.this.activity.loadGuide(VoyageHolder.this.guideCode, voyageId);
    
                                } else {
                                    VoyageHolder.this.activity.settings.remove(key);
                                }
                            }
                        }
                    } catch (Exception e) {}
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    VoyageHolder.this.waitingProgressView.setVisibility(View.VISIBLE);
                }

                // Any exception from prepareFileChecking yields null, which onPostExecute treats
                // as a failed check and answers with a download.
                private FileChecking loadChecking() {
                    FileChecking loadedChecking = null;

                    try {
                        loadedChecking = DataInstaller.prepareFileChecking(appContext, VoyageHolder.this.guideCode, false);

                    } catch (Exception e) {
                    }

                    return loadedChecking;
                }

            }.execute();
        }
    }
}
