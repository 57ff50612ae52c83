/*
 * Shows the trip and guide list and keeps its rows in step with background downloads. onCreate
 * sets up the views, then a background task checks for main trips, fills the header title, date
 * range and logo, and either sends the user to load a voyage or starts loader 0, whose cursor from
 * getMainDao().getNextTripId() is swapped into the VoyageAdapter. While the activity is resumed,
 * download broadcasts are debounced onto messageHandler, and handleBroadcast redraws only the
 * visible rows. The busy and blocked flags gate that work: busy covers loader queries and
 * scrolling, and blocked covers background guide work. Pull-to-refresh, dialog answers and
 * activity results start further tasks that navigate elsewhere when they finish.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.model.Agency;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that lists the user's trips and guides from a cursor loader (id 0) and overlays per-row
 * download progress from "com.velbevik.dl" local broadcasts. It also acts as the scroll listener so
 * progress updates are skipped while the list is moving.
 */
public class GuideVoyageActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener {

    /**
     * Recycler list of trips; handleBroadcast walks its visible children, and onDestroy nulls it.
     */
    StickyListHeadersRecyclerGridView listView;

    /**
     * Pull-to-refresh container; its spinner is stopped when the loader delivers data and when a
     * refresh task ends.
     */
    SwipeRefreshLayout swipeRefresh;

    /**
     * Opens the load-voyage screen; handleBroadcast disables it while downloads are active and one
     * is pending, unless the broadcast mode counts as stopped.
     */
    View uploadButton;

    private View placeholderView;

    /**
     * Fed by loader 0; null after onDestroy, which is why onLoadFinished checks it.
     */
    private VoyageAdapter adapter;

    /**
     * Last window reported by onScroll, read by onScrollStateChanged.
     */
    private int firstVisibleItem;

    private int visibleItemCount;

    private int scrollState;

    /**
     * Medium date format switched to GMT in onCreate; used for the trip date range in the header.
     */
    DateFormat dateFormat;

    /**
     * Same medium format with the year field and the separators around it removed from the
     * pattern.
     */
    DateFormat yearlessFormat;

    DateFormat timeFormat;

    private TextView yourTripView;

    private TextView titleView;

    boolean hiRes;

    /**
     * Set true before the logo lookup and cleared only when a logo is shown from an existing local
     * file with no URL, because the branch condition then leaves the file as the only source.
     */
    boolean logoMissing;

    /**
     * True when the main guide's wiki conf path exists on disk; set by the startup background
     * task.
     */
    boolean hasTripDocuments;

    /**
     * Debounces download broadcasts: each one replaces whatever is pending on messageHandler with
     * a new message carrying its intent, due 200 ms later, so a burst of broadcasts produces one
     * update holding the latest intent.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Message m = messageHandler.obtainMessage();
            m.obj = intent;
            // Clears every pending message and callback on the handler, not only earlier download
            // messages, before m is queued.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.sendMessageDelayed(m, 200l);
        }
    };

    /**
     * Only local broadcasts with this action reach downloadReceiver, which is registered in
     * onResume and unregistered in onPause.
     */
    private IntentFilter downloadFilter = new IntentFilter("com.velbevik.dl");

    /**
     * When true, handleBroadcast hides each row's open-guide and download-limit views instead of
     * deriving visibility from the favorite flag.
     */
    private boolean hideActions = false;

    /**
     * Starts true so broadcasts are ignored until the first cursor arrives; loadCursor and
     * scrolling set it, and onLoadFinished and an idle scroll clear it.
     */
    boolean busy = true;

    /**
     * Stops handleBroadcast while background work that changes guide data runs; those tasks and
     * onResume clear it, and onDestroy sets it for good.
     */
    boolean blocked = false;

    // cursor column indexes
    private int columnIndex0 = 0;
    /**
     * These positions must match the column order of the cursor from getMainDao().getNextTripId();
     * fileNameColumn is also read by the missing-file scan.
     */
    int cityNameIndex = 1;
    int departureDateIndex = 2;
    int arrivalDateIndex = 3;
    int idColumn = 4;
    int fileNameColumn = 5;
    int cityIdIndex = 6;
    int arrivalCityIndex = 7;
    int departureCityIndex = 8;
    int transportIndex = 9;
    int voyageTitleIndex = 10;
    private int columnIndex11 = 11;
    int photoUrlIndex = 12;
    int headerTitleIndex = 13;
    int timeKnownIndex = 14;
    int flightCheckUrlIndex = 15;
    private int columnIndex16 = 16;
    int flightCheckTimeIndex = 17;

    /**
     * Counts automatic refresh retries; it is reset only after the retries run out.
     */
    int retryCount = 0;

    /**
     * Holds this activity and receives the debounced download messages.
     */
    final DownloadMessageHandler messageHandler = new DownloadMessageHandler(this);

    /**
     * Built lazily by getFacebookLogin and closed in onDestroy if it was built.
     */
    private FacebookLoginTask facebookLogin;

    /**
     * Swaps in the cursor only while the activity is alive and its views exist; after onDestroy
     * both are null and the cursor is not used. Clearing busy lets handleBroadcast update rows
     * again.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        if (!isFinishing() && adapter != null && swipeRefresh != null)
        {
            adapter.swapCursor(cursor);
            adapter.notifyDataSetChanged();
            busy = false;
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Returns the same FacebookLoginTask on each call, building it from the application context
     * and main DAO on first use; refreshVoyage calls this from its worker thread.
     */
    public final FacebookLoginTask getFacebookLogin()
    {
        if (facebookLogin == null)
            facebookLogin = new FacebookLoginTask(getApplicationContext(), getMainDao());
        return facebookLogin;
    }

    /**
     * Marks busy while the list moves so handleBroadcast skips rows, then redraws the list when
     * scrolling stops or the window runs past the child count.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        busy = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        this.scrollState = scrollState;

        // Because && binds tighter than ||, this reads: idle, or (list present and first plus
        // visible count exceeds the child count); e.g. first 5 and visible 4 give 9, which exceeds
        // 8 children.
        boolean endOfListReached = this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || listView != null && firstVisibleItem + visibleItemCount > listView.getChildCount();

        if (endOfListReached && listView != null) {
            listView.invalidate();
        }
    }

    /**
     * Only records the window for onScrollStateChanged; totalCount is ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        firstVisibleItem = firstVisible;
        visibleItemCount = visibleCount;
    }

    /**
     * Returns at once if the activity is finishing or blocked. For each visible guide row it sets
     * the open button from the HAS_DEFAULT_FAVORITE_<hash>-<voyageId> secure flag and the waiting
     * spinner from the active download list. Only the row matching both stored secure ints
     * receives the intent for detailed progress.
     */
    public final void handleBroadcast(Intent intent) {
        if (!isFinishing() && !blocked) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            // Takes one more position when a further child exists; e.g. start 0 and end 6 with 8
            // children gives 7 < 8, so end becomes 7.
            if ((end + 1) < listView.getChildCount())
                end++;

            List<Integer> activeDownloads = DownloadManadgerCTIntentService.getActiveDownloads();
            int mode = intent.getIntExtra("mode", -1);
            // These four modes count as stopped; a broadcast without a mode yields -1 and counts
            // as not stopped.
            boolean stopped = mode == 131 || mode == 130 ||
                    mode == 121 || mode == 126;

            if (uploadButton != null) {
                // Enabled when stopped or when nothing is downloading; otherwise enabled only if
                // hasPendingDownload() is false.
                uploadButton.setEnabled(stopped ? true : (activeDownloads.size() > 0 ? !hasPendingDownload() : true));
            }

            // These two stored values pick the single row that gets full progress: its guide code
            // hash must equal the first and its voyage id the second.
            int curGuideId = settings.getSecureInt("DISPLAY_PICTURE_ON_LOW_CONNEXION");
            int curAttractionId = settings.getSecureInt("DISPLAY_PICTURE_ON_HIGH_CONNEXION");
            // i - start is the child index; the second bound keeps getChildAt within the children
            // even when end went past them.
            for (int i = start; i <= end && i - start < listView.getChildCount(); i++) {
                // Checked on every row because busy is also set from the loader's worker thread
                // and may change mid-loop.
                if (busy || blocked)
                    return;

                View view = listView.getChildAt(i - start);
                if (view != null) {
                    Object tag = view.getTag();
                    // Untagged rows and flight or header rows are skipped; any other tag is cast
                    // to VoyageHolder.
                    if (tag != null && (!(tag instanceof FlightHolder)) && !(tag instanceof VoyageHeaderViewHolder)) {
                        final VoyageHolder holder = (VoyageHolder) tag;
                        // The guide code's hash keys both the favorite flag and the download ids
                        // below.
                        int hashCode = holder.guideCode.hashCode();
                        if (hideActions) {
                            holder.openGuideButton.setVisibility(View.GONE);
                            holder.reachDownloadLimitView.setVisibility(View.GONE);
                        } else {
                            int visibility = settings.isSecureFlag("HAS_DEFAULT_FAVORITE_" + hashCode + "-" + holder.voyageId) ? View.VISIBLE : View.GONE;
                            holder.openGuideButton.setVisibility(visibility);
                        }

                        // Download ids are the guide hash plus 2, plus 400 or 300, plus the voyage
                        // id; e.g. hash 1000 and voyage 7 give 1409 or 1309.
                        boolean receiving = activeDownloads.contains(hashCode + 2 + 400 + holder.voyageId) ||
                                activeDownloads.contains(hashCode + 2 + 300 + holder.voyageId);

                        if (hashCode == curGuideId && receiving && holder.voyageId == curAttractionId) {
                            holder.waitingProgressView.setVisibility(View.VISIBLE);
                            holder.handleBroadcast(intent);

                        } else {
                            // Other rows drop secondary progress and show only the waiting
                            // spinner, and only while their download is active and the mode is not
                            // a stop mode.
                            holder.hideSecondaryProgress();

                            if (!activeDownloads.isEmpty() && receiving && !stopped) {
                                holder.waitingProgressView.setVisibility(View.VISIBLE);

                            } else {
                                holder.waitingProgressView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Supplies this activity's UI component as a plain ImageLoader.
     */
    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so broadcasts are handled only while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected final void handleBack() {
        finish();
    }

    /**
     * Acts on a dialog tag. For the proceed-now tag, after the network check, missing guides are
     * downloaded in the background with blocked set, and loader 0 is restarted afterwards. Tag
     * 2110 starts a data download using the app name, translation flag and stored counter, and any
     * exception is ignored.
     */
    @Override
    public final void onPhotoSelected(int tag, String result) {
        super.onPhotoSelected(tag, result);
        if (tag == R.string.Do_you_want_to_proceed_now__) {
            if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(Object[] params) {
                        return clearGuideCache();
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        super.onPostExecute((Boolean) result);
                        if (!isFinishing()) {
                            // Paired with sendHandlerMessage(95) in onPreExecute.
                            sendDelayedMessage(95);
                            blocked = false;
                            // Re-queries so the rows reflect the guides just downloaded.
                            getSupportLoaderManager().restartLoader(0, null, GuideVoyageActivity.this);
                        }
                    }

                    @Override
                    protected final void onPreExecute() {
                        super.onPreExecute();
                        // Set before the worker runs so broadcasts are ignored while missing
                        // guides are fetched.
                        blocked = true;
                        sendHandlerMessage(95);
                    }

                    // Downloads missing guides on the worker thread; it returns false, which only
                    // passes through the cast in onPostExecute.
                    private Boolean clearGuideCache() {
                        VoyageImporter.downloadMissingGuides(GuideVoyageActivity.this);
                        return false;
                    }
                }.execute();
            }

        } if (tag == 2110) {
            try {
                // Result discarded; the call comes before the static AppConfig reads below.
                AppConfig.getInstance(getApplicationContext());
                DataInstaller.startDownload(this, AppConfig.getAppName(), AppConfig.isCategoryPoiTranslated(this), AppConfig.getStoredCounter(getApplicationContext()));
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Acts on a negative dialog answer. For the proceed-now tag it stores the current time under
     * LAST_TIM_POPUP in AppPreferences; onCreate reads a key of that name from settings to skip
     * the missing-data prompt for under a day. Tag 2110 opens the subway screen with "2110__" plus
     * the app name.
     */
    @Override
    public final void onPhotoDeleted(int tag, String result) {
        super.onPhotoDeleted(tag, result);
        if (tag == R.string.Do_you_want_to_proceed_now__) {
            AppPreferences.getInstance(getApplicationContext()).putLong("LAST_TIM_POPUP", System.currentTimeMillis());
        } if (tag == 2110) {
            Navigator.getInstance();
            AppConfig.getInstance(getApplicationContext());
            Navigator.startSubway(GuideVoyageActivity.this, tag + "__" + AppConfig.getAppName());
        }

    }


    /**
     * Builds the formats, applies the stored locale and wires the buttons, refresh and list, then
     * starts the background task that chooses between the list and the voyage loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_voyage_activity);

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        SimpleDateFormat short7 = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Strips the year run with its adjacent non-letters or quoted text; e.g. "MMM d, y"
        // becomes "MMM d" and "d MMM y" becomes "d MMM".
        short7.applyPattern(short7.toPattern().replaceAll("([^\\p{Alpha}\']|(\'[\\p{Alpha}]+\'))*y+([^\\p{Alpha}\']|(\'[\\p{Alpha}]+\'))*", ""));
        yearlessFormat = short7;
        // Only dateFormat is switched to GMT; yearlessFormat and timeFormat keep the default time
        // zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        hiRes = settings.isHiRes();

        Resources resources = getResources();
        Configuration conf = resources.getConfiguration();
        final Context appContext = getApplicationContext();
        // Replaces the resource locale with the stored one, so strings looked up afterwards use
        // that language.
        conf.locale = AppPreferences.getLocale(appContext);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());

        findViewById(R.id.addFreeGuideLL).setVisibility(View.GONE);
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Navigator.getInstance().startTravelSettings(GuideVoyageActivity.this);
            }
        });

        final ImageView logoView = (ImageView) findViewById(R.id.hearderLogoIV);
        // The logo takes half the stored screen width.
        logoView.getLayoutParams().width = AppPreferences.getInstance(getApplicationContext()).screenWidth / 2;

        final TextView yourTripText = (TextView) findViewById(R.id.yourTripVoyageTV);
        final TextView titleText = (TextView) findViewById(R.id.titleDestinationTV);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                int guideId = getMainDao().getMainGuideName();
                refreshVoyage(guideId);
            }
        });
        // The pull distance is 128 dp converted to pixels.
        swipeRefresh.setDistanceToTriggerSync(StringUtils.dpToPx(128, getResources().getDisplayMetrics()));

        listView = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);
        adapter = new VoyageAdapter(this);
        listView.setAdapter(adapter);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Each item gets this margin below, and only adapter position 0 also gets it above, so
        // gaps between rows are not doubled.
        final int decorationMargin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                rect.bottom = decorationMargin;
                rect.left = 0;
                rect.right = 0;
                if (parent.getChildAdapterPosition(view) == 0) {
                    rect.top = decorationMargin;
                }
            }
        });

        uploadButton = findViewById(R.id.uploadGuideBtn);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Short-circuits: if main trips exist the loader screen opens without a network
                // check; otherwise it opens only if checkNetworkOrPrompt passes.
                if (getMainDao().queryMainTrips() || checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides))
                    Navigator.getInstance().startLoadVoyage(GuideVoyageActivity.this);
            }
        });

        // doInBackground runs loadLogo, which publishes header values as (code, value) pairs, 92
        // for the title and 91 for the date range, and returns 200 or -500 for onPostExecute to
        // act on.
        new AsyncTask() {
            @Override
            protected final void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
                // Updates shorter than two values or with a null code are ignored, and any
                // exception while applying one is swallowed.
                if (values != null && values.length >= 2 && values[0] != null) {
                    try {
                        switch (Integer.valueOf(values[0].toString())) {
                            case 91:
                                if (yourTripText != null) {
                                    // A Date[] must hold the start at index 0 and the end at index
                                    // 1; both are shown in GMT and stored as epoch milliseconds.
                                    // Any other value removes those keys and blanks the text.
                                    if (values[1] != null && values[1] instanceof Date[]) {
                                        Date[] dates = (Date[]) values[1];
                                        yourTripText.setVisibility(View.VISIBLE);
                                        yourTripText.setText(dateFormat.format(dates[0]) + " - " + dateFormat.format(dates[1]));
                                        settings.putLong("LOCALYTICS_END_DATE", dates[1].getTime());
                                        settings.putLong("LOCALYTICS_START_DATE", dates[0].getTime());
                                    } else {
                                        settings.removeKeys(new String[]{"LOCALYTICS_END_DATE", "LOCALYTICS_START_DATE"});
                                        yourTripText.setText("");
                                    }
                                }
                                break;
                            case 92:
                                if (titleText != null) {
                                    // Cleared first, so a null or empty title leaves the view
                                    // blank.
                                    titleText.setText("");
                                    if (values[1] != null && values[1] instanceof String) {
                                        String title = values[1].toString();
                                        if (!StringUtils.isNullOrEmpty(title))
                                            titleText.setText(title);
                                    }
                                }
                                break;
                        }
                    } catch (Exception exception) {
                    }
                }
            }

            @Override
            protected final void onPostExecute(Object result) {
                Integer success = (Integer) result;
                super.onPostExecute(success);
                if (!isFinishing()) {
                    // -500 means no main trips or a failure in loadLogo; the user is sent to load
                    // a voyage, behind the same network check as the upload button.
                    if (success == -500) {
                        if (getMainDao().queryMainTrips() || checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides))
                            Navigator.getInstance().startLoadVoyage(GuideVoyageActivity.this);

                    } else {
                        getSupportLoaderManager().initLoader(0, null, GuideVoyageActivity.this);
                        // The missing-data prompt is considered only when no downloads are active.
                        if (DownloadManadgerCTIntentService.getActiveDownloads().isEmpty() && !isFinishing() && settings != null) {
                            long lastAlertTime = settings.getLong("LAST_TIM_POPUP");
                            // A stored time of 0 or less, or one that AppUtils.daysBetween puts at
                            // least a day before now, lets the scan run.
                            if (!(lastAlertTime > 0 && AppUtils.daysBetween(lastAlertTime, System.currentTimeMillis()) < 1)) {
                                new AsyncTask() {
                                    @Override
                                    protected final Object doInBackground(Object[] params) {
                                        return hasMissingGuideFile();
                                    }

                                    @Override
                                    protected final void onPostExecute(Object result) {
                                        Boolean hasMissingFile = (Boolean) result;
                                        super.onPostExecute(hasMissingFile);
                                        if (!isFinishing()) {
                                            blocked = false;
                                            if (hasMissingFile && !isFinishing()) {
                                                // The dialog tag is the proceed-now string id, which
                                                // onPhotoSelected and onPhotoDeleted match on.
                                                Navigator.getInstance().showConfirmDialog(GuideVoyageActivity.this, getString(R.string.Download), getString(R.string.Later),
                                                        getString(R.string.We_need_to_download_guide_s_data) + "\n" + getString(R.string.Do_you_want_to_proceed_now__), R.string.Do_you_want_to_proceed_now__);

                                            }
                                        }
                                    }

                                    @Override
                                    protected final void onPreExecute() {
                                        super.onPreExecute();
                                        // blocked stays set while the cursor is scanned and is
                                        // cleared in onPostExecute unless the activity is
                                        // finishing.
                                        blocked = true;
                                    }

                                    // Returns true at the first row whose file name is neither
                                    // empty nor "-1" and whose file check is not complete. Any
                                    // exception counts as no missing file, and an opened cursor is
                                    // closed in finally.
                                    private Boolean hasMissingGuideFile() {
                                        Cursor cursor = null;
                                        try {
                                            cursor = getMainDao().getNextTripId();
                                            while (cursor != null && cursor.moveToNext() && !isFinishing()) {
                                                String filename = cursor.getString(fileNameColumn);
                                                if (!(StringUtils.isNullOrEmpty(filename) || "-1".equalsIgnoreCase(filename))) {
                                                    Context context = getApplicationContext();
                                                    cursor.getInt(idColumn);
                                                    if (!DataInstaller.prepareFileChecking(context, filename, false).isComplete())
                                                        return true;
                                                }
                                            }

                                            return false;

                                        } catch (Exception exception) {
                                            return false;
                                        } finally {
                                            if (cursor != null)
                                                cursor.close();
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            }

            // Runs on the worker thread. It returns -500 when there are no main trips or anything
            // throws, otherwise 200 after publishing the header values and choosing a logo. The
            // agency logo is used when its local file exists or its URL is set; otherwise the
            // generic file is used, with its URL taken from the profile's apiKey, or apiSecret
            // when hiRes.
            private Integer loadLogo() {
                try {
                    VoyageDao mainDao = getMainDao();
                    if (!mainDao.queryMainTrips())
                        return -500;

                    publishProgress(92, mainDao.getAdvertisingItemByLanguage());
                    publishProgress(91, mainDao.getAdvertisingItemAny());
                    hasTripDocuments = new File(StoragePaths.getInstance(getApplicationContext()).getWikiConfPath(mainDao.getMainGuideName())).exists();

                    logoMissing = true;
                    Agency agency = mainDao.categoryTranslationJoin();
                    // e.g. agency id 12 gives the name picture_app_logo_img_12_@2x with hiRes and
                    // picture_app_logo_img_12_ without.
                    if (agency != null && (new File(StoragePaths.getInstance(appContext).getSharedGraphicsDir() + "/picture_app_logo_img_" + agency.id + "_" + (hiRes ?
                            "@2x" : "")).exists() || !StringUtils.isNullOrEmpty(hiRes ? agency.logoUrlHiRes : agency.logoUrl))) {
                        getUiComponent().displayWithForce("picture_app_logo_img_" + agency.id + "_" + (hiRes ? "@2x" : "") + ".png", hiRes ? agency.logoUrlHiRes : agency.logoUrl,
                                logoView, getApplicationContext(), true, StoragePaths.getInstance(appContext).getSharedGraphicsDir());
                        if (StringUtils.isNullOrEmpty(hiRes ? agency.logoUrlHiRes : agency.logoUrl))
                            logoMissing = false;

                    } else {
                        EncryptedPrefs prefs = AppPreferences.getInstance(getApplicationContext()).getProfile(getApplicationContext());
                        if (new File(StoragePaths.getInstance(appContext).getSharedGraphicsDir() + "/picture_app_logo_img" + (hiRes ? "@2x" : "")).exists() ||
                                !StringUtils.isNullOrEmpty(hiRes ? prefs.apiSecret : prefs.apiKey)) {
                            getUiComponent().displayWithForce("picture_app_logo_img" + (hiRes ? "@2x" : "") + ".png", hiRes ? prefs.apiSecret : prefs.apiKey,
                                    logoView, getApplicationContext(), true, StoragePaths.getInstance(appContext).getSharedGraphicsDir());
                            if (StringUtils.isNullOrEmpty(hiRes ? prefs.apiSecret : prefs.apiKey))
                                logoMissing = false;
                        }
                    }

                    return 200;

                } catch (Exception exception) {
                    return -500;
                }
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                return loadLogo();
            }
        }.execute();
    }

    /**
     * Re-imports the given guide's voyage on a worker thread. Results -500, -501 and -502 are
     * failures: with no network a toast is shown; otherwise the refresh runs up to two more times,
     * then shows an error. Any other result, if the activity is still alive, starts flight
     * checking and reopens the voyage screen.
     */
    public final void refreshVoyage(final int guideId) {
        new AsyncTask() {
            @Override
            protected final void onPreExecute() {
            }

            @Override
            protected final void onPostExecute(Object result) {
                Integer success = (Integer) result;
                if (!isFinishing()) {
                    try {
                        if (success == -500 || success == -501 || success == -502) {
                            if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                                MtripUtils.showShortToast(GuideVoyageActivity.this, R.string.No_network_is_detected);
                                return;

                            } else if (retryCount < 2) {
                                retryCount++;
                                refreshVoyage(guideId);
                                return;

                            } else {
                                retryCount = 0;
                                // -501 and -502 show the general error, and -500 the
                                // authentication-server error.
                                if (success == -501 || success == -502)
                                    showErrorMessage(R.string.An_error_has_occured__please_try_later);
                                else
                                    showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);

                                return;
                            }
                        }
                    } catch (Exception exception) {
                    } finally {
                        // finally also runs on the early returns above, so the spinner is stopped
                        // in every failure case too.
                        swipeRefresh.setRefreshing(false);
                    }

                    FlightCheckingIntentService.startChecking(GuideVoyageActivity.this);
                    Navigator.getInstance().startVoyage(GuideVoyageActivity.this, true);
                }
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                return loadVoyage();
            }

            private Integer loadVoyage() {
                // Nothing is imported when the activity is finishing.
                if (isFinishing())
                    return -1;
                else {
                    try {
                        return VoyageImporter.refreshVoyage(guideId, GuideVoyageActivity.this, getFacebookLogin());
                    } catch (Exception exception) {
                        return -501;
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so broadcast handling resumes once the receiver is registered again.
        blocked = false;
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, downloadFilter);

    }

    /**
     * Destroys loader 0, sets blocked so handleBroadcast does nothing, and drops view, format and
     * receiver references; onLoadFinished checks these nulls and other callbacks check
     * isFinishing() before touching views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        blocked = true;

        if (listView != null) {
            listView = null;
        } swipeRefresh = null;
        adapter = null;
        uploadButton = null;
        downloadFilter = null;
        downloadReceiver = null;
        placeholderView = null;
        dateFormat = null;
        yourTripView = null;
        titleView = null;
        yearlessFormat = null;
        timeFormat = null;

        if (facebookLogin != null) {
            facebookLogin.close();
        }
    }

    /**
     * Opens a guide. On a worker thread it saves the destination trip for groupCounter into a
     * TripDao for categoryName, removes that guide's favorite flag and the stored scroll state,
     * and reports whether there is advertising and whether the current trip is available.
     * onPostExecute opens ads first, else the trip screen, else the guide screen.
     */
    void loadGuide(final String categoryName, final int groupCounter) {
        new AsyncTask<Void, Void, Boolean[]>() {
            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                blocked = true;
                sendHandlerMessage(95);
            }

            @Override
            protected final void onPostExecute(Boolean[] result) {
                super.onPostExecute(result);

                if (!isFinishing()) {
                    blocked = false;
                    if (result[0]) { // there's advertising!
                        Navigator.getInstance().startAds(GuideVoyageActivity.this);

                    } else if (result[1]) {
                        Navigator.getInstance().startTripActivity(GuideVoyageActivity.this, true);

                    } else {
                        Navigator.getInstance().startGuide(GuideVoyageActivity.this);
                    }
                    sendDelayedMessage(95);
                }

            }

            @Override
            protected final Boolean[] doInBackground(Void[] params) {
                TripDao tripDao = null;
                try {
                    tripDao = new TripDao(getApplicationContext(), categoryName);
                    TripSettings tripSettings = TripSettings.getInstance(tripDao);
                    tripSettings.configure(tripDao);
                    tripSettings.setTrip(null);
                    tripDao.saveTrip(mainDatabase.getDestinationTrip(groupCounter), false);

                    // Same key format as the favorite flag read in handleBroadcast, so that row's
                    // open button is hidden on the next update.
                    settings.removeSecure("HAS_DEFAULT_FAVORITE_" + categoryName.hashCode() + "-" + groupCounter);
                    settings.remove("KY_KEY_SCROLL_STATE");

                    return new Boolean[]{
                            getTripDao().hasAdvertising(),
                            tripDao.getCurrentTrip().isAvailableIn(tripDao)
                    };

                } catch (Exception exception) {
                    // On any failure both answers are false, which leads to the guide screen.
                    return new Boolean[]{false, false};
                } finally {
                    // The local DAO is released on every path, after the result array is built.
                    if (tripDao != null)
                        tripDao.release();
                }
            }
        }.execute();
    }

    /**
     * Request 1034 with RESULT_OK and facebook-session 48 clears user data in the background, then
     * opens the splash screen. A cancelled request 35 restarts this activity, and a cancelled 37
     * opens the configured guide through loadGuide. super is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            default:
                if (requestCode == 1034 && resultCode == RESULT_OK) {
                    if (data != null) {
                        int returnMode = data.getIntExtra("facebook-session", -1);

                        switch (returnMode) {
                            case 48:
                                new AsyncTask() {
                                    @Override
                                    protected final Object doInBackground(Object[] params) {
                                        return clearData();
                                    }

                                    @Override
                                    protected final void onPostExecute(Object result) {
                                        if (!isFinishing()) {
                                            sendDelayedMessage(93);
                                            Navigator.getInstance().startSplashScreen(GuideVoyageActivity.this);
                                        }
                                    }

                                    @Override
                                    protected final void onPreExecute() {
                                        sendHandlerMessage(93);
                                    }

                                    private Boolean clearData() {
                                        try {
                                            // An exception yields false, but onPostExecute ignores
                                            // the result and opens the splash screen either way.
                                            return AppPreferences.getInstance(getApplicationContext()).clearUserData(getApplicationContext(), getMainDao(), null, getJournalDao());
                                        } catch (Exception exception) {
                                            return false;
                                        }
                                    }
                                }.execute();
                                break;
                        }

                    }
                } else if (resultCode == RESULT_CANCELED) {
                        switch (requestCode) {
                            case 35:
                                restartActivity();
                                break;

                            case 37:
                                AppConfig.getInstance(getApplicationContext());
                                loadGuide(AppConfig.getAppName(), AppConfig.getStoredCounter(getApplicationContext()));
                                break;
                        }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Every id gets the same loader; it sets busy on the worker thread before querying, and
     * onLoadFinished clears it.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoaderBase(this) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                busy = true;
                return getMainDao().getNextTripId();
            }
        };
    }

    /**
     * Drops the adapter's cursor when the loader resets, unless the activity is finishing.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (!isFinishing())
            adapter.swapCursor(null);
    }


}
