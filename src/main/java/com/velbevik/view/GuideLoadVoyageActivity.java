/*
 * Lists the user's voyages from the local database in a sticky-header recycler view, and refreshes
 * or loads them from the remote API. onCreate wires the swipe gesture and the refresh button to
 * refreshVoyages and starts cursor loader 0. It also decides, off the main thread, whether a stale
 * or empty trip store needs an automatic refresh. refreshVoyages fetches and imports the voyage
 * list, then either navigates away or restarts loader 0 so the adapter sees the new rows.
 * loadVoyage, reached from handleBack when a main guide id exists, clears and re-downloads one
 * voyage before opening it; both network paths share one lazily built API client that onDestroy
 * closes.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.VoyageImporter;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GuideLoadVoyageActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks {

    private VoyageListAdapter adapter;
    /**
     * Counts automatic retries of refreshVoyages after a -500 or -501 result; once it reaches 2
     * the next failure shows an error and resets it to 0.
     */
    int networkRetries = 0;
    /**
     * Counts retries of loadVoyage after -500, -501 or -502 with the same limit of 2, so a failing
     * voyage gets three attempts in all before the counter is reset to 0.
     */
    int loadRetries = 0;
    private StickyListHeadersRecyclerGridView listView;
    SwipeRefreshLayout swipeRefresh;
    DateFormat dateFormat;
    private SimpleDateFormat isoDateFormat;
    /**
     * Built on first use by getVoyageApiClient and shared by the refresh and load flows; onDestroy
     * closes it and drops the reference.
     */
    private FacebookLoginTask voyageApiClient;

    @Override
    protected final void handleBack() {
        // A positive main guide id opens that voyage; a zero or negative id, or any exception
        // while reading it, falls back to the login screen with request code 44.
        try {
            int voyageId = getMainDao().getMainGuideName();
            if (voyageId > 0) {
                loadVoyage(voyageId);
            } else {
                Navigator.getInstance().startMtripLogin((Context) GuideLoadVoyageActivity.this, 44);
            }
        } catch (Exception e) {
            Navigator.getInstance().startMtripLogin((Context) GuideLoadVoyageActivity.this, 44);
        }
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_load_voyage_activity);
        settings.remove("LAST_TIM_POPUP");
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        // The pattern has no zone field, so the GMT time zone set next decides how its timestamps
        // are read and written.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        final Context context = getApplicationContext();
        getMainDao();
        // The stored locale is written into the resource configuration so later resource lookups
        // in this activity use it.
        conf.locale = AppPreferences.getLocale(context);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.mainColor, R.color.mainColor_pressed);
        // The pull distance that triggers a refresh is 128 dp, converted to pixels for the current
        // display metrics.
        int trigger = StringUtils.dpToPx(128, getResources().getDisplayMetrics());
        swipeRefresh.setDistanceToTriggerSync(trigger);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                refreshVoyages();
            }
        });
        listView = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);
        listView.setAreHeadersSticky(true);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets the margin below it and only the first row also gets it above;
                // with a 16 px margin the list starts 16 px down and rows are 16 px apart.
                outRect.bottom = margin;
                outRect.left = 0;
                outRect.right = 0;
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = margin;
                }
            }
        });

        adapter = new VoyageListAdapter(this);
        listView.setAdapter(adapter);
        // Loader 0 feeds the voyage cursor to the adapter through onCreateLoader and
        // onLoadFinished; refreshVoyages restarts this same id after an import.
        getSupportLoaderManager().initLoader(0, null, this);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A refresh is wanted when onVisitUpdated reports a forced or stale fetch, or when
                // the trip store has not been loaded yet.
                return (GuideLoadVoyageActivity.this.onVisitUpdated() || !GuideLoadVoyageActivity.this.mainDatabase.isTripsLoaded());
            }

            @Override
            protected void onPostExecute(final Boolean update) {
                super.onPostExecute(update);
                // The activity may have finished while the check ran, in which case no refresh is
                // started.
                if (!GuideLoadVoyageActivity.this.isFinishing() && update) {
                    refreshVoyages();
                }
            }
        }.execute();

        final View refreshBtn = findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refreshVoyages();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is torn down and the adapter and swipe layout are nulled; callbacks that
        // arrive later check isFinishing or these fields for null and then do nothing.
        getSupportLoaderManager().destroyLoader(0);
        adapter = null;
        listView = null;
        dateFormat = null;
        swipeRefresh = null;
        if (voyageApiClient != null) {
            voyageApiClient.close();
        }
        voyageApiClient = null;
    }

    public final FacebookLoginTask getVoyageApiClient() {
        // Builds the client from the application context and the main DAO; it is called from the
        // background threads of both refreshVoyages and loadVoyage.
        if (voyageApiClient == null) {
            voyageApiClient = new FacebookLoginTask(getApplicationContext(), getMainDao());
        }
        return voyageApiClient;
    }

    /**
     * Clears cached data for the voyage when online, then downloads it if nothing remains, and finally starts
     * the voyage screen.
     */
    final void loadVoyage(final int voyageId) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showLoading(95);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Data is cleared only when online, so offline a cached voyage survives,
                    // hasVoyageData is true, and the user goes straight to the voyage screen.
                    if (StringUtils.isNetworkAvailable(getApplicationContext())) {
                        GuideLoadVoyageActivity.this.mainDatabase.clearVoyageData(voyageId);
                    }
                    return !GuideLoadVoyageActivity.this.mainDatabase.hasVoyageData(voyageId);
                } catch (Exception e) {
                    // An exception counts as data being present, so the voyage screen opens
                    // without a download.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean update) {
                if (!GuideLoadVoyageActivity.this.isFinishing()) {
                    hideLoading(95);
                    if (update) {
                        if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                            // Nothing is cached and there is no network, so the user only gets a
                            // toast and stays on this screen.
                            MtripUtils.showShortToast(GuideLoadVoyageActivity.this, R.string.No_network_is_detected);
                        } else {
                            new AsyncTask<Void, Void, Integer>() {
                                @Override
                                protected void onPreExecute() {
                                    showLoading(95);
                                }

                                @Override
                                protected Integer doInBackground(Void... params) {
                                    if (GuideLoadVoyageActivity.this.isFinishing()) {
                                        return -1;
                                    }
                                    try {
                                        final Context context = getApplicationContext();
                                        JSONObject result = getVoyageApiClient().fetchVoyage(context, voyageId);
                                        // Only the first entry of the voyages array is imported; a
                                        // null response or a missing array throws here, and the
                                        // catch turns that into -501.
                                        int error = VoyageImporter.importVoyageDetails(GuideLoadVoyageActivity.this.mainDatabase, result.optJSONArray("voyages").optJSONObject(0), voyageId);
                                        // An import code of -10 continues the flow: trips are
                                        // reloaded, missing guides downloaded and the voyage
                                        // confirmed. Any other import code is handed to
                                        // onPostExecute unchanged.
                                        if (error == -10) {
                                            AppPreferences.loadTrips(context, GuideLoadVoyageActivity.this.mainDatabase.getUsername(), GuideLoadVoyageActivity.this.mainDatabase.getPassword());
                                            VoyageImporter.downloadMissingGuides(GuideLoadVoyageActivity.this);
                                            // Losing the network during the guide download yields
                                            // -500 and a refused confirmation yields -502;
                                            // otherwise the method ends with -10.
                                            if (!StringUtils.isNetworkAvailable(context)) {
                                                return -500;
                                            }
                                            if (!getVoyageApiClient().confirmVoyage(context, voyageId)) {
                                                return -502;
                                            }
                                        } else {
                                            return error;
                                        }
                                    } catch (Exception e) {
                                        return -501;
                                    }
                                    return -10;
                                }

                                @Override
                                protected void onPostExecute(final Integer error) {
                                    if (!GuideLoadVoyageActivity.this.isFinishing()) {
                                        try {
                                            // Only these three codes count as failures; every
                                            // other code, including ones passed through from the
                                            // import, reaches startVoyage below.
                                            if ((error.intValue() == -500) || (error.intValue() == -501) || (error.intValue() == -502)) {
                                                if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                                                    MtripUtils.showShortToast(GuideLoadVoyageActivity.this, R.string.No_network_is_detected);
                                                } else if (loadRetries < 2) {
                                                    // Retry up to twice before reporting the failure
                                                    loadRetries++;
                                                    loadVoyage(voyageId);
                                                } else {
                                                    loadRetries = 0;
                                                    // -501 and -502 share the generic error message,
                                                    // while -500 gets the authentication-server message.
                                                    if ((error.intValue() == -501) || (error.intValue() == -502)) {
                                                        showErrorMessage(R.string.An_error_has_occured__please_try_later);
                                                    } else {
                                                        showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                                                    }
                                                }
                                                return;
                                            }
                                        } catch (Exception e) {
                                            // Ignore
                                        } finally {
                                            // The finally block hides the spinner on every path,
                                            // including the early return above.
                                            hideLoading(95);
                                        }

                                        Navigator.getInstance().startVoyage((Context) GuideLoadVoyageActivity.this, true);
                                    }
                                }
                            }.execute();
                        }
                    } else {
                        Navigator.getInstance().startVoyage((Context) GuideLoadVoyageActivity.this, true);
                    }
                }
            }
        }.execute();
    }

    public final boolean onVisitUpdated() {
        // Defaults to true, so a FORCE_DL extra, a missing LAST_VOYAGE_FETCH (read as -1) or any
        // stored value below 2 always asks for a refresh.
        boolean update = true;
        if (!getIntent().getBooleanExtra("FORCE_DL", false)) {
            final long lastFetch = settings.getLong("LAST_VOYAGE_FETCH", -1L);
            if (lastFetch >= 2) {
                final double daysPassed = AppUtils.daysBetween(lastFetch, System.currentTimeMillis());
                // Example: a fetch 4 days ago gives 4 > 3 and a refresh; one 2.5 days ago gives
                // false.
                update = daysPassed > 3;
            }
        }
        return update;
    }

    public final void refreshVoyages() {
        // Offline, the method stops after the toast and starts no background work.
        if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
            MtripUtils.showShortToast(GuideLoadVoyageActivity.this, R.string.No_network_is_detected);
        } else {
            // Trips are reloaded with the stored username and password before the background fetch
            // starts.
            AppPreferences.loadTrips(getApplicationContext(), getMainDao().getUsername(), getMainDao().getPassword());
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    showLoading(95);
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    if (GuideLoadVoyageActivity.this.isFinishing()) { return -1; }
                    try {
                        FacebookLoginTask voyageApi = getVoyageApiClient();
                        JSONObject json = voyageApi.fetchVoyages(getApplicationContext());
                        // A null response is handled like a connection failure (-500); any
                        // Exception or other Throwable becomes -501.
                        if (json == null) {
                            return -500;
                        }
                        // Otherwise the importer's own result code decides the navigation in
                        // onPostExecute.
                        return VoyageImporter.importVoyages(json, voyageApi, GuideLoadVoyageActivity.this);
                    } catch (Exception e) {
                        return -501;
                    } catch (Throwable t) {
                        return -501;
                    }
                }

                @Override
                protected void onPostExecute(final Integer error) {
                    // A null swipeRefresh means onDestroy already ran, so the late result is
                    // dropped.
                    if (!GuideLoadVoyageActivity.this.isFinishing() && (swipeRefresh != null)) {
                        hideLoading(95);
                        swipeRefresh.setRefreshing(false);
                        if ((error.intValue() == -500) || (error.intValue() == -501)) {
                            // Retry up to twice before reporting the failure
                            if (networkRetries < 2) {
                                networkRetries++;
                                refreshVoyages();
                            } else {
                                networkRetries = 0;
                                if (error.intValue() == -501) {
                                    showErrorMessage(R.string.An_error_has_occured__please_try_later);
                                } else {
                                    showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                                }
                            }
                            return;
                        } else if (error == -100) {
                            Navigator.getInstance().startVoyageSelection((Context) GuideLoadVoyageActivity.this);
                        } else if (error == -10) {
                            Navigator.getInstance().startVoyage((Context) GuideLoadVoyageActivity.this, true);
                            return;
                        }

                        // Restarting loader 0 makes onCreateLoader build a fresh cursor over the
                        // updated table, which reaches the adapter through onLoadFinished.
                        getSupportLoaderManager().restartLoader(0, null, GuideLoadVoyageActivity.this);
                        super.onPostExecute(error);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return new CursorLoaderBase(this) {
            @Override
            public final Cursor loadCursor() {
                // Each start or restart of loader 0 runs this query anew against the main DAO.
                return GuideLoadVoyageActivity.this.getMainDao().getVoyagesCursor();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        // The delivered object is the freshly loaded cursor; it is swapped in only while the
        // activity is live and the adapter still exists.
        Cursor oldCursor = (Cursor) object;
        if (!isFinishing() && (adapter != null)) {
            adapter.swapCursor(oldCursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (!isFinishing() && (adapter != null)) {
            // Swapping in null detaches the adapter from the cursor the loader is releasing.
            adapter.swapCursor(null);
        }
    }
}
