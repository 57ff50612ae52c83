/*
 * Lets the user manage downloaded voyages: loader 0 builds a list of MapDescriptor items that
 * EditItemsAdapter shows in a ListView. A null or empty list shows a short toast and closes the
 * screen. When onPhotoSelected reports action 955, the named voyage's files and settings are
 * removed on a background thread, and loader 0 is restarted to rebuild the list. The scroll
 * callbacks record the visible range and redraw the list.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbevik.data.StoragePaths;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import java.io.File;
import java.util.ArrayList;

public class GuideVoyageEditActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<ArrayList<MapDescriptor>>, AbsListView.OnScrollListener {

    ListView itemsList;
    private int scrollState, firstVisibleItem, visibleItemCount;

    @Override
    public void onLoadFinished(Loader<ArrayList<MapDescriptor>> cursorLoader, ArrayList<MapDescriptor> cursor) {
        if (!isFinishing()) {
            // A non-empty result replaces the adapter, first clearing the old one. A null or empty
            // result shows the "None" toast and finishes, and this also applies to a reload after
            // a removal.
            if ((cursor != null) && !cursor.isEmpty()) {
                itemsList.setAdapter(null);
                itemsList.setAdapter(new EditItemsAdapter(this, cursor));
            }

            if (cursor == null || cursor.isEmpty()) {

                runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        MtripUtils.showShortToast(GuideVoyageEditActivity.this, R.string.None);
                    }
                });
                finish();
            }
        }
    }
    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    public final void onPhotoSelected(int action, String val) {
        super.onPhotoSelected(action, val);

        // Only action 955 triggers a removal, and val carries the voyage name.
        if (action == 955) {
            removeVoyage(val);
        }
    }
    final void removeVoyage(final String voyageName) {
        // A null or empty name starts no task.
        if (voyageName != null && voyageName.length() > 0) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected final Boolean doInBackground(Void... param) {
                    return deleteVoyageData();
                }

                @Override
                protected final void onPostExecute(Boolean isOK) {
                    super.onPostExecute(isOK);
                    if (!isFinishing()) {
                        // This hides the loading state shown with the same code 95 in
                        // onPreExecute, and then the list is rebuilt by restarting the loader.
                        hideLoading(95);
                        MtripUtils.showShortToast(GuideVoyageEditActivity.this, R.string.Done);
                        getSupportLoaderManager().restartLoader(0, null, GuideVoyageEditActivity.this);
                    }
                }

                @Override
                protected final void onPreExecute() {
                    super.onPreExecute();
                    showLoading(95);
                }

                // The steps run in order: the favorite flag, the POI database file, the wiki and
                // picture folders, the v3 database and the routes, then the settings flags.
                // deleteVoyageData returns true even when a step throws, and onPostExecute does
                // not read that value; it shows Done whenever the activity is still active.
                private Boolean deleteVoyageData() {
                    try {

                        // The favorite key embeds the name's hashCode; for the name "abc", whose
                        // hashCode is 96354, the key is "HAS_DEFAULT_FAVORITE_96354--1".
                        Context context = getApplicationContext();
                        // remove the default favorite flag of the guide
                        settings.removeSecure("HAS_DEFAULT_FAVORITE_"
                                + voyageName.hashCode()
                                + "--1");
                        StringBuilder sb = new StringBuilder(50);

                        // delete the guide database
                        sb.append(StoragePaths.getInstance(context).getDatabaseDir()).append("/");
                        // The database directory is created if needed, and then the builder is
                        // extended with the POI database name to delete that one file.
                        new File(sb.toString()).mkdirs();
                        sb.append(StoragePaths.getPoiDbName(voyageName, context));
                        new File(sb.toString()).delete();

                        // delete downloaded data
                        final String dataDir = StoragePaths.getInstance(context).getDataDir(voyageName);
                        // The builder is reset before each folder path, so each of wiki, pictures
                        // and pictures_pre is built from dataDir alone.
                        sb.setLength(0);
                        sb.append(dataDir).append("/wiki");
                        AppUtils.deleteRecursive(new File(sb.toString()));
                        sb.setLength(0);
                        sb.append(dataDir).append("/pictures");
                        AppUtils.deleteRecursive(new File(sb.toString()));
                        sb.setLength(0);
                        sb.append(dataDir).append("/pictures_pre");
                        AppUtils.deleteRecursive(new File(sb.toString()));

                        // delete db v3
                        File filez = new File(StoragePaths.getInstance(context).getDatabaseV3Path(voyageName));
                        filez.delete();

                        // delete routes
                        File file = new File(StoragePaths.getInstance(context).getRouteDir(voyageName));
                        AppUtils.deleteRecursive(file);

                        // After the files are gone, the voyage's per-name settings are rewritten:
                        // the wiki check flag becomes false, forced picture sync becomes true, the
                        // last update date is removed and the pop-up time becomes -1.
                        settings.putSecureBoolean("KY_DO_NOT_CHECK_WIKI_n" + voyageName, false);
                        settings.putSecureBoolean("KY_FORCE_SYNC_PIC"
                                + voyageName, true);
                        settings.remove("KY_LAST_UPDATE_DATE_" + voyageName);

                        settings.putLong("KY_LAST_POP_UP_DISPLAY_" + voyageName, -1L);

                    } catch (Exception e) {
                        return true;
                    }

                    return true;
                }
            }.execute();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_voyage_edit_activity);

        //adjusting locales..
        final Resources res = getResources();
        final Configuration conf = res.getConfiguration();
        // This makes resources resolve strings in the preferred locale rather than the device
        // default.
        conf.locale = AppPreferences.getLocale(getApplicationContext());
        res.updateConfiguration(conf, res.getDisplayMetrics());

        itemsList = (ListView) findViewById(R.id.itemsLV);
        itemsList.setOnScrollListener(this);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);

        if (itemsList != null) {
            itemsList = null;
        }
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader();
    }

    @Override
    public Loader<ArrayList<MapDescriptor>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<ArrayList<MapDescriptor>>(this) {

            @Override
            public final ArrayList<MapDescriptor> loadInBackground() {
                return loadVoyages();
            }

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                // Calling forceLoad on every start means each start runs loadVoyages again instead
                // of relying on a kept result.
                forceLoad();
            }

            private ArrayList<MapDescriptor> loadVoyages() {
                ArrayList<MapDescriptor> guideNames = null;

                try {

                    // If this call throws, the list stays null, which onLoadFinished treats like
                    // an empty result.
                    guideNames = getMainDao().isPatternAddressError();

                } catch (Exception e) {

                }

                return guideNames;
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<MapDescriptor>> loader) {
        if (!isFinishing()) {
            itemsList.setAdapter(null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // The list is redrawn when scrolling becomes idle or when the last recorded range passes
        // the item count. For example, a first item of 8 with 5 visible and 12 items gives 13 >
        // 12.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || (null != itemsList && (firstVisibleItem + visibleItemCount > itemsList.getCount()))) {
            if (null != itemsList) {
                itemsList.invalidate();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // These values are only stored here and are read by onScrollStateChanged.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }
}
