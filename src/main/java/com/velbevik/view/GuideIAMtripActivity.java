/*
 * Shows the app's guides in a sticky-header recycler list and, on the user's choice, checks,
 * downloads or imports guide data before opening a guide. Loader 0 fetches MapDescriptor lists
 * from GuideStore on a background thread, and onLoadFinished installs a PoiListAdapter with one
 * floating header decoration, scrolling back to a saved position when one is pending. checkFiles
 * chains AsyncTasks: inspect the files, optionally start a download, configure TripSettings from
 * the trip database, then navigate. Download broadcasts, received only between onResume and
 * onPause, are merged into one delayed message on handler5. The scrolling flag, written by the
 * loader and the scroll callbacks, makes updateItemViews skip rows while the list is loading or
 * moving.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.FileChecking;
import com.velbevik.model.MapDescriptor;
import com.velbevik.model.Stop;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.TripSettings;
import com.velbevik.view.adapter.base.FloatingHeaderDecoration;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the guides of the app and opens, updates or restores them.
 */
public class GuideIAMtripActivity extends AbstractMtripActivity implements LoaderCallbacks, OptionChosenListener,
		ActionCallback, AbsListView.OnScrollListener {
	/**
	 * Set in onCreate from the hi-res setting and cleared in onDestroy.
	 */
	public String thumbnailSuffix;
	/**
	 * The header decoration now attached to itemsGrid, kept so a reload can remove it before
	 * adding a new one; without that, decorations would pile up across reloads.
	 */
	FloatingHeaderDecoration adapter;

	@Override
	protected final ImageLoader createUiComponent() {
		return new ImageLoader(getResources().getColor(R.color.white));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// onCreateLoader's loader yields either an ArrayList<MapDescriptor> or null when loading
		// threw.
		ArrayList<MapDescriptor> data1 = (ArrayList<MapDescriptor>) data;
		// A result can arrive after finish(); the views are left untouched then.
		if (isFinishing())
			return;

		if (data1 == null) {
			// On failure the list is cleared and the progress dialog 95 is dismissed.
			itemsGrid.setAdapter(null);
			scrolling = false;
			hideLoading(95);
		} else {
            PoiListAdapter adapterList = new PoiListAdapter(this, data1);
            itemsGrid.setAdapter(adapterList);
			if (adapter != null) {
				// Removing the old decoration first keeps exactly one header decoration, bound to
				// the adapter just set.
				itemsGrid.removeItemDecoration(adapter);
                adapter = null;
			}
            adapter = new FloatingHeaderDecoration(adapterList, 0.0F);
            itemsGrid.addItemDecoration(adapter, 0);
			scrolling = false;
			// restorePosition starts at 0 before checkFiles ever sets it, so the first non-empty
			// load scrolls to the top once. A position past the new list's end is skipped and
			// stays pending, e.g. 12 against a 10-item list.
			if (restorePosition != -1 && restorePosition < data1.size()) {
                itemsGrid.scrollToPositionSafe(restorePosition);
                restorePosition = -1;
			}
			hideLoading(95);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
	}

	IntentFilter downloadFilter = new IntentFilter("com.velbevik.dl");

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Message m = handler5.obtainMessage();
			m.obj = intent;
			// Clearing pending messages before posting merges a burst into one message carrying
			// the newest intent. Example: three broadcasts 50 ms apart deliver only the third, 200
			// ms after it arrives.
			handler5.removeCallbacksAndMessages(null);
			handler5.sendMessageDelayed(m, 200);
		}
	};

	@Override
	protected final void handleBack() {
		// In favorites mode, back leaves that mode and reloads the full list instead of closing
		// the screen.
		if (favoritesMode) {
            favoritesMode = false;
            restartLoader(false);
		} else
			finish();
	}

	@Override
	public final void onPhotoSelected(int optionId, String guideSlug) {
		super.onPhotoSelected(optionId, guideSlug);
		if (optionId == 1)
            checkNetworkOrPrompt(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet);
		if (optionId == 2110)
			try {
                AppConfig.getInstance(getApplicationContext());
                DataInstaller.startDownload(this, AppConfig.getAppName(),
                        AppConfig.isCategoryPoiTranslated(this), AppConfig
                                .getStoredCounter(getApplicationContext()));
			} catch (Exception e) {
			}
	}

	@Override
	public final void onPhotoDeleted(int optionId, String guideSlug) {
		super.onPhotoDeleted(optionId, guideSlug);
		if (optionId == 1)
            restartActivity();

		if (optionId == 2110) {
			AppConfig.getInstance(getApplicationContext());
			// The key joins the option id and the app name with "__", e.g. "2110__" followed by
			// the name.
			Navigator.getInstance().startSubway(this, optionId + "__" + AppConfig.getAppName());
		}
	}

	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	private int firstVisibleItem, visibleItemCount, scrollState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_in_app_activity_mtrip);
        // Stays visible until onLoadFinished or onLoaderReset hides it.
        showLoading(95);
		boolean HiRess = settings.isHiRes();
		AppPreferences.setResetGmap(getApplicationContext(), true);
		thumbnailSuffix = "_thb" + (HiRess ? "@2x." : ".") + "gnp";

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		// The stored app locale replaces the resource locale before getString is used on this
		// screen, so its strings follow that locale.
		configuration.locale = AppPreferences.getLocale(getApplicationContext());
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        settings.remove("is_edit_mode");
		findViewById(R.id.aboutBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
                    // The description is read off the main thread, with the loading indicator
                    // shown in onPreExecute and hidden in onPostExecute.
                    new AsyncTask() {
						@Override
						protected Object doInBackground(Object[] params) {
							String string = null;
							try {
								// Any DAO failure leaves the string null, so no page opens.
								Stop stop = getMainDao().loadDescription();
								if (stop != null)
									string = stop.notes;

							} catch (Exception ignored) {
							}

							return string;
						}

						@Override
						protected void onPostExecute(Object o) {
							String string = (String) o;
							super.onPostExecute(string);
                            if (isFinishing())
								return;

                            // Hiding comes before the null check so the indicator clears whether
                            // or not a page opens. The page's base URL is the active data
                            // directory's "files" folder, so relative references in the notes
                            // resolve to local files.
                            hideLoading(95);
							if (string != null) {
                                // Only a non-null note opens the about page.
                                Navigator.getInstance().startAboutWebView(
                                        GuideIAMtripActivity.this, string, GuideIAMtripActivity.this.getString(R.string.About),
                                        "file://"
                                                + StoragePaths.getInstance(getApplicationContext())
                                                .getActiveDataDir(getApplicationContext())
                                        + "/files");
							}
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
                            GuideIAMtripActivity.this.showLoading(95);
						}
					}.execute();

				} catch (Exception ignored) {
				}
			}

		});
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Navigator.getInstance().startPanelList(GuideIAMtripActivity.this);
					}
				}
		);
		itemsGrid = ((StickyListHeadersRecyclerGridView) findViewById(R.id.itemsLV));
		itemsGrid.setAreHeadersSticky(true);
		// A linear layout manager shows one guide per row.
		itemsGrid.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		Bundle args = new Bundle();
		// The restore flag from the launching intent goes to the first load only; later reloads
		// pass their own value through restartLoader.
		args.putBoolean("restore_previous_p", getIntent().getBooleanExtra("restore_previous_p", false));
		// On recreation initLoader reuses the existing loader 0; otherwise onCreateLoader runs
		// with these args.
		getSupportLoaderManager().initLoader(0, args, this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, downloadFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying loader 0 first stops results from arriving after the views below are
		// released.
		getSupportLoaderManager().destroyLoader(0);
		thumbnailSuffix = null;
		if (itemsGrid != null) {
			itemsGrid.setAdapter(null);
			itemsGrid = null;
		}
		downloadFilter = null;
		downloadReceiver = null;
        handler5 = null;
        adapter = null;
	}

	/**
	 * Drops loader 0's current result and loads again, passing the flag on to GuideStore.getGuides
	 * as its first argument.
	 */
	private void restartLoader(boolean restorePrevious) {
		Bundle args = new Bundle();
		args.putBoolean("restore_previous_p", restorePrevious);
		getSupportLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public final void showError(String error) {
		// The dialog carries id 1, the option id that onPhotoSelected and onPhotoDeleted check.
		Navigator.getInstance().showConfirmDialog(this, getString(R.string.try_again), getString(R.string.Cancel), error,
				1);

	}

	@Override
	public final void onBillingMessage(String message) {
		super.onBillingMessage(message);
        // A billing message triggers a reload with the restore flag set.
        restartLoader(true);

	}

	@Override
	public Loader<ArrayList<MapDescriptor>> onCreateLoader(int i, final Bundle bundle) {
		// onStartLoading calls forceLoad, so every start of loader 0 loads fresh data rather than
		// handing back a cached result.
		return new AsyncTaskLoader<ArrayList<MapDescriptor>>(this) {
			@Override
			public ArrayList<MapDescriptor> loadInBackground() {
				try {
					Context ctx = getApplicationContext();
					// Marks the list as busy so updateItemViews skips rows; onLoadFinished clears
					// it on both success and failure.
					scrolling = true;
					boolean restart = false;
					// A missing bundle or a missing key means no restore.
					if (bundle != null && bundle.getBoolean("restore_previous_p", false)) {
						restart = true;
					}
					return GuideStore.getInstance(ctx, getString(R.string.app_name)).getGuides(restart, getMainDao().getGuideSlug());
				} catch (Exception e) {
				}
				// Reached only after an exception; onLoadFinished then clears the list.
				return null;
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}
		};
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (isFinishing())
			return;

        itemsGrid.setAdapter(null);
        hideLoading(95);
	}

    private boolean scrolling = true;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // True while the list is moving, false only in the idle state.
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        this.scrollState = scrollState;
        boolean needRefresh = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        // Also refreshes when the visible range runs past the attached children, e.g. first 8 +
        // visible 5 = 13 > 12 children.
        needRefresh |= (itemsGrid != null && firstVisibleItem + visibleItemCount > itemsGrid.getChildCount());

        if (needRefresh && itemsGrid != null) {
            itemsGrid.invalidate();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem1, int visibleItemCount1, int totalItemCount1) {
        firstVisibleItem = firstVisibleItem1;
        visibleItemCount = visibleItemCount1;
    }

	@Override
	public final void onActionPerformed() {
		Context ctx = getApplicationContext();
		// Does the same as option 42 in onOptionChosen: clear the translated flag, then run
		// checkFiles.
		AppConfig.setCategoryPoiTranslated(false, ctx);
		AppConfig.getInstance(ctx);
        checkFiles(AppConfig.getAppName());

	}

	StickyListHeadersRecyclerGridView itemsGrid;

	boolean favoritesMode = false;
    private int restorePosition;
	/**
	 * Receives the merged download messages that downloadReceiver posts.
	 */
	ActivityHandler handler5 = new ActivityHandler(this);

	/**
	 * A list position is remembered only when the translated flag is set; otherwise
	 * INVALID_POSITION (-1) means onLoadFinished restores nothing.
	 */
	void checkFiles(final String appName) {
		final boolean translated = AppConfig.isCategoryPoiTranslated(getApplicationContext());
		if (translated && itemsGrid != null)
			restorePosition = itemsGrid.getFirstVisiblePosition();
		else
			restorePosition = ListView.INVALID_POSITION;

		new AsyncTask() {
			public FileChecking loadChecking() {
				FileChecking prepareFileChecking = null;
				try {
					// Any exception leaves the result null.
					prepareFileChecking = DataInstaller.prepareFileChecking(getApplicationContext(), appName, translated);
				} catch (Exception ignored) {
				}
				return prepareFileChecking;
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return loadChecking();
			}


			@Override
			protected void onPostExecute(Object o) {
				final FileChecking prepareFileChecking = (FileChecking) o;
				super.onPostExecute(prepareFileChecking);
                if (isFinishing())
					return;

				// Three outcomes. Complete: import only. Incomplete with no problems: start a
				// download and import anyway. Incomplete with problems: reload the list and
				// download without importing.
				if (prepareFileChecking.isComplete() || !prepareFileChecking.hasProblems()) {
					if (!prepareFileChecking.isComplete())
                        DataInstaller.startDownload(GuideIAMtripActivity.this,
                                prepareFileChecking.path, translated, AppConfig.getStoredCounter(getApplicationContext()));

					new AsyncTask() {
						public Boolean importTrip() {
							boolean hasError = false;
							TripDao dao = null;
							try {
								// The DAO opens on the checked path and is released in the finally
								// block even when configure throws.
								dao = new TripDao(getApplicationContext(), prepareFileChecking.path);
								final TripSettings settings = TripSettings.getInstance(dao);
								settings.configure(dao);
                                // This clears the activity's own settings field; the local
                                // settings declared above shadow it inside this block.
                                GuideIAMtripActivity.this.settings.remove("KY_KEY_SCROLL_STATE");
                            } catch (Exception e) {
								// An exception makes the result true, which sends the user to
								// startAds; false opens the guide.
								return true;
							} finally {
								if (dao != null)
									dao.release();
							}
							return hasError;
						}

						@Override
						protected Object doInBackground(Object[] params) {
							return importTrip();
						}

						@Override
						protected void onPostExecute(Object o) {
							Boolean aBoolean = (Boolean) o;
							super.onPostExecute(aBoolean);
                            hideLoading(95);
							if (aBoolean)
                                Navigator.getInstance().startAds(GuideIAMtripActivity.this);
							else {
                                Navigator.getInstance().startGuide(GuideIAMtripActivity.this);
							}
						}


						@Override
						protected void onPreExecute() {
							super.onPreExecute();
                            showLoading(95);
						}
					}.execute();
				} else {
                    // The list reloads without restore while the download starts.
                    GuideIAMtripActivity.this.restartLoader(false);
                    DataInstaller.startDownload(GuideIAMtripActivity.this,
							prepareFileChecking.path, translated, AppConfig.getStoredCounter(getApplicationContext()));
				}
                hideLoading(95);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
                showLoading(95);
			}

		}.execute();
	}


    public final void updateItemViews(Intent intent) {
		if (isFinishing())
			return;

		try {
            // Download ids here are compared with values built from each row's poiCode hash.
            List<Integer> activeDownloads = DownloadManadgerCTIntentService.getActiveDownloads();
			int offset = AppConfig.getStoredCounter(getApplicationContext());
			int firstVisiblePosition = itemsGrid.getFirstVisiblePosition();
			int lastVisiblePosition = itemsGrid.getLastVisiblePosition();
			// Takes one more row when the child count allows, so a partly visible last row is also
			// updated.
			if (lastVisiblePosition + 1 < itemsGrid.getChildCount())
				lastVisiblePosition++;
			boolean isListDownload = false;
			int updatingPoiId = settings.getSecureInt("DISPLAY_PICTURE_ON_LOW_CONNEXION");

			// Positions become child indexes by subtracting firstVisiblePosition; the loop ends at
			// once while scrolling is true.
			for (int i = firstVisiblePosition; i <= lastVisiblePosition && !scrolling; i++) {
				View view = itemsGrid.getChildAt(i - firstVisiblePosition);
				final Object tag = view.getTag();
				// Children whose tag is not a GuideViewHolder are skipped.
				if (tag == null || !(tag instanceof GuideViewHolder))
					continue;
                GuideViewHolder vh = (GuideViewHolder) tag;
				final int poiCode = vh.poiCode.hashCode();
				// Hidden in favorites mode; otherwise shown only when the secure flag
				// "HAS_DEFAULT_FAVORITE_<hash>--1" is set, the same flag GuideIAMtripEditActivity
				// removes when deleting a guide.
				vh.openGuideButton.setVisibility((favoritesMode) ? View.GONE
						: settings.isSecureFlag("HAS_DEFAULT_FAVORITE_" + poiCode + "--1") ?
						View.VISIBLE : View.GONE);

				// A row counts as downloading when either offset id is active. Example: hash 1000
				// and counter 5 check 1407 and 1307.
				isListDownload = activeDownloads.contains(poiCode + 2 + 400 + offset)
						|| activeDownloads.contains(poiCode + 2 + 300 + offset);

				// Only the row matching the stored id gets the intent for progress display; other
				// rows hide secondary progress and show the waiting view only while they are
				// queued.
				if (poiCode == updatingPoiId && isListDownload) {
					vh.waitingView.setVisibility(View.VISIBLE);
					vh.onDownloadEvent(intent);
                } else {
                    vh.hideSecondaryProgress();

					if (!activeDownloads.isEmpty() && isListDownload)
						vh.waitingView.setVisibility(View.VISIBLE);
					else
						vh.waitingView.setVisibility(View.GONE);
				}
			}

		} catch (Exception ignored) {
		}

	}

	@Override
	public final void onOptionChosen(int optionID) {
		Context ctx = getApplicationContext();
		switch (optionID) {
			case 40:
                AppConfig.setCategoryPoiTranslated(true, ctx);
                Navigator.getInstance();
                new GuideOptionsDialogFragment().show(getSupportFragmentManager(), GuideOptionsDialogFragment.class.toString());

				break;
			case 43:
				AppConfig.getInstance(ctx);
                launchPurchaseFlow(AppConfig.getAppPackage(ctx), true);
				break;
			case 41:
				AppConfig.setCategoryPoiTranslated(true, ctx);
				AppConfig.getInstance(ctx);
                checkFiles(AppConfig.getAppName());
				break;
			case 42:
				AppConfig.setCategoryPoiTranslated(false, ctx);
				AppConfig.getInstance(ctx);
                checkFiles(AppConfig.getAppName());
				break;
			case 44:
                restartLoader(true);
				break;
		}

	}
}
