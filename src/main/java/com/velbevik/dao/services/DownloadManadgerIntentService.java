/*
 * Runs a guide's offline-data install as a service and reports progress through local broadcasts.
 * onStartCommand screens action codes: it answers status queries, resets state on a stop request,
 * ignores some codes, and records the rest in pendingActions before passing the intent to the
 * superclass. onHandleIntent sends actions 2 and 5 to downloadData. downloadData reads a
 * FileChecking, queues one DownloadTask for each missing piece in a fixed order, and then
 * runQueuedTasks runs them one after another until one fails or isDownloading is cleared.
 * tryDownload fetches multi-part archives, with resume, retries, joining, unzipping and a
 * StatusSource check, and all status goes out through the one shared broadcastIntent.
 */
package com.velbevik.dao.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.dao.TripDao;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DeviceLicense;
import com.velbevik.model.FileChecking;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.ProgressListener;
import com.velbevik.util.StringUtils;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.quito.guide.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManadgerIntentService extends IntentService {

	/**
	 * Action codes accepted by onStartCommand's default branch. A code already in the list is
	 * dropped when it comes again. Case 4 reads the list to report whether work is pending. The
	 * list is emptied by a stop request (action 3) and at the end of every queued run in
	 * downloadData.
	 */
	private final ArrayList<Integer> pendingActions = new ArrayList<Integer>();
	/**
	 * Cleared to skip all notifications and to stop the current download.
	 */
	static boolean isDownloading = false;

	/**
	 * To publish all the events for this service we have to use this.
	 */
	Intent broadcastIntent = new Intent("com.velbevik.dl");

	/**
	 * Created on first use by getDao and released in onDestroy.
	 */
	private TripDao dao;


	/**
	 * Number of finished tasks, raised in runQueuedTasks and sent with totalCount as the progress
	 * pair.
	 */
	private int progress;

	/**
	 * FIFO of install steps. enqueueTask fills it while downloadData runs, and runQueuedTasks
	 * drains it in insertion order. onDestroy sets it to null, and enqueueTask creates a new one
	 * if it is null.
	 */
	private LinkedList<DownloadTask> taskQueue = new LinkedList<DownloadTask>();
	/**
	 * Raised once per queued task and used as the total in progress results and in the
	 * notification's DownloadProgressInfo.
	 */
	private int totalCount = 0;
	/**
	 * Application preferences
	 */
	protected AppPreferences settings;



	/**
	 * Starts at -1. tryDownload overwrites it with its byte estimate when a free-space check
	 * fails, and in its join-failure branch.
	 */
	private int insufficientBytes = -1;

	/**
	 * Hands a fixed worker name to the superclass.
	 */
	public DownloadManadgerIntentService() {
		super("ASRIntentService2");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Context context = getApplicationContext();
		settings = AppPreferences.getInstance(context);
		// Clears the four download flags, so a flag left set by an earlier run does not report a
		// download that is no longer running.
		settings.removeSecure("DISPLAY_PICTURE_ON_LOW_CONNEXION");
		settings.removeSecure("IS_DOWNLOADING_PICTURE");
		settings.removeSecure("IS_DOWNLOADING_WIKI");
		settings.removeSecure("IS_DOWNLOADING_DATA");
		// Notification helper from the expansion downloader library. runQueuedTasks updates it,
		// and both the end of downloadData and onDestroy cancel it.
		downloader = new com.google.android.vending.expansion.downloader.impl.DownloadNotification(context);

		// Tapping the notification opens the splash activity. NEW_TASK is needed to start an
		// activity from a service context, and CLEAR_TOP reuses an existing instance instead of
		// stacking a new one.
		final Intent appNotificationIntent = new Intent(context,
				GuideContainerSplashScreenActivity.class);
		appNotificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of any earlier PendingIntent that used request
		// code 0, rather than keeping the old one.
		downloader
				.setClientIntent(PendingIntent.getActivity(context, 0,
						appNotificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {

			// An intent without the "action" extra yields -1. That value takes the default branch,
			// is recorded, and the intent is passed on.
			int action = intent.getIntExtra("action", -1);
			// A code already pending is not passed on. The superclass gets a null intent instead,
			// so a repeated request does nothing while the first one is outstanding.
			if (pendingActions.contains(action))
				return super.onStartCommand(null, flags, startId);
			switch (action) {
			// Status query answered with mode 129. Example: pending [2] gives result false, so
			// IS_DOWNLOADING is true. Pending [] gives result true, so the stored
			// IS_DOWNLOADING_DATA flag is cleared and IS_DOWNLOADING is false.
			case 4: {
				if (broadcastIntent == null)
					return super.onStartCommand(null, flags, startId);
				// broadcastIntent is shared. putExtra only adds or overwrites keys, so extras set
				// by earlier broadcasts, such as BRODCAST_INFO_INTENT, still travel with this one.
				broadcastIntent.putExtra("mode", 129);
				final boolean result = pendingActions.isEmpty();
				if (result && settings != null)
					settings.putSecureBoolean("IS_DOWNLOADING_DATA", false);
				broadcastIntent.putExtra("IS_DOWNLOADING", result == false
						|| pendingActions.contains(2));
				sendBroadcast(broadcastIntent);
				return super.onStartCommand(null, flags, startId);
			}
			// Clearing isDownloading makes tryDownload's read and part loops and runQueuedTasks
			// stop at their next check. After break, the original intent is still passed to the
			// superclass.
			case 3:
				// stop the running download
				pendingActions.clear();
				clearMessages();
				isDownloading = false;
				sendStatus(125, "");
				break;
			// Always reports IS_DOWNLOADING true, whatever is pending.
			case 128: {
				if (broadcastIntent == null)
					return super.onStartCommand(null, flags, startId);
				broadcastIntent.putExtra("mode", 129);
				broadcastIntent.putExtra("IS_DOWNLOADING", true);
				sendBroadcast(broadcastIntent);
				return super.onStartCommand(null, flags, startId);
			}
			// Code 132 is ignored: a null intent goes to the superclass.
			case 132:
				return super.onStartCommand(null, flags, startId);
			default:
				// Recording the code here is what makes the duplicate check above reject the same
				// action until pendingActions is cleared.
				pendingActions.add(action);
				break;
			}

		} catch (Exception ex) {

		}

		// Reached by action 3, by recorded actions, and by any exception thrown above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Every broadcast of this service, including those from sendStatus and sendFeatureState, goes
	 * through LocalBroadcastManager, so only receivers registered with it in this process get it.
	 * The copy keeps later putExtra calls on the shared broadcastIntent from changing an intent
	 * already queued for delivery.
	 */
	@Override
	public void sendBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent));
	}

	/**
	 * Broadcasts a status mode with its info text.
	 */
	private void sendStatus(final int down, String string) {
		// Without the shared intent nothing is sent, and the call returns silently.
		if (broadcastIntent == null)
			return;
		broadcastIntent.putExtra("mode", down);
		broadcastIntent.putExtra("BRODCAST_INFO_INTENT", string);
		sendBroadcast(broadcastIntent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the same four flags as onCreate, so no flag outlives the service.
		settings.removeSecure("DISPLAY_PICTURE_ON_LOW_CONNEXION");
		settings.removeSecure("IS_DOWNLOADING_PICTURE");
		settings.removeSecure("IS_DOWNLOADING_WIKI");
		settings.removeSecure("IS_DOWNLOADING_DATA");
		// isDownloading is static and outlives this instance. Resetting it here means the next
		// instance starts idle.
		isDownloading = false;
		// enqueueTask creates a new queue if a later call finds this null.
		taskQueue = null;
		settings = null;
		// Releases the DAO that getDao created, so the next getDao call builds a new one.
		if (dao != null) {
			dao.release();
			dao = null;
		}
		// Removes both this helper's notification and the library's latest one before dropping the
		// reference.
		if (downloader != null) {
			downloader.cancelNotification();
			com.google.android.vending.expansion.downloader.impl.DownloadNotification.cancelLatestNotification();
			downloader = null;
		}

	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// A null intent, such as the ones onStartCommand passes for handled or duplicate codes, is
		// ignored.
		if (intent == null)
			return;
		try {
			final int action = intent.getIntExtra("action", -1);
			switch (action) {
			// Actions 2 and 5 share downloadData. Only action 5 sets withExpensionFile, which adds
			// the expansion extract and cleanup steps and the expansion fallbacks inside the map,
			// street and metro steps. BCD_DL_NCP becomes the low-connection picture setting.
			case 2:
				downloadData(
						intent.getBooleanExtra("BCD_DL_NCP", false),
						false);
				break;
			case 5:
				downloadData(
						intent.getBooleanExtra("BCD_DL_NCP", false),
						true);
				break;

			default:
				break;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * 
	 * Download picture and data according to storage sequences.
	 * 
	 * 
	 */
	private void downloadData(final boolean displayPicturesOnLowConnexion,
			final boolean withExpensionFile) {

		// Any exception thrown outside the inner handlers ends in status 121 with empty text.
		try {
			final Context context = this
					.getApplicationContext();
			// Each false flag on this FileChecking (hasMap, initialized, hasUnzip, hasAuth, ready,
			// hasDownload, hasTrip) adds one or more tasks below. path and selected on it are the
			// target location and selection passed to the installers.
			final FileChecking checking = DataInstaller
					.prepareFileChecking(
							context,
							AppConfig.getInstance(
									this.getApplicationContext()).getAppName(),
							displayPicturesOnLowConnexion);
			// Nothing is missing: status 126 is sent and nothing is queued.
			if (checking.isComplete()) {
				sendStatus(126, "");
				return;
			}

			// Offline before anything starts: status 131 is sent and nothing is queued.
			if (!StringUtils.isOnline(context)) {
				sendStatus(131,
						"");
				return;
			}

			try {

				// The bundled asset data/data is read as ISO_8859_1 text. Its "default" object
				// holds the URL lists mapv3, route_street and route_metro and their sizes, which
				// the map, street and metro tasks use.
				final JSONObject obj = new JSONObject(AppUtils.readStream(
						context.getAssets().open("data/data"),
						"ISO_8859_1", true)).getJSONObject("default");

				if (obj != null) {

					// Three outcomes. Null falls through to the status 121 message at the end. A
					// non-empty text is sent as status 130 and ends the call. An empty text lets
					// the install go ahead.
					final String message = DataInstaller
							.buildSpaceWarning(checking, context, obj);
					if (message != null) {
						if (message.length() > 0) {

							sendStatus(130,
									message);

							return;
						}

						// Must be set before any enqueueTask call, because enqueueTask drops tasks
						// while isDownloading is false.
						isDownloading = true;
						final String path = checking.path;

						// Passed to tryDownload as the key that is written into each finished
						// part's marker file.
						final String appVersion = getString(R.string.andVersion);

						try {

							settings.putSecureBoolean(
									"IS_DOWNLOADING_DATA", true);
							DebugLog.getInstance().log(" initialize download ");

							// Expansion files are unpacked first, because later steps fall back to
							// them. enabled is set true even on failure, so the queue always
							// continues past this step.
							if (withExpensionFile)
								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_Poi_Database)) {

									@Override
									public final void run() {
										try {
											DataInstaller
													.extractExpansions(
															DownloadManadgerIntentService.this
																	.getApplicationContext(),
															this);
											enabled = true;
										} catch (Exception ex) {
											enabled = true;
										}

									}
								});
							// enabled starts true and is ANDed with each step. installMainDb's
							// result does not count. When the bundled database extraction fails in
							// expansion mode, installExpansion's result replaces enabled. Example:
							// extractAssetDb false, installExpansion true, upgradeMapDatabase true
							// gives enabled true.
							if (!checking.hasMap)

								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_Poi_Database)) {

									@Override
									public final void run() {
										enabled = true;
										try {
											final Context context = DownloadManadgerIntentService.this
													.getApplicationContext();
											sendUpdate(new int[] { 8, 1 });
											enabled &= DataInstaller
													.extractAssetDb(
															path,
															checking.selected,
															context,
															this);
											sendUpdate(new int[] { 8, 2 });
											// the main database ships beside the guide's
											DataInstaller.installMainDb(context, this);

											if (!enabled && withExpensionFile) {
												enabled = DataInstaller
														.installExpansion(
																checking.path,
																context, this);
											}

											enabled &= DataInstaller
													.upgradeMapDatabase(
															path,
															context);
											if (enabled) {
												// When the map archive is already unpacked, the
												// install reports status 128 here, because the map
												// task below is not queued.
												if (checking.hasUnzip) {
													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															true);
													DownloadManadgerIntentService.this
															.sendStatus(
																	128,
																	"");
													pauseBriefly();
												}
											}
										} catch (Exception ex) {

											enabled = false;

										}

									}

								});
							// The guide list is fetched for the DAO's slug, but success is judged
							// only by whether the getLogCameraDir directory exists afterwards.
							if (!checking.initialized) {

								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_map_data)) {

									@Override
									public final void run() {
										try {
											final Context context = DownloadManadgerIntentService.this
													.getApplicationContext();

											GuideStore
													.getInstance(
															context,
															DownloadManadgerIntentService.this
																	.getString(R.string.app_name))
													.getGuides(
															true,
															DownloadManadgerIntentService.this
																	.getDao()
																	.getGuideSlug());
											final File file = new File(
													StoragePaths.getInstance(
															context)
															.getLogCameraDir());
											enabled = file.exists();
										} catch (Exception ex) {
											enabled = false;
										}

									}
								});

							}

							// Three tries, in order: the bundled map (installMap, then
							// isMapFileReady), then the expansion update when withExpensionFile is
							// set, then a download of the mapv3 parts. Each success sends status
							// 128 and pauses.
							if (!checking.hasUnzip) {
								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_map_data)) {

									@Override
									public final void run() {
										try {

											final Context context = DownloadManadgerIntentService.this
													.getApplicationContext();
											sendUpdate(new int[] { 4, 1 });
											enabled = DataInstaller.installMap(checking.path, context, this)
													&& MtripUtils.isMapFileReady(
															DownloadManadgerIntentService.this.getApplicationContext(),
															checking.path);

											if (enabled) {

												settings.putSecureBoolean(
														"IS_DOWNLOADING_DATA", true);
												DownloadManadgerIntentService.this.sendStatus(128,
														"");
												pauseBriefly();
											} else {
												if (withExpensionFile) {
													enabled = DataInstaller
															.updateMtripExpansion(
																	checking.path,
																	context, this);
													if (enabled
															&& MtripUtils
																	.isMapFileReady(
																			DownloadManadgerIntentService.this
																					.getApplicationContext(),
																			checking.path)) {
														settings.putSecureBoolean(
																"IS_DOWNLOADING_DATA",
																true);
														DownloadManadgerIntentService.this.sendStatus(128,
																"");
														pauseBriefly();
														// Ends this task with enabled true and skips the
														// network download.
														return;

													}

												}

												// One URL per part, so count equals the number of
												// URLs. A single URL means no merge step in
												// tryDownload.
												final JSONArray mapv3async = obj.getJSONArray("mapv3");
												final String[] mapv3 = new String[mapv3async.length()];
												for (int i = 0; i < mapv3async.length(); i++)
													mapv3[i] = mapv3async.getString(i);
												final String path = StoragePaths.getInstance(context)
														.getCurrentDataDir(context);

												// optInt gives 0 when mapv3_size is absent. With
												// size 0, tryDownload skips its free-space checks
												// and reports a total of 0. A null unzip target
												// makes it unzip next to the archive, and external
												// false checks internal space.
												enabled = DownloadManadgerIntentService.this.tryDownload(
														obj.optInt("mapv3_size"),
														path,
														StoragePaths
																.getInstance(
																		context)
																.getDataNameV3(),
														checking.path,
														appVersion, mapv3,
														mapv3.length,
														new StatusSource() {

															@Override
															public final int getStatus() {
																// tryDownload treats -1 as a failed install and
																// keeps the zip. 0 lets it delete the zip.
																int retval = -1;
																if (MtripUtils
																		.isMapFileReady(
																				DownloadManadgerIntentService.this
																						.getApplicationContext(),
																				checking.path)) {

																	settings.putSecureBoolean(
																			"IS_DOWNLOADING_DATA",
																			true);

																	// Sends the feature state first and then status 128,
																	// with a two-second pause after each.
																	DownloadManadgerIntentService.this
																			.sendFeatureState(true);
																	DownloadManadgerIntentService.pauseBriefly();
																	DownloadManadgerIntentService.this
																			.sendStatus(
																					128,
																					"");
																	DownloadManadgerIntentService.pauseBriefly();

																	retval = 0;
																}
																return retval;
															}
														}, true, true, this,
														false, null);

											}

										} catch (Exception ex) {
											enabled = false;

										}

									}
								});
							} else if (checking.hasMap) {
								// The map is already unpacked and no map task is queued, so status
								// 128 is sent at once on this thread while tasks are still being
								// queued.
								settings.putSecureBoolean(
										"IS_DOWNLOADING_DATA", true);
								DownloadManadgerIntentService.this.sendStatus(128,
										"");

								pauseBriefly();
							}

							if (!checking.hasMap) {
								// Status 128 is sent between two pauses before the graphics
								// install. IS_DOWNLOADING_DATA is held true only while
								// installGraphics runs, and stays true if it throws.
								enqueueTask(new DownloadTask(this, getString(R.string.Graphic_data)) {

									@Override
									public final void run() {
										try {
											pauseBriefly();
											DownloadManadgerIntentService.this.sendStatus(128,
													"");
											pauseBriefly();
											settings.putSecureBoolean(
													"IS_DOWNLOADING_DATA", true);
											enabled = DataInstaller
													.installGraphics(checking.path,
															DownloadManadgerIntentService.this
																	.getApplicationContext(),
															this);
											settings.putSecureBoolean(
													"IS_DOWNLOADING_DATA", false);
										} catch (Exception ex) {
											enabled = false;
										}

									}
								});
							}

							// The picture flag is cleared only when both the install and
							// resetDatabase succeed. If installPictures returns false or throws,
							// downloadPictures is tried next and its result becomes the task's
							// outcome.
							if (!checking.hasAuth) {
								enqueueTask(new DownloadTask(this, "") {

									@Override
									public final void run() {
										try {
											final Context context = DownloadManadgerIntentService.this
													.getApplicationContext();
											settings.putSecureBoolean(
													"IS_DOWNLOADING_PICTURE",
													true);


											enabled = DataInstaller
													.installPictures(
															checking.path,
															checking.selected,
															context, this);

											if (enabled
													&& DataInstaller
															.resetDatabase(
																	checking.path,
																	checking.selected,
																	context))
												settings.putSecureBoolean(
														"IS_DOWNLOADING_PICTURE",
														false);
										} catch (Exception ex) {
											enabled = false;
										}

										if (!enabled) {
											try {
												enabled = DataInstaller
														.downloadPictures(
																checking.path,
																DownloadManadgerIntentService.this
																		.getApplicationContext(),

																this);
											} catch (Exception ex) {
												enabled = false;
											}
										}

									}
								});
							}

							// The picture flag is set now, while tasks are being queued, not when
							// this task starts.
							if (!checking.ready) {

								settings.putSecureBoolean(
										"IS_DOWNLOADING_PICTURE", true);

								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_picture_data)) {

									@Override
									public final void run() {
										try {
											final Context context = DownloadManadgerIntentService.this
													.getApplicationContext();
											pauseBriefly();
											DownloadManadgerIntentService.this.sendStatus(128,
													"");
											pauseBriefly();

											enabled = (DataInstaller.downloadPictures(
													checking.path, context, this));
										} catch (Exception ex) {
											enabled = false;
										}

									}

								});

							}

							// Nothing is done if every street file is present. A false return from
							// installStopsRaw ends the task as failed. Only an exception from it
							// leads to the expansion update and then to the route_street download.
							if (!checking.hasDownload) {
								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_routing_data)) {

									@Override
									public final void run() {
										try {
											if (MtripUtils.hasAllStreetsFiles(
													DownloadManadgerIntentService.this
															.getApplicationContext(),
													DownloadManadgerIntentService.this.getDao())) {

												enabled = true;

											} else {

												try {
													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															true);
													enabled = (DataInstaller
															.installStopsRaw(
																	path,
																	DownloadManadgerIntentService.this
																			.getApplicationContext(),
																	this));
													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															false);
												} catch (Exception ex) {
													enabled = false;
													if (withExpensionFile) {

														// In expansion mode, a successful update ends the
														// task here, before any download.
														enabled = DataInstaller
																.updateStopsExpansion(
																		checking.path,
																		DownloadManadgerIntentService.this
																				.getApplicationContext(),
																		this);

														if (enabled) {
															settings.putSecureBoolean(
																	"IS_DOWNLOADING_DATA",
																	false);
															return;
														}

													}
													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															true);
													final Context context = DownloadManadgerIntentService.this
															.getApplicationContext();

													// URL list for the street parts, one URL per part.
													final JSONArray routecvs = obj.getJSONArray("route_street");
													final String[] routecv = new String[routecvs
															.length()];
													for (int i = 0; i < routecvs.length(); i++)
														routecv[i] = routecvs
																.getString(i);

													StoragePaths.getInstance(context).getRouteDir(path);

													// Parts go into the region route directory under the
													// name route_db and are unzipped into the route
													// directory. external true makes the retry and join
													// space checks use external storage.
													enabled = DownloadManadgerIntentService.this
															.tryDownload(
																	obj.optInt("route_street_size"),
																	StoragePaths
																			.getInstance(
																					DownloadManadgerIntentService.this
																							.getApplicationContext())
																			.getRegionRouteDir(
																					path),

																	"route_db",
																	path,
																	appVersion,
																	routecv,
																	routecv.length,
																	new StatusSource() {

																		@Override
																		public final int getStatus() {
																			// 0 only once all street files exist, and then the
																			// data flag is cleared. -1 makes tryDownload report
																			// failure.
																			int retval = 0;

																			if (MtripUtils
																					.hasAllStreetsFiles(
																							DownloadManadgerIntentService.this
																									.getApplicationContext(),
																							DownloadManadgerIntentService.this
																									.getDao())) {
																				settings.putSecureBoolean(
																						"IS_DOWNLOADING_DATA",
																						false);
																			} else
																				retval = -1;

																			return retval;

																		}
																	}, true, true,
																	this, true,
																	StoragePaths
																			.getInstance(
																					DownloadManadgerIntentService.this
																							.getApplicationContext())
																			.getRouteDir(
																					path));

												}

											}

										} catch (Exception ex) {

											enabled = false;

										}

									}

								});
							}

							// Same sequence as the street task for metro files. Here the expansion
							// update counts only if hasAllMetroFiles also passes afterwards.
							if (!checking.hasTrip) {

								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_routing_data)) {

									@Override
									public final void run() {
										try {

											if (MtripUtils
													.hasAllMetroFiles(
															DownloadManadgerIntentService.this
																	.getApplicationContext(),
															DownloadManadgerIntentService.this.getDao())) {

												enabled = true;

											} else {
												try {
													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															true);
													enabled = (DataInstaller
															.installMetroRaw(
																	path,
																	DownloadManadgerIntentService.this
																			.getApplicationContext(),
																	this));
													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															false);
												} catch (Exception ex) {
													enabled = false;
													if (withExpensionFile) {
														enabled = DataInstaller
																.updateMetroExpansion(
																		checking.path,
																		DownloadManadgerIntentService.this
																				.getApplicationContext(),
																		this);

														if (enabled
																&& MtripUtils
																		.hasAllMetroFiles(
																				DownloadManadgerIntentService.this
																						.getApplicationContext(),
																				DownloadManadgerIntentService.this
																						.getDao())) {
															settings.putSecureBoolean(
																	"IS_DOWNLOADING_DATA",
																	false);
															return;
														}
													}

													settings.putSecureBoolean(
															"IS_DOWNLOADING_DATA",
															true);
													final Context context = DownloadManadgerIntentService.this
															.getApplicationContext();

													final JSONArray routecvs = obj.getJSONArray("route_metro");
													final String[] routecv = new String[routecvs
															.length()];
													for (int i = 0; i < routecvs.length(); i++)
														routecv[i] = routecvs
																.getString(i);

													StoragePaths
															.getInstance(context)
															.getRouteDir(path);

													enabled = DownloadManadgerIntentService.this
															.tryDownload(
																	obj.optInt("route_metro_size"),
																	StoragePaths
																			.getInstance(
																					context)
																			.getRegionRouteDir(
																					path),
																	"route_db",
																	path,
																	appVersion,
																	routecv,
																	routecv.length,
																	new StatusSource() {

																		@Override
																		public final int getStatus() {
																			// 0 only once all metro files exist, and then the
																			// data flag is cleared. -1 makes tryDownload report
																			// failure.
																			int result = 0;

																			if (MtripUtils
																					.hasAllMetroFiles(
																							DownloadManadgerIntentService.this
																									.getApplicationContext(),
																							DownloadManadgerIntentService.this
																									.getDao())) {

																				settings.putSecureBoolean(
																						"IS_DOWNLOADING_DATA",
																						false);
																			} else
																				result = -1;

																			return result;

																		}
																	}, true, true,
																	this, true,
																	StoragePaths
																			.getInstance(
																					DownloadManadgerIntentService.this
																							.getApplicationContext())
																			.getRouteDir(
																					path));

												}

											}

										} catch (Exception ex) {

											enabled = false;

										}

									}

								});

							}
							// A second step for the same flag queues the wiki install after the
							// metro step. The wiki flag is set now and cleared after installWiki
							// returns, whatever its result.
							if (!checking.hasTrip) {
								settings.putSecureBoolean(
										"IS_DOWNLOADING_WIKI", true);

								enqueueTask(new DownloadTask(this, getString(R.string.Downloading_wiki_data)) {

									@Override
									public final void run() {
										try {
											final Context context = DownloadManadgerIntentService.this
													.getApplicationContext();
											enabled = DataInstaller.installWiki(
													checking.path, context, this);
											settings.putSecureBoolean(
													"IS_DOWNLOADING_WIKI",
													false);

										} catch (Exception ex) {
											enabled = false;
										}

									}

								});

							}

							// Deletes the expansion directory as the last queued step, after every
							// task that may read from it.
							if (withExpensionFile)
								enqueueTask(new DownloadTask(this, "") {

									@Override
									public final void run() {

										final Context context = DownloadManadgerIntentService.this
												.getApplicationContext();
										AppUtils.deleteRecursive(new File(StoragePaths
												.getInstance(context)
												.getExpansionDir()));
									}
								});
						} catch (Exception ex) {
							// Before this return, the finally block still runs whatever tasks were
							// already queued.
							return;

						} finally {
							settings.putSecureBoolean(
									"IS_DOWNLOADING_DATA", false);
							// Runs the queue on this thread. -1 sends status 122, 0 (nothing
							// queued) sends status 125, and any other result sends nothing.
							switch (runQueuedTasks()) {
							case -1:
								sendStatus(122, "");
								break;
							case 0:
								sendStatus(125, "");
								break;
							default:
								break;
							}
							// Lets the same actions be accepted again, and makes a later case 4
							// query report that nothing is pending.
							pendingActions.clear();
							if (downloader != null)
								downloader.cancelNotification();
						}
						// Skips the status 121 message below.
						return;
					}

				}

				else
					DebugLog.getInstance().log("file doesn't exist");
			} catch (Exception ex) {

			}
			// Reached when buildSpaceWarning returns null, or when reading the asset or its JSON
			// throws.
			sendStatus(121, getString(R.string.The_connection_to_the_server_failed,
					"(450)"));
		} catch (Exception ex) {
			sendStatus(121, "");

		}

	}

	/**
	 * Sleeps for two seconds.
	 */
	protected static void pauseBriefly() {
		try {
			// Called between status broadcasts on the thread that runs the tasks. An interrupt
			// only ends the pause early.
			Thread.sleep(2000L);
		} catch (Exception ex) {

		}
	}

	/**
	 * @return the dao
	 */
	public final TripDao getDao() {
		// Built on first call and reused until onDestroy releases it.
		if (dao == null)
			this.dao = new TripDao(
					this.getApplicationContext());
		return dao;
	}



	/**
	 * 
	 * 
	 * set busy feature state
	 * 
	 * 
	 */
	public final void sendFeatureState(final boolean ekeyWord) {
		if (broadcastIntent == null) {
			return;
		}

		// Mode 127 carries a Bundle under BRODCAST_INFO_INTENT, replacing any text that sendStatus
		// left there. ICS holds the argument and the other two keys are false. It is called with
		// true when the map file is ready and with false when tryDownload fails.
		broadcastIntent.putExtra("mode", 127);

		Bundle bundle = new Bundle();
		bundle.putBoolean("GINGERBREAD", false);
		bundle.putBoolean("ICS", ekeyWord);
		bundle.putBoolean("file_name_key", false);
		broadcastIntent.putExtra("BRODCAST_INFO_INTENT",
				bundle);
		sendBroadcast(broadcastIntent);

	}

	/**
	 * Downloads the parts of a file, joins and unzips them and validates the
	 * result with the status source.
	 * 
	 * @return true when the file was installed
	 */
	final boolean tryDownload(int size, final String path, final String name,
			final String selected, final String key, String[] splites,
			final int count, StatusSource statusSource, boolean compare,
			boolean action, DownloadTask task, boolean external, String unziptarget) {
		// fails marks the current part as failed. retries counts how many times that part has been
		// retried so far.
		boolean fails = false;
		int retries = 0;
		String msg;
		try {
			// With more than one URL the parts are merged afterwards. A single URL's part file is
			// renamed instead.
			final boolean splited = splites.length > 1;

			DebugLog.getInstance().log(
					" try download : " + name + " for " + selected + " with "
							+ count);

			int value = 0;
			int downloadedSize = 0;
			ArrayList<String> joins = new ArrayList<String>();
			String url = null;
			InputStream conf = null;

			OutputStream output = null;

			// If the final zip is already there, downloading is skipped and the method goes
			// straight to unzip and validation.
			final boolean exists = new File(path + "/" + name + ".zip").exists();
			if (!exists) {

				for (int i = 0; i < count; i++) {
					if (!isDownloading)
						break;
					// Going offline returns false at once, keeping finished and partial parts for
					// a later resume.
					if (!StringUtils.isOnline(this
							.getApplicationContext()))
						return false;
					// A part counts as done only when both its data file and its marker file
					// exist. Example: name route_db and i 2 check path/route_db_2 and the marker
					// ending in route_db_2. A rerun therefore skips finished parts.
					msg = path + "/mtrip_log_" + name + "_" + i;
					final String partPath = path + "/" + name + "_" + i;
					final File selecteds = new File(partPath);
					if (new File(msg).exists() && selecteds.exists()) {
						// part already downloaded
						if (!joins.contains(partPath))
							joins.add(partPath);
						continue;
					}

					conf = null;

					// An empty URL array returns false before any connection is opened.
					if (splites == null || splites.length <= 0)
						return false;

					HttpURLConnection connection = null;
					boolean ioFailed = false;
					try {
						try {
							url = splites[i];

							connection = (HttpURLConnection) new URL(url)
									.openConnection();
							// Connecting and each read give up after 20 seconds, and the resulting
							// IOException goes to the retry path.
							connection.setReadTimeout(20000);
							connection.setConnectTimeout(20000);
							connection.setRequestMethod("GET");
							long longstart = System
									.currentTimeMillis();
							int dpectedSizef = 0;
							try {
								// A data file without a marker is a partial part. Its length is
								// counted into downloadedSize and requested again from that
								// offset. Example: 500000 bytes on disk gives Range
								// "bytes=500000-" and the file is opened for append.
								if (selecteds.exists()) {
									long downloadedFile = selecteds
											.length();
									dpectedSizef = (int) downloadedFile;
									downloadedSize += downloadedFile;
									// resume the part where it stopped
									connection.setRequestProperty(
											"Range",
											"bytes="
													+ downloadedFile
													+ "-");

								}
							} catch (Exception ex) {

							}

							// Appends after a resumed offset and truncates otherwise.
							FileOutputStream output2 = dpectedSizef > 0 ? new FileOutputStream(
									AppUtils.createFileIfMissing(partPath),
									true)
									: new FileOutputStream(
											AppUtils.createFileIfMissing(partPath));

							connection.connect();
							DebugLog.getInstance().log(
									" downloading : " + url
											+ " for " + selected
											+ " get "
											+ connection.getResponseCode() + "/" + connection.getResponseMessage());
							conf = connection.getInputStream();
							byte data[] = new byte[1024];
							output = new BufferedOutputStream(
									output2);
							int chckpoint = 0;
							long timer = 0L;
							// Only -1 is replaced, and then by the Content-Length of this
							// response, which covers one part rather than all count parts.
							if (size == -1)
								size = connection
										.getContentLength();

							// Copies in 1024-byte chunks until read returns no bytes or
							// isDownloading is cleared. A cleared flag leaves the part without a
							// marker, so it can be resumed.
							for (; conf != null && isDownloading;) {
								int count_i = conf.read(data);
								if (count_i > 0) {
									downloadedSize += count_i;
									chckpoint++;

									output.write(data, 0, count_i);
									// An update is sent only once at least 300 ms have passed
									// since the last one. chckpoint keeps counting over the whole
									// part. Example: 400 chunks and timer 320 gives 400/320 = 1
									// (long division), times 1000 = 1000, times 0.0078125 =
									// 7.8125, which is sent as 7.
									if (task != null
											&& timer >= 300L) {
										longstart = System
												.currentTimeMillis();
										task.sendUpdate(new int[] {
												size,
												downloadedSize,
												(int) (((timer > 0 && chckpoint >= 0) ? (chckpoint / timer)
														* 1000L
														: 0) * 0.0078125) });

									}

									timer = System
											.currentTimeMillis()
											- longstart;
								} else
									break;

							}

							DebugLog.getInstance().log(
									" downloading : " + url
											+ " for " + selected
											+ " done ");
						} catch (IOException e) {
							// An I/O error marks the part failed and waits two seconds. The
							// cleanup below closes the streams, and the retry logic decides
							// whether the part is tried again.
							ioFailed = true;
							// wait before the part is tried again
							Thread.sleep(2000L);
						}
					} catch (Throwable t) {
						// Any other error closes everything and is rethrown. If it is an
						// Exception, the method's outer catch returns false.
						if (connection != null)
							connection.disconnect();
						if (output != null) {
							try {
								output.close();
							} catch (Exception e2) {

							}
						}
						if (conf != null)
							try {
								conf.close();
							} catch (Exception e2) {

							}
						throw t;
					}

					if (ioFailed) {
						if (connection != null)
							connection.disconnect();
						if (output != null) {
							try {
								output.close();
							} catch (Exception e2) {

							}
						}
						if (conf != null)
							try {
								conf.close();
							} catch (Exception e2) {

							}
						fails = true;
					} else {
						// Normal end. A failure while closing the output or input stream also
						// counts as a failed part.
						if (connection != null)
							connection.disconnect();
						try {
							output.close();
						} catch (Exception e) {
							fails = true;
						}
						try {
							if (conf != null)
								conf.close();
						} catch (Exception e) {
							fails = true;
						}
					}

					try {
						// A marker holding key is written, the secure counter under name records i
						// + 1 finished parts, and the part joins the merge list. None of this
						// happens after a failure or a cancellation.
						if (!fails && isDownloading && selecteds.exists()) {
							AppUtils.writeTextFile(msg, key);
							settings.putSecureInt(name, i + 1);
							joins.add(selecteds.getAbsolutePath());
						}
					} catch (Exception ex) {
						fails = true;
					}

					// Each part gets at most two retries. Before a retry with a known size, the
					// remaining bytes are estimated and checked against free space. Example: size
					// 30000000, count 3, i 1 gives 10000000 × 2 = 20000000 bytes, which is 19 MB
					// after division by 1048576. If space is short, the loop stops with fails
					// still set.
					if (fails && retries < 2) {
						if (size > 0) {
							int pending_size = size / count * (count - i);

							if (external) {
								if (!StringUtils
										.hasEnoughExternalSpace(pending_size
												/ 1048576L
												- StringUtils
														.getExternalFreeMb())) {
									insufficientBytes = pending_size;
									break;
								}
							} else if (!StringUtils
									.hasEnoughInternalSpace(pending_size
											/ 1048576L
											- StringUtils
													.getDataFreeMb())) {
								insufficientBytes = pending_size;
								break;
							}
						}

						// try the same part again
						retries++;
						// The loop's i++ undoes this, so the same part is fetched again.
						i--;
						fails = false;
					} else {
						// A third failure of the same part reaches this branch with fails still
						// true and retries at 2, and the loop stops there.
						if (fails && retries >= 2)
							break;
						// A part that succeeds resets the counter, so each part gets its own two
						// retries.
						retries = 0;
					}
				}
			}

			DebugLog.getInstance().log(
					" downloading : for " + selected + " done ");
			if (!fails) {
				boolean merge = false;
				// The join succeeds in one of three cases: a single URL whose part was collected,
				// a successful mergeFiles of all parts into path/name, or an existing zip. Thanks
				// to short-circuiting, mergeFiles is called only for split downloads.
				if (isDownloading
						&& (!splited
								&& joins.size() == count
								|| (merge = AppUtils.mergeFiles(joins
										.toArray(new String[0]), path + "/"
										+ name, task)) || exists)) {
					if (!exists) {
						// The single part is renamed to path/name. Any old zip is then deleted, so
						// the rename to name.zip does not meet an existing file.
						if (!splited)
							new File(joins.get(0))
									.renameTo(new File(path + "/"
											+ name));

						File parts = new File(path + "/" + name
								+ ".zip");
						if (parts.exists())
							parts.delete();
						new File(path + "/" + name)
								.renameTo(parts);
						// Removes the parts, their markers and the secure part counter under name.
						deletePartFiles(path, name, count,
								"mtrip_log_", task);
					}

					boolean unziped = false;
					if (isDownloading) {
						// With an unzip target, the unzip always counts as done. Without one,
						// unzipToParent's result decides.
						if (unziptarget != null && unziptarget.length() > 0) {
							AppUtils.unzipRecursive(path + "/"
									+ name + ".zip", unziptarget,
									task);
							unziped = true;
						} else {
							unziped = AppUtils.unzipToParent(path + "/"
									+ name + ".zip", task);
						}
					}

					if (unziped) {
						DebugLog.getInstance().log(
								" try validate downloaded file ");
						// Part files are removed either way. A -1 status keeps the zip and fails.
						// Any other value deletes the zip.
						value = statusSource.getStatus();
						deletePartFiles(path, name, count,
								"mtrip_log_", task);
						if (value == -1)
							fails = true;
						else
							new File(path + "/" + name + ".zip")
									.delete();
					} else {
						deletePartFiles(path, name, count,
								"mtrip_log_", task);
						fails = true;
					}

				} else {

					msg = " can't joined " + merge + " splited "
							+ splited;
					DebugLog.getInstance().log(msg);

					// The space need is estimated as the first part's size times count. Example: a
					// 5 MB part and count 4 give about 20 MB. If a split merge failed and that
					// much space is missing, the method returns false and keeps the parts.
					// Otherwise the parts are deleted (while still downloading) and the method
					// fails.
					insufficientBytes = (int) new File(
							joins.get(0)).length()
							* count;
					if (splited
							&& !merge
							&& !(external ? StringUtils
									.hasEnoughExternalSpace(insufficientBytes
											/ 1048576L
											- StringUtils
													.getExternalFreeMb())
									: StringUtils
											.hasEnoughInternalSpace(insufficientBytes
													/ 1048576L
													- StringUtils
															.getDataFreeMb()))) {
						return false;
					}

					if (isDownloading)
						deletePartFiles(path, name, count,
								"mtrip_log_", task);
					fails = true;
				}

			}

			if (fails) {
				// Failure flushes the debug log and broadcasts feature state false.
				DebugLog.getInstance().flushLog(

						this.getApplicationContext());

				sendFeatureState(false);
			}

			return !fails;
		} catch (Exception ex2) {
			// Every exception ends in false. When the device is online and isPastJuneCutoff is
			// false, a DeviceLicense is built and checkLicense is run first, and its own errors
			// are ignored.
			msg = ex2.getMessage();
			try {

				if (StringUtils.isOnline(this
						.getApplicationContext())
						&& !MtripUtils.isPastJuneCutoff()) {
					new DeviceLicense(

					this.getApplicationContext());
					DeviceLicense.checkLicense();

				}

			} catch (Exception ex2_2) {

			}

			return false;
		}
	}

	/**
	 * Removes the downloaded parts and their log files.
	 */
	private void deletePartFiles(final String path, final String key,
			final int count, final String checkmtrip, ProgressListener task) {
		// key is the download name, so this also removes the secure part counter written during
		// the download.
		settings.removeSecure(key);

		// Progress runs over count + 1 steps and is sent at most every 300 ms. Example: count 3
		// gives a total of 4 and values 1 to 3.
		if (task != null)
			task.onMessage(count + 1);

		long longstart = System.currentTimeMillis();
		long elapsed = 0L;
		int value = 1;
		for (int i = 0; i < count; i++) {
			// Each index removes both the marker (checkmtrip + key + "_" + i) and the part file,
			// and skips whichever is absent.
			final File log = new File(path + "/" + checkmtrip + key + "_" + i);
			if (log.exists())
				log.delete();
			final File delSele = new File(path + "/" + key + "_" + i);
			if (delSele.exists())
				delSele.delete();
			if (task != null) {
				if (elapsed >= 300L) {
					longstart = System.currentTimeMillis();
					task.onProgress(value, count + 1);
				}

				elapsed = System.currentTimeMillis() - longstart;
			}
			value++;
		}
	}

	/**
	 * Returns -1 when the queue was not empty and every task ran successfully with isDownloading
	 * still set. It returns 0 when there was no queue or it was empty, and -9 after a failure, a
	 * cancellation or an exception.
	 */
	private int runQueuedTasks() {

		int result;
		if (taskQueue != null && !taskQueue.isEmpty()) {
			try {

				if (downloader != null) {
					// Moves the notification to state 4 and shows the current progress against
					// totalCount before the first task runs.
					downloader.onDownloadStateChanged(4);
					downloader.onDownloadProgress(new DownloadProgressInfo(totalCount, progress, 1,
							-1));
				}
				boolean succeeded;
				// Holds the same monitor that enqueueTask uses, so no task can be added while the
				// queue is being drained.
				synchronized (taskQueue) {
					boolean send = true;
					succeeded = true;
					while (isDownloading && taskQueue != null
							&& !taskQueue.isEmpty()) {
						DownloadTask prepareTask = this.taskQueue
								.removeFirst();
						// The first task removed sends the starting pair {totalCount, 0} once.
						if (send) {
							prepareTask.sendResult(new int[] { totalCount,
									0 });
							send = false;
						}

						// Tasks run one at a time on this thread, so each can rely on the results
						// of the steps queued before it.
						prepareTask.run();

						succeeded &= prepareTask.enabled;
						// On the first failure the task sends done with null and the rest of the
						// queue is left unrun.
						if (isDownloading && !succeeded) {
							prepareTask.sendDone(null);
							break;
						}
						// Progress advances only for tasks whose running flag is false after run
						// returns.
						if (isDownloading && !prepareTask.running) {
							DownloadManadgerIntentService.this.progress++;

							prepareTask
									.sendResult(new int[] {
											DownloadManadgerIntentService.this.totalCount,
											DownloadManadgerIntentService.this.progress });
						}
					}
					// A cancellation empties the queue, so leftover tasks are not run later.
					if (!isDownloading)
						if (taskQueue != null)
							taskQueue.clear();
				}
				if (succeeded && isDownloading)
					return -1;
			} catch (Exception ex) {

			}
			result = -9;
		} else
			result = 0;

		return result;
	}

	private void enqueueTask(DownloadTask task) {
		// Tasks are added only while isDownloading is true. After a stop request, steps that have
		// not been queued yet are dropped.
		final boolean enable = !isDownloading;
		if (!enable) {
			if (taskQueue == null)
				taskQueue = new LinkedList<DownloadTask>();
			synchronized (taskQueue) {
				taskQueue.addLast(task);
				totalCount++;
				// notify is called while holding the queue's monitor, which Object.notify
				// requires.
				taskQueue.notify();
			}
		}
	}

	/**
	 * Created in onCreate, updated by runQueuedTasks, cancelled after each queued run and released
	 * in onDestroy.
	 */
	com.google.android.vending.expansion.downloader.impl.DownloadNotification downloader;


}
