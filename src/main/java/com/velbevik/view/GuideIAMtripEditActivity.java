/*
 * Lists the guides stored on the device and deletes a guide's local data when option 955 is chosen
 * for it. Loader 0 fetches the descriptors from GuideStore off the main thread. deleteGuide
 * removes the guide's databases, media folders and route directory in an AsyncTask, resets its
 * per-guide settings, then restarts loader 0 so the list reflects the deletion.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the downloaded guides so that their data can be deleted.
 */
public class GuideIAMtripEditActivity extends AbstractMtripActivity implements LoaderCallbacks, AbsListView.OnScrollListener {
	public String thumbnailSuffix;

	@Override
	protected final ImageLoader createUiComponent() {
		return new ImageLoader(getResources().getColor(R.color.white));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader yields the guide list, or null when fetching threw.
		ArrayList<MapDescriptor> guides = (ArrayList<MapDescriptor>) data;
        if (isFinishing())
            return;
        if (guides != null && !guides.isEmpty()) {
            // Clearing first makes the list drop its old adapter before the new one is set.
            listView.setAdapter(null);
            listView.setAdapter(new EditListAdapter(this, guides));
        } else if (guides != null) {
            listView.setAdapter(null);
        }
        // A failed load leaves the old adapter in place; an empty or failed load shows a "None" toast.
        if (guides == null || guides.isEmpty()) {
            MtripUtils.showShortToast(this, R.string.None);
            Navigator.getInstance();
        }
	}

	@Override
	protected final void handleBack() {
		Navigator.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_in_app_edit_activity_mtrip);
		boolean HiRes = settings.isHiRes();
		AppPreferences.setResetGmap(getApplicationContext(), true);
		// Same rule as the main list: only hi-res adds "@2x" before the extension.
		thumbnailSuffix = "_thb" + (HiRes ? "@2x." : ".") + "gnp";
		listView = (ListView) findViewById(R.id.itemsLV);
        listView.setOnScrollListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long ids) {
                if (isFinishing())
                    return;
            }
        });
		// No args are passed; this loader ignores its bundle.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onPhotoSelected(int optionId, String guideId) {
		super.onPhotoSelected(optionId, guideId);
		if (optionId == 955) {
            deleteGuide(guideId);
		}

	}


	final void deleteGuide(final String guideId) {
		// A null or empty id is ignored and nothing is shown.
		if (guideId != null && guideId.length() > 0) {
			new AsyncTask() {

				private Boolean deleteGuideData() {
					try {
						Context ctx = getApplicationContext();
                        // Removes the flag that the main guide list reads to show a row's open
                        // button; the key uses the id's hashCode.
                        settings.removeSecure("HAS_DEFAULT_FAVORITE_" + guideId.hashCode() + "--1");
                        String dir = StoragePaths.getInstance(ctx).getDatabaseDir();
                        // The database directory is created if absent, then the guide's POI
                        // database file under it is deleted.
                        new File((new StringBuilder()).append(dir).append("/").toString()).mkdirs();
                        String poiDbPath = (new StringBuilder()).append(dir).append("/").append(StoragePaths.getPoiDbName(guideId, ctx)).toString();
                        (new File(poiDbPath)).delete();

                        dir = StoragePaths.getInstance(getApplicationContext()).getDataDir(guideId);
                        // The wiki, pictures and pictures_pre folders under the guide's data
                        // directory are removed recursively.
                        AppUtils.deleteRecursive(new File((new StringBuilder()).append(dir).append("/wiki").toString()));
                        AppUtils.deleteRecursive(new File((new StringBuilder()).append(dir).append("/pictures").toString()));
                        AppUtils.deleteRecursive(new File((new StringBuilder()).append(dir).append("/pictures_pre").toString()));
                        (new File(StoragePaths.getInstance(getApplicationContext()).getDatabaseV3Path(guideId))).delete();

                        AppUtils.deleteRecursive(new File(StoragePaths.getInstance(getApplicationContext()).getRouteDir(guideId)));

                        // The per-guide keys are rewritten: the wiki flag becomes false, the
                        // picture-sync flag true, the last-update date is removed and the pop-up
                        // time is set to -1.
                        settings.putSecureBoolean("KY_DO_NOT_CHECK_WIKI_n" + guideId, false);
                        settings.putSecureBoolean("KY_FORCE_SYNC_PIC" + guideId, true);
                        settings.remove("KY_LAST_UPDATE_DATE_" + guideId);
                        settings.putLong("KY_LAST_POP_UP_DISPLAY_" + guideId, -1L);
                    }catch (Exception e){}

                                    // The result is true even after an exception, which skips
                                    // whatever deletions remain.
                                    return Boolean.valueOf(true);
				}

				protected final Object doInBackground(Object[] params) {
					return deleteGuideData();
				}

				protected final void onPostExecute(Object result) {
					Boolean deleted = (Boolean)result;
					super.onPostExecute(deleted);
					if (!isFinishing()) {
                        hideLoading(95);
                        MtripUtils.showShortToast(GuideIAMtripEditActivity.this, R.string.Done);
                        // Reloading loader 0 refreshes the list after the deletion.
                        getSupportLoaderManager().restartLoader(0, null, GuideIAMtripEditActivity.this);
					}
				}

				protected final void onPreExecute() {
					super.onPreExecute();
					showLoading(95);
				}

			}.execute();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);
		thumbnailSuffix = null;
		if (listView != null) {
			listView.setAdapter(null);
            listView = null;
		}
	}

	@Override
	public Loader<ArrayList<MapDescriptor>> onCreateLoader(int loaderId, Bundle bundle) {
		return new AsyncTaskLoader<ArrayList<MapDescriptor>>(this) {
			@Override
			public ArrayList<MapDescriptor> loadInBackground() {
				try {
					// An exception returns null, which shows the "None" toast.
					return GuideStore.getInstance(getApplicationContext(), getString(R.string.app_name)).getAvailableGuides(getApplicationContext(), getMainDao().getGuideSlug());
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				// Forces a fresh load on every start instead of handing back a cached result.
				forceLoad();
			}
		};
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (isFinishing())
			return;

        listView.setAdapter(null);
	}
    
    private int firstVisibleItem;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem1, int visibleItemCount1, int totalItemCount) {
        firstVisibleItem = firstVisibleItem1;
        visibleItemCount = visibleItemCount1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.scrollState = scrollState;
        boolean needRefresh = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        // Compares against the adapter's item count, e.g. first 20 + visible 6 = 26 > 25 items
        // triggers a refresh.
        needRefresh |= (listView != null && firstVisibleItem + visibleItemCount > listView.getCount());

        if (needRefresh && listView != null) {
            listView.invalidate();
        }
    }


    private int visibleItemCount;
    ListView listView;
    private int scrollState;
}
