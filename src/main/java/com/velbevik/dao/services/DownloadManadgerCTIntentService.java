/*
 * Downloads and installs the data packages of a guide in a background service and reports progress
 * through local broadcasts. onStartCommand records a key per request in the shared activeDownloads
 * list and answers status queries. For action 2, onHandleIntent builds a FileChecking for the
 * destination and calls startDownloads, which fetches a JSON config, queues a DownloadCTTask for
 * each missing piece and runs them in order through runTaskQueue. Each task calls
 * downloadWithRetries, which fetches URL parts with resume and retries, joins and unzips them, and
 * validates the result through a CodeSource callback. The static running flag must be true for
 * tasks to be queued or downloads to continue; action 3 and onDestroy clear it to stop work.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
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
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManadgerCTIntentService extends IntentService {

	/**
	 * Shared intent reused by the progress, completion and status-query broadcasts. Extras put on
	 * it stay on it between sends, so each send sets the keys it needs. onDestroy sets it to null,
	 * which is why senders check it first.
	 */
	Intent broadcastIntent = new Intent("com.velbevik.dl");
	/**
	 * Static, so it is shared by every instance. It is set true just before tasks are queued and
	 * cleared by action 3 and onDestroy. enqueueTask, runTaskQueue and the read loops in
	 * downloadWithRetries all stop once it is false.
	 */
	static boolean running = false;
	/**
	 * Assigned in onCreate and set to null in onDestroy; tasks and validators read it while the
	 * queue runs.
	 */
	protected AppPreferences prefs;

	/**
	 * Incremented by each enqueueTask call and sent as the total in every task result.
	 */
	private int taskCount = 0;
	/**
	 * Count of finished tasks, sent as the second value of each task result in runTaskQueue.
	 */
	private int progress;

	/**
	 * FIFO of pending tasks. enqueueTask appends and runTaskQueue removes from the front, both
	 * while holding the queue's lock.
	 */
	private LinkedList<DownloadCTTask> taskQueue = new LinkedList<>();
	// db instance
	private VoyageDao database = null;
	/**
	 * Keys of requests in progress, static so that every instance sees them. A key is 300 (ncp or
	 * selected true) or 400, plus the action (2 for downloads), plus the destination hash, plus
	 * the state value.
	 */
	private final static List<Integer> activeDownloads = Collections.synchronizedList(new ArrayList<>());
	public DownloadManadgerCTIntentService() {
		super("ASRIntentService3");
	}

	/**
	 * Shortcut for sendStatusBroadcast with an empty message and ncp false, so any active-key
	 * removal it triggers uses the 400 offset.
	 */
	private void sendStatus(final int action, final String extra,
			final int isHidpi) {
		sendStatusBroadcast(action, "", extra, false, isHidpi);
	}

	/**
	 * Drives one guide install. It checks connectivity, loads the download config and checks free
	 * space. It then queues a task for each piece that the FileChecking flags mark as missing,
	 * runs the queue and broadcasts the outcome. guideSize is passed to the config fetch for
	 * unselected guides. isHidpi travels with every broadcast and forms part of preference keys.
	 * Early exits send a status code: 131 when offline, 121 when there is no config or the space
	 * check failed, 130 on a space warning.
	 */
	private void startDownloads(FileChecking checking, String guideSize, int isHidpi) {
		JSONObject json = null;
		Context context = null;
		try {
			context = getApplicationContext();

			// With no connection nothing is fetched. Code 131 is sent, and sendStatusBroadcast
			// also drops the active key for this destination.
			if (!StringUtils.isOnline(context)) {
				sendStatusBroadcast(131, "",
						checking.path, checking.selected, isHidpi);
				return;
			}
			// Selected guides use the nested "default" object of their config. Other guides fetch
			// by the package name built from the path, plus the requested guideSize.
			if (checking.selected) {
				json = AutoSyncLauncher.fetchConfigJson(checking.path, context);
				if (json != null) {
					json = json.getJSONObject("default");
				}
			} else {
				AppConfig.getInstance(getApplicationContext());
				json = AutoSyncLauncher.fetchJson(0, true, AppConfig
						.buildAppPackage(context, checking.path), guideSize,
						context);
			}
			// A missing config ends the run with code 121 and the server-failure text, with
			// "(450)" filled in.
			if (json == null) {
				DebugLog.getInstance().log("file doesn't exist");
				sendStatusBroadcast(121,
						getString(R.string.The_connection_to_the_server_failed,
								"(450)"), checking.path, checking.selected,
						isHidpi);
				return;
			}

			// The three results lead to different paths. null is treated like a missing config
			// (121). A non-empty text sets HAS_DOWNLOADING_MSG plus the path to true and is sent
			// with code 130. Only an empty string lets the download continue.
			String message = DataInstaller.buildSpaceWarning(checking, context, json);
			if (message == null) {
				sendStatusBroadcast(121,
						getString(R.string.The_connection_to_the_server_failed,
								"(450)"), checking.path, checking.selected,
						isHidpi);
				return;
			} else if (message.length() > 0) {
				AppPreferences.getInstance(context).putSecureBoolean("HAS_DOWNLOADING_MSG"
						+ checking.path, true);
				sendStatusBroadcast(130,
						message, checking.path, checking.selected, isHidpi);
				return;
			}

			// Must be set before any enqueueTask call, because enqueueTask drops tasks while
			// running is false. The values below are copied into final locals so the anonymous
			// tasks can capture them.
			DownloadManadgerCTIntentService.running = true;
			final JSONObject config = json;
			final String destination = checking.path;
			final String product = context.getString(R.string.andVersion);
			final int appState = isHidpi;
			final boolean selectedGuide = checking.selected;
			try {
				// Marks the data download as busy. The finally block below resets it to false,
				// whether the queue phase ends normally or by exception.
				prefs.putSecureBoolean("IS_DOWNLOADING_DATA", true);
				
				DebugLog.getInstance().log(" initialize download ");
					// add the task download graphic

					if (!checking.installed) {
						DownloadCTTask graphicTask = new DownloadCTTask(this,
								context.getString(R.string.Downloading_map_data),
								destination) {
							@Override
							public void run() {
								try {
									Context context = getApplicationContext();
									String urlPath = GuideStore.resolveImageUrl(checking.path+"_header_img"+
											(prefs.isHiRes() ? "@2x" : "")+".gnp", "graphics", context);
									String graphicsFile = checking.path+"_header_img"+(prefs.isHiRes() ? "@2x" : "")+".gnp";
									AppUtils.writeStream( AppUtils.openHttpStream(urlPath), StoragePaths.getInstance(context).getGraphicsDir(checking.path)+"/"
											+(graphicsFile != null && graphicsFile.lastIndexOf(".") > 0 ? graphicsFile.substring(0, graphicsFile.lastIndexOf(".")) : graphicsFile));
				
									System.gc();
									completed = true;
								} catch (Exception e) {
									completed = false;
								}
							}
						};
						enqueueTask(graphicTask);
					}
					// add task download database
					if (!checking.hasDownload) {
						// Downloads the POI database parts. Selected guides use "poi_db_pre", with
						// each entry resolved through GuideStore.getFileUrl after getInstance for
						// the destination. Other guides use the "poi_db" URLs as they are. A
						// missing array makes length() throw, and the catch turns that into a
						// failed task.
						DownloadCTTask databaseTask = new DownloadCTTask(this,
								context.getString(R.string.Downloading_Poi_Database),
								destination) {
							@Override
							public void run() {
								try {
									Context context = getApplicationContext();
									JSONArray array = selectedGuide ? config.optJSONArray("poi_db_pre")	: config.optJSONArray("poi_db");
									int len = array.length();
									String[] urls = new String[len];
									for (int i = 0; i < len; i++) {
										String url = null;
										if (selectedGuide) {
											GuideStore.getInstance(context, destination);
											url = GuideStore.getFileUrl(array.getString(i));
										} else {
											url = array.getString(i);
										}
										urls[i] = url;
									}
									String file = StoragePaths.getPoiDbName(checking.path, context);
									String dir = StoragePaths.getInstance(context).getDatabaseDir();
									String dbPath = dir + "/" + file;

									// optInt gives 0 when the size key is absent.
									// downloadWithRetries only replaces -1 with the server's
									// content length, so 0 stays and simply skips its free-space
									// estimate.
									int size = selectedGuide ? config.optInt("poi_db_pre_size") : config.optInt("poi_db_size");
									completed = downloadWithRetries(size,dir, file,dbPath, destination,product, urls, len, new CodeSource() {

												@Override
												public int getCode() {
													Context ctx = getApplicationContext();
													// Validation succeeds only if
													// DataInstaller.upgradeMapDatabase succeeds; the
													// trip is then marked loaded under path + "_" +
													// state. Returning -1 makes downloadWithRetries
													// report the download as failed.
													if (DataInstaller.upgradeMapDatabase(destination, ctx)) {
														AppPreferences.setTripLoaded(ctx,checking.path+"_"+appState,true);

														// When the map is already unzipped and sized, this
														// validator also sets the default-favorite key and
														// sends code 128. For example, path hash 12345 and
														// state 1 give HAS_DEFAULT_FAVORITE_12345-1. When
														// the map is not yet unzipped, the map task's
														// validator does this instead.
														if ((checking.hasUnzip && checking.sizeOk)) {
															String favoriteKey = "HAS_DEFAULT_FAVORITE_" + checking.path.hashCode() + "-"+ appState;
															prefs.putSecureBoolean(favoriteKey, true);

															prefs.putSecureBoolean("IS_DOWNLOADING_DATA",true);

															DownloadManadgerCTIntentService.this.sendStatus(128, checking.path, appState);
														}
														return 0;
													} else {
														return -1;
													}
												}

											}, this);
								} catch (Exception e) {
									completed = false;
								}
							}
						};
						enqueueTask(databaseTask);
					}

					// Queued when the size check or the database download is outstanding. isReady
					// always returns true, so this task completes unless its body throws. When the
					// map is already unzipped, it also sets the favorite key and sends 128.
					if (!checking.sizeOk || !checking.hasDownload) {
						enqueueTask(new DownloadCTTask(this, context.getString(R.string.Downloading_Poi_Database),
								destination) {
							@Override
							public void run() {
								try {
									String path = checking.path;
									completed = isReady();
									if (checking.hasUnzip && completed) {
										String favoriteKey = "HAS_DEFAULT_FAVORITE_"
												+ checking.path.hashCode() + "-"
												+ appState;
										prefs.putSecureBoolean(favoriteKey, true);
										prefs.putSecureBoolean("IS_DOWNLOADING_DATA",
												true);
										DownloadManadgerCTIntentService.this.sendStatus(128,
												checking.path, appState);
									}
								} catch (Exception e) {
									completed = false;
								}
							}
						});
					}

					// Downloads the "mapv3" parts into the guide's data directory under
					// getDataNameV3. Its validator requires MtripUtils.isMapFileReady. It then
					// sends a completion broadcast tagged "MV3", sets the favorite and busy flags,
					// and sends 128.
					if (!checking.hasUnzip) {
						DownloadCTTask mapTask = new DownloadCTTask(this, context
								.getString(R.string.Downloading_map_data),
								destination) {
							@Override
							public void run() {
								try {
									Context context = getApplicationContext();
									JSONArray array = config.optJSONArray("mapv3");
									int len = array.length();
									String[] urls = new String[len];
									for (int i = 0; i < len; i++) {
										urls[i] = array.getString(i);
									}
									
									String dir = StoragePaths.getInstance(
											context).getDataDir(
											checking.path);
									String file = StoragePaths
											.getInstance(context).getDataNameV3();
									String fullName = dir + "/"
									+ StoragePaths.getInstance(
											context).getDataNameV3();

									completed = downloadWithRetries(
											config.optInt("mapv3_size"),
											dir, file, fullName,
											destination,
											product, urls, len,
											new CodeSource() {
												@Override
												public int getCode() {
													if (MtripUtils.isMapFileReady(getApplicationContext(),destination)) {
														sendCompletionBroadcast(true,"MV3");

														String favoriteKey = "HAS_DEFAULT_FAVORITE_" + checking.path.hashCode() + "-" + appState;
														prefs.putSecureBoolean(favoriteKey, true);
														prefs.putSecureBoolean("IS_DOWNLOADING_DATA",true);

														DownloadManadgerCTIntentService.this.sendStatus(128,checking.path, appState);
														return 0;
													} else {
														return -1;
													}

												}

											}, this);
								} catch (Exception e) {
									completed = false;
								}
							}

						};
						enqueueTask(mapTask);
					} else if (checking.sizeOk && checking.hasDownload) {
						String favoriteKey = "HAS_DEFAULT_FAVORITE_"
								+ checking.path.hashCode() + "-"
								+ appState;
						prefs.putSecureBoolean(favoriteKey, true);
						prefs.putSecureBoolean("IS_DOWNLOADING_DATA",
								true);
						sendStatus(128,
								checking.path, appState);
					}

					// check for graphics
					if (!checking.verified) {
						// Downloads the "graphics" archive into <graphics dir>/graphics, with
						// parts named gr_web_<i> and the joined file gr_web. Selected guides get
						// the same GuideStore URL resolution as the database.
						DownloadCTTask graphicTask = new DownloadCTTask(this,
								context.getString(R.string.Downloading_graphic_data),
								destination) {
							@Override
							public void run() {
								try {
									Context context = getApplicationContext();
									JSONArray array = config
											.optJSONArray("graphics");
									int len = array.length();
									String[] urls = new String[len];
									for (int i = 0; i < len; i++) {
										String url = null;
										if (selectedGuide) {
											GuideStore.getInstance(
													context, destination);
											url = GuideStore.getFileUrl(array.getString(i));
										} else {
											url = array.getString(i);
										}
										urls[i] = url;
									}
									String file = "graphics_web";
									String dir = StoragePaths.getInstance(context)
											.getGraphicsDirFor(checking.path)
											+ "/graphics";
									String graphicFullName = dir
											+ "/gr_web";
									completed = downloadWithRetries(
											config.optInt("graphics_size"),
											dir, file, graphicFullName,
											destination, product, urls, len,
											new CodeSource() {
												@Override
												public int getCode() {
													Context context = getApplicationContext();
													// After MtripUtils.hasGraphics passes, .jpg, .png
													// and .gif files in the folder are renamed to .gnp.
													// The header image for the lowercased destination is
													// then copied out to the guide's graphics directory
													// with a .gnp suffix. A missing header file falls
													// through to -1 and fails the download.
													if (MtripUtils.hasGraphics(context,checking.path)) {
														AppUtils.renameFilesIn(dir, ".jpg",".gnp");
														AppUtils.renameFilesIn(dir,".png", ".gnp");
														AppUtils.renameFilesIn(dir,".gif", ".gnp");
														try {
															boolean isHiDpi = prefs.isHiRes();
															AppUtils.writeStream(new FileInputStream(
																			new File(dir+ "/"
																					+ destination
																							.toLowerCase(Locale
																									.getDefault())
																					+ "_header_img"
																					+ (isHiDpi ? "@2x"
																							: ""))),
																	StoragePaths
																			.getInstance(
																					context)
																			.getGraphicsDir(
																					checking.path)
																			+ "/"
																			+ destination
																					.toLowerCase(Locale
																							.getDefault())
																			+ "_header_img"
																			+ (isHiDpi ? "@2x"
																					: "")
																			+ ".gnp");
															return 0;
														} catch (FileNotFoundException e) {
														}
													}

													return -1;
												}

											}, this);

								} catch (Exception e) {
									completed = false;
								}
							}
						};
						enqueueTask(graphicTask);
					}

					// Street routing data is stored under the trip's product SKU. If TripDao
					// already finds every street file, the task completes without downloading; the
					// finally block still releases the DAO.
					if (!checking.hasTrip) {
						DownloadCTTask streetTask = new DownloadCTTask(this,
								context.getString(
										R.string.Downloading_routing_data),
								destination) {
							@Override
							public void run() {
								TripDao dao = null;
								try {
									dao = new TripDao(
											getApplicationContext(),
											checking.path, false);

									if (MtripUtils
											.hasAllStreetsFiles(getApplicationContext(),dao)) {
										completed = true;
										return;
									}
									// The SKU is read, then the DAO is released and set to null so
									// the finally block does not release it a second time. Without
									// a SKU the route directory cannot be named, so the task
									// fails.
									final String productSku = dao.getProductSku();
									dao.release();
									dao = null;
									if (productSku == null) {
										completed = false;
										return;
									}
									Context context = getApplicationContext();
									JSONArray array = config.optJSONArray("route_street");
									int len = array.length();
									String[] urls = new String[len];
									for (int i = 0; i < len; i++) {
										urls[i] = array.getString(i);
									}
									String file = "route_db";
									String dir = StoragePaths.getInstance(
											context).getRouteDir(productSku);
									String dbFullName = dir
											+ "/r_db";
									// Valid once MtripUtils.hasStreetsFiles finds the files for
									// the SKU. The metro task uses the same route_db and r_db
									// names in the same route directory, so their part files, log
									// files and prefs key share names.
									completed = downloadWithRetries(
											config.optInt("route_street_size"),
											dir, file, dbFullName,
											destination, product, urls, len,
											new CodeSource() {

												@Override
												public int getCode() {
													return (MtripUtils
															.hasStreetsFiles(
																	getApplicationContext(),
																	productSku) ? 0
															: -1);
												}
											}, this);
								} catch (Exception e) {
									completed = false;
								} finally {
									try {
										if (dao != null) {
											dao.release();
										}
									} catch (Exception e) {
										completed = false;
									}
								}
							}
						};
						enqueueTask(streetTask);
					}

					// Same flow as the street task, but driven by hasMap and using the
					// "route_metro" array, its size key and the metro file checks.
					if (!checking.hasMap) {
						DownloadCTTask metroTask = new DownloadCTTask(this,
								context.getString(
										R.string.Downloading_routing_data),
								destination) {
							@Override
							public void run() {
								TripDao dao = null;
								try {
									dao = new TripDao(
											getApplicationContext(),
											checking.path, false);

									if (MtripUtils
											.hasAllMetroFiles(getApplicationContext(),dao)) {
										completed = true;
										return;
									}
									final String productSku = dao.getProductSku();
									dao.release();
									dao = null;
									if (productSku == null) {
										completed = false;
										return;
									}
									Context context = getApplicationContext();
									JSONArray array = config.optJSONArray("route_metro");
									int len = array.length();
									String[] urls = new String[len];
									for (int i = 0; i < len; i++) {
										urls[i] = array.getString(i);
									}
									String file = "route_db";
									String dir = StoragePaths.getInstance(
											context).getRouteDir(productSku);
									String dbFullName = dir
											+ "/r_db";
									completed = downloadWithRetries(
											config.optInt("route_metro_size"),
											dir, file, dbFullName,
											destination, product, urls, len,
											new CodeSource() {

												@Override
												public int getCode() {
													return (MtripUtils
															.hasMetroFiles(
																	getApplicationContext(),
																	productSku) ? 0
															: -1);
												}
											}, this);
								} catch (Exception e) {
									completed = false;
								} finally {
									try {
										if (dao != null) {
											dao.release();
										}
									} catch (Exception e) {
										completed = false;
									}
								}
							}
						};
						enqueueTask(metroTask);
					}

					// Gated by hasTrip, like the street task. A config with no "wiki" array counts
					// as success and stores KY_DO_NOT_CHECK_WIKI_n plus the path as true.
					if (!checking.hasTrip) {
						DownloadCTTask wikiTask = new DownloadCTTask(this,
								context.getString(
										R.string.Downloading_wiki_data),
								destination) {
							@Override
							public void run() {
								try {
									Context context = getApplicationContext();
									JSONArray array = config.optJSONArray("wiki");
									if (array == null) {
										completed = true;
										final AppPreferences appPrefs = AppPreferences
												.getInstance(context);
										appPrefs.putSecureBoolean(
												"KY_DO_NOT_CHECK_WIKI_n"
														+ checking.path, true);
										return;
									}

									int len = array.length();
									String[] urls = new String[len];
									for (int i = 0; i < len; i++) {
										urls[i] = array.getString(i);
									}

									String dir = StoragePaths.getInstance(
											context).getWikiDir(checking.path);
									String file = StoragePaths.getWikiFolderName(checking.selected);
									String fullName = dir + "/" + StoragePaths.getWikiFolderName(checking.selected);
									completed = downloadWithRetries(
											config.optInt("wiki_size"), dir,
											file, fullName, destination,
											product, urls, len,
											new CodeSource() {

												@Override
												public int getCode() {
													Context ctx = getApplicationContext();

													// Validation passes when
													// MtripUtils.isGuideUpdateReady holds. The path is
													// then handed to MtripUtils.emailGuidePackage and a
													// completion broadcast tagged "MV4" is sent.
													if (MtripUtils
															.isGuideUpdateReady(
																	ctx,
																	true,
																	checking.path)) {
														MtripUtils
																.emailGuidePackage(
																		ctx,
																		checking.path);
														sendCompletionBroadcast(
																true, "MV4");
														return 0;
													}
													return -1;

												}

											}, this);
								} catch (Exception e) {
									completed = false;
								}
							}
						};
						enqueueTask(wikiTask);
					}

					// check for picture
					if (!checking.hasAuth) {
						// Selected guides store their install key as true before the picture task
						// is even queued, then download "picture_pre" with GuideStore-resolved
						// URLs. In both branches the download is skipped, and the task counts as
						// completed, when MtripUtils.hasGuideUpdate is false.
						if (selectedGuide) {

							AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
							AppConfig.getInstance(getApplicationContext());
							String key = AppConfig.buildInstallKey(checking.path);
							prefs.putSecureBoolean(key,true);

							DownloadCTTask pictureTask = new DownloadCTTask(
									this,
									context.getString(R.string.Downloading_picture_data),
									destination) {
								@Override
								public void run() {
									try {
										Context context = getApplicationContext();
										if (!MtripUtils.hasGuideUpdate(
												context, destination)) {
											completed = true;
											return;
										}
										JSONArray array = config
												.optJSONArray("picture_pre");
										int len = array.length();
										String[] urls = new String[len];
										for (int i = 0; i < len; i++) {
											String url = null;
											if (selectedGuide) {
												GuideStore
														.getInstance(
																context,
																destination);
												url = GuideStore.getFileUrl(array
														.getString(i));
											} else {
												url = array.getString(i);
											}
											urls[i] = url;
										}
										String dir = StoragePaths.getInstance(
												context).getPicturesDir(
												checking.path);
										String file = StoragePaths.getDataName(
												context, true);
										String fullName = dir
												+ "/"
												+ StoragePaths.getDataName(
														context, true);
										completed = downloadWithRetries(
												config.optInt("picture_pre_size"),
												dir, file, fullName,
												destination, product, urls,
												len, new CodeSource() {

													@Override
													public int getCode() {
														// The picture archive is valid once
														// DataInstaller.resetDatabase succeeds for the path,
														// after which an "MV3" completion broadcast is sent.
														if (DataInstaller
																.resetDatabase(
																		checking.path,
																		checking.selected,
																		getApplicationContext())) {
															sendCompletionBroadcast(
																	true,
																	"MV3");
															return 0;
														} else {
															return -1;
														}

													}
												}, this);
									} catch (Exception e) {
										completed = false;
									}
								}
							};
							enqueueTask(pictureTask);
						} else {
							// Unselected guides download the "picture" array as plain URLs. If
							// that fails for any reason, they fall back to
							// DataInstaller.downloadPictures, so the task fails only when both
							// fail.
							DownloadCTTask pictureTask = new DownloadCTTask(
									this,
									context.getString(R.string.Downloading_picture_data),
									destination) {
								@Override
								public void run() {
									try {
										Context context = getApplicationContext();
										if (!MtripUtils.hasGuideUpdate(
												context, destination)) {
											completed = true;
											return;
										}
										JSONArray array = config
												.optJSONArray("picture");
										int len = array.length();
										String[] urls = new String[len];
										for (int i = 0; i < len; i++) {
											urls[i] = array.getString(i);
										}
										String dir = StoragePaths.getInstance(context).getPicturesDir(checking.path);
										String file = StoragePaths.getDataName(context, false);
										String fullName = dir
												+ "/"
												+ StoragePaths.getDataName(
														context, false);
										completed = downloadWithRetries(
												config.optInt("picture_size"),
												dir, file, fullName,
												destination, product, urls,
												len, new CodeSource() {

													@Override
													public int getCode() {
														getApplicationContext();
														if (DataInstaller
																.resetDatabase(
																		checking.path,
																		checking.selected,
																		getApplicationContext())) {
															sendCompletionBroadcast(
																	true,
																	"MV3");
															return 0;
														} else {
															return -1;
														}
													}
												}, this);
									} catch (Exception e) {
										completed = false;
									}
									if (!completed) {
										try {
											completed = DataInstaller
													.downloadPictures(
															destination,
															getApplicationContext(),
															this);
										} catch (Exception E) {
											completed = false;
										}
									}
								}
							};
							enqueueTask(pictureTask);
						}
					}
					// Pictures not marked ready get one more pass through
					// DataInstaller.downloadPictures, after every earlier task in queue order.
					if (!checking.ready) {
						DownloadCTTask pictureTask = new DownloadCTTask(this,
								context	.getString(R.string.Downloading_picture_data),
								destination) {
							@Override
							public void run() {
								try {
									completed = DataInstaller
											.downloadPictures(destination,
													getApplicationContext(),
													this);
								} catch (Exception E) {
									completed = false;
								}
							}
						};
						enqueueTask(pictureTask);

					}
					// Publishes the path hash and the state of the download in progress. The
					// finally block resets both to -1, and onCreate and onDestroy remove them.
					prefs.putSecureInt(
							"DISPLAY_PICTURE_ON_LOW_CONNEXION",
							checking.path.hashCode());
					prefs.putSecureInt(
							"DISPLAY_PICTURE_ON_HIGH_CONNEXION",
							isHidpi);

					// Maps the queue result to a broadcast. A result of 0 (nothing queued) sends
					// 125. A result of -1 waits two seconds and sends 122. A result of -9 sends
					// nothing here. No broadcast is sent at all if running was cleared meanwhile.
					int status = runTaskQueue();
				if (DownloadManadgerCTIntentService.running) {
					switch (status) {

					case 0: {
						sendStatusBroadcast(125,
								"", checking.path, checking.selected, isHidpi);
						break;
					}

					case -1: {
						// give time
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
						sendStatus(122,
								checking.path, isHidpi);
						break;
					}
					default: {
					}
					}
				}

			} catch (Exception e) {
				// An exception in the queue phase ends the run without a status broadcast; the
				// finally block still clears the shared state.
				return;
			} finally {
				if (getActiveDownloads() != null && !getActiveDownloads().isEmpty()) {
					// Rebuilds the active key: 300 for a selected guide or 400 otherwise, plus
					// path hash plus 2, plus state. For example, selected with hash 1000 and state
					// 1 gives 1303. The cast to Integer makes remove drop that value rather than
					// treat it as an index.
					int downloadHashCode = (checking.selected ? 300 : 400) + (checking.path.hashCode() + 2);
					List<Integer> activeDownloads = getActiveDownloads();
					activeDownloads.remove((Integer)((downloadHashCode + isHidpi)));
				}
				prefs.putSecureInt(
						"DISPLAY_PICTURE_ON_LOW_CONNEXION", -1);
				prefs.putSecureInt(
						"DISPLAY_PICTURE_ON_HIGH_CONNEXION", -1);
				prefs.putSecureBoolean("IS_DOWNLOADING_DATA",
						false);
				System.gc();
			}
		} catch (Exception e) {
			// Any failure before the queue phase, including while fetching the config, reports
			// code 121. A failure while sending that report is ignored.
			try {
				sendStatusBroadcast(121,
						getString(R.string.The_connection_to_the_server_failed,
								"(450)"), checking.path, checking.selected, isHidpi);
			} catch (Exception e1) {
			}
		}

	}

	/**
	 * Returns true unconditionally; the readiness task in startDownloads uses it as its completed
	 * flag.
	 */
	public static boolean isReady() {
		boolean validated = true;
		return validated;
	}

	/**
	 * Acts only on action 2, with BCD_DL_NCP defaulting to true. It first broadcasts mode 126 with
	 * the pair {100, 15}, then builds the FileChecking. A complete guide is reported with 126
	 * again. Otherwise startDownloads runs with "coupon" when AppPreferences.showsAccommodation
	 * holds for the app package, and with "full" when it does not.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {

    if (intent != null) {
      try {
        int mode = intent.getIntExtra("action", -1);
        switch (mode) {
          case 2: {
            String destination = intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER");
            boolean check = intent.getBooleanExtra("BCD_DL_NCP", true);
            intent.getStringExtra("BCD_NCP_SPEED_BIG_HACK_S4_PHONE");
            int bigHackS4MicPhone = intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1);

            // check the progress downloading
            FileChecking checking = null;

            try {
              if (broadcastIntent != null) {
                broadcastIntent.putExtra("mode", 126);
                broadcastIntent.putExtra("BRODCAST_INFO_INTENT", new int[]{100, 15});
                broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", "");
                broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", destination);
                broadcastIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", bigHackS4MicPhone);
                sendBroadcast(broadcastIntent);

                Context ctx = this.getApplicationContext();
                checking = DataInstaller.prepareFileChecking(ctx, destination, check);
                if (checking.isComplete()) {
                  sendStatus(126, checking.path, bigHackS4MicPhone);
                } else {
                  AppConfig.getInstance(ctx);
                  String appPackage = AppConfig.buildAppPackage(ctx, checking.path);
                  if (AppPreferences.showsAccommodation(appPackage, ctx)) {
                    startDownloads(checking, "coupon", bigHackS4MicPhone);
                  } else {
                    AppPreferences.isListPoiAroundMe(appPackage, ctx);
                    startDownloads(checking, "full", bigHackS4MicPhone);
                  }
                }
              }
            } catch (Exception e) {
              // Any exception reports 121 for the path, or "city_error" when prepareFileChecking
              // never returned.
              sendStatus(
                121,
                (checking != null ? checking.path : "city_error"),
                bigHackS4MicPhone
              );
            }
            break;
          }
          default: {
          }
        }
      } catch (Exception e) {
      }

    }
  }

	/**
	 * Sends mode 127 on the shared intent. Its bundle's ICS flag carries upFrozen and its
	 * file_name_key names the source, such as "MV3" on success or "route_db_uc_1" for a failed
	 * route download while still running.
	 */
	public final void sendCompletionBroadcast(boolean upFrozen, String sourceFile) {
		if (broadcastIntent != null) {
			broadcastIntent.putExtra(
					"mode",
					127);
			Bundle bundle = new Bundle();
			bundle.putBoolean("GINGERBREAD", false);
			bundle.putBoolean("ICS",
					upFrozen);
			bundle.putString("file_name_key", sourceFile);
			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", bundle);
			sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Convenience overload that forwards with force and duplicates true and no suffix.
	 */
	final boolean downloadWithRetries(int expectedSize, String dir, String file,
			String targetPath, String destination, String version, String[] urls, int len,
			CodeSource checker, DownloadCTTask task) {
		return downloadWithRetries(expectedSize, dir, file,
				targetPath, destination, version,
				urls, len, checker, true, true, task, null);
	}

	final boolean downloadWithRetries(int expectedSize, String dir, String file,
			String targetPath, String destination, String version, String[] urls, int len,
			CodeSource checker, boolean force, boolean duplicates,
			DownloadCTTask task, String suffix) {
		boolean canceled = false;
		OutputStream outputStream = null;
		int result = 0;
		int tries = 0;
		boolean split = false;
		try {
			// More than one URL means the parts must be joined; a single part is just renamed.
			split = urls.length > 1;
			DebugLog
					.getInstance()
					.log(" try download : " + file + " for " + destination
							+ " with " + len);
			int downloadLengh = 0;
			ArrayList<String> files = new ArrayList<String>();
			// Each pass handles part i. The loop also stops when running is cleared, leaving
			// completed parts and their log files for a later resume.
			for (int i = 0; i < len && running; i++) {
				String status = dir + "/mtrip_log_"
						+ file + "_" + i;
				String partialName = targetPath + "_" + i;
				File logFile = new File(status);
				File f = new File(partialName);
				// A part with both its file and its log file was finished by an earlier run and is
				// only added to the join list.
				if (logFile.exists() && f.exists()) {
					if (!files.contains(partialName)) {
						files.add(partialName);
					}
					continue;
				}
				if (urls == null || urls.length <= 0) {
					return false;
				}
				outputStream = null;
				InputStream input = null;
				HttpURLConnection connection = null;
				try {
					URL url = new URL(urls[i]);

					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(20 * 1000);
					connection.setConnectTimeout(20 * 1000);
					connection.setRequestMethod("GET");
					int downloadFrom = 0;
					try {
						// A part file without a log file is a partial download. Its length is sent
						// as the Range start and credited to downloadLengh, and the stream below
						// opens in append mode. For example, a 4096-byte partial file asks for
						// bytes=4096- and appends to it.
						if (f.exists()) {
							long length = f.length();
							downloadFrom = (int) length;
							downloadLengh += length;
							connection.setRequestProperty("Range", "bytes="
									+ length + "-");
						}
					} catch (Exception e) {
					}

					if (downloadFrom > 0) {
						outputStream = new FileOutputStream(
								AppUtils.createFileIfMissing(partialName), true);

					} else {
						outputStream = new FileOutputStream(
								AppUtils.createFileIfMissing(partialName));
					}
					connection.connect();
					DebugLog
							.getInstance()
							.log(" downloading : "
									+ urls[i]
									+ " for "
									+ destination
									+ " get "
									+ connection.getResponseCode()
									+ "/"
									+ connection.getResponseMessage());
					input = connection.getInputStream();
					byte data[] = new byte[1024];
					long lastUpdateTime = System.currentTimeMillis();
					long currentTime = 0;
					int total = 0;
					outputStream = new BufferedOutputStream(
							outputStream);
					// -1 means the caller did not know the size, so the server's Content-Length is
					// used. Once replaced, it is not queried again for later parts.
					if (expectedSize == -1) {
						expectedSize = connection.getContentLength();
					}

					// Reads 1 KB blocks until end of stream or until running is cleared.
					// downloadLengh keeps the running byte total across all parts for the progress
					// metrics, and total counts blocks.
					while (input != null && running) {
						int count = input.read(data);
						if (count <= 0) {
							break;
						}

						downloadLengh += count;
						total++;

						outputStream.write(data, 0, count);
						// report progress at most every 300 ms
						if (task != null
								&& currentTime >= 300) {
							lastUpdateTime = System.currentTimeMillis();
							int speed = 0;
							if (currentTime > 0 && total >= 0) {
								// Speed is blocks per millisecond by integer division, times 1000,
								// times 2/256. For example, 600 blocks over 300 ms gives 2, then
								// 2000, then 15 after truncation.
								speed = (int) (((total / currentTime) * 1000) * (2 / 256D));
							}

							int[] metrics = new int[] { expectedSize,
									downloadLengh, speed };
							task.sendStatus(metrics, null);
						}
						// Elapsed time since the last report, checked on the next block, so the
						// first report comes after at least 300 ms of reading.
						currentTime = System.currentTimeMillis()
								- lastUpdateTime;

					}
					DebugLog
							.getInstance()
							.log(" downloading : " + urls[i]
									+ " for " + destination + " done ");
				} catch (IOException e) {
					// An I/O error marks the part canceled after a two-second pause. The finally
					// block then disconnects and closes both streams, and a failed close also
					// counts as canceled.
					DebugLog.getInstance().log(
							MtripUtils.getStackTraceString(e));
					Thread.sleep(2000);
					canceled = true;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (Exception e) {
							canceled = true;
						}
					}
					if (input != null) {
						try {
							input.close();
						} catch (Exception e) {
							canceled = true;
						}
					}
				}
				// Only a clean part is recorded: the prefs key named file stores how many parts
				// are done (i + 1), the log file gets the version, and the path joins the list.
				try {
					if (!canceled) {
						if (f.exists()) {
							prefs.putSecureInt(
									file,
									(i + 1));
							AppUtils.writeTextFile(status, version);
							files.add(f.getAbsolutePath());
						}
					}
				} catch (Exception e) {
					canceled = true;
				}
				// A failed part is retried up to twice by decrementing i, giving three attempts in
				// all. When the size is known, the remaining share is estimated first. For
				// example, 100 MB over 4 parts at i = 1 leaves 75 MB, and the retry is dropped
				// (still canceled) if StringUtils.hasEnoughExternalSpace rejects 75 minus the free
				// MB.
				if (canceled && tries < 2) {
					if (expectedSize > 0) {
						long totalSize = expectedSize / len
								* (len - i);

						long estimatedNeeded = totalSize / (1024 * 1024) - StringUtils
								.getExternalFreeMb();
						if (!StringUtils.hasEnoughExternalSpace(estimatedNeeded)) {
							break;
						}
					}
					tries++;
					canceled = false;
					i--;
					continue;
				}
				// This break is reached once tries has reached 2 and canceled is still true, and
				// the merge below is then skipped.
				if (canceled && tries >= 2) {
					break;
				} else {
					// A part that succeeded resets the retry count for the next part.
					tries = 0;
				}
			}

			DebugLog.getInstance().log(
					" downloading : " + file + " for " + destination
							+ " done " + !canceled);
			if (!canceled) {

				boolean fileJoinedOk = false;
				// Joining is skipped once running is cleared, which leaves fileJoinedOk false.
				if (running) {
					fileJoinedOk = AppUtils.mergeFiles(
							files.toArray(new String[0]),
							targetPath, task);

				}
				// A failed join of split parts, or a part list shorter than len, discards every
				// part and log file so the next run starts over. For split parts, free space for
				// len copies of the first part's size is checked first. If there is not enough,
				// the method returns false and keeps the parts.
				if (!fileJoinedOk && (split || files.size() != len)) {
					DebugLog.getInstance().log(
							" can't joined " + fileJoinedOk + " splited "
									+ split);

					int storageNeeded = (int) new File(files.get(0))
							.length() * len;

					if (split && !fileJoinedOk) {
						if (!StringUtils.hasFreeExternal(storageNeeded / (1024 * 1024L))) {
							return false;
						}
					}

					prefs.removeSecure(file);
					for (int i = 0; i < len; i++) {
						File Logfile = new File(dir
								+ "/mtrip_log_"
								+ file + "_" + i);
						if (Logfile.exists()) {
							Logfile.delete();
						}
						Logfile = new File(targetPath + "_" + i);
						if (Logfile.exists()) {
							Logfile.delete();
						}
					}
					canceled = true;
				}

				if (!canceled) {
					// A single part is renamed to targetPath. In either case the file at
					// targetPath then becomes targetPath.zip, after any old zip is deleted.
					if (!split) {
						new File(files.get(0)).renameTo(new File(
								targetPath));
					}
					File packagedFile = new File(targetPath + ".zip");
					if (packagedFile.exists()) {
						packagedFile.delete();
					}
					new File(targetPath).renameTo(packagedFile);

					boolean unzipped = false;
					if (running) {
						unzipped = AppUtils.unzipToParent(targetPath + ".zip", task);
					}

					// After unzipping, the checker decides the result, and -1 counts as failure.
					// The prefs key, part files and log files are cleared whether or not
					// validation passed, so a failed check leads to downloading every part again.
					if (unzipped) {
						DebugLog.getInstance().log(
								" try validate downloaded file ");
						result = checker.getCode();
						DebugLog.getInstance().log(
								" try validate downloaded file " + result);
						prefs.removeSecure(file);
						for (int i = 0; i < len; i++) {
							File Logfile = new File(dir
									+ "/mtrip_log_"
									+ file + "_" + i);
							if (Logfile.exists()) {
								Logfile.delete();
							}
							Logfile = new File(targetPath + "_" + i);
							if (Logfile.exists()) {
								Logfile.delete();
							}
						}
						canceled = result == -1;
					} else {
						// An unzip failure, or an unzip skipped because running was cleared, also
						// clears all parts and logs and fails.
						prefs.removeSecure(file);
						for (int i = 0; i < len; i++) {
							File Logfile = new File(dir
									+ "/mtrip_log_"
									+ file + "_" + i);
							if (Logfile.exists()) {
								Logfile.delete();
							}
							Logfile = new File(targetPath + "_" + i);
							if (Logfile.exists()) {
								Logfile.delete();
							}
						}
						canceled = true;
					}

				}
			}

			// Any failure flushes the debug log and broadcasts a completion with upFrozen false
			// and file + "_uc_" + 1 if still running, or 0 if stopped.
			if (canceled) {
				DebugLog.getInstance().flushLog(getApplicationContext());
				sendCompletionBroadcast(false, file + "_uc_" + (running ? "1"
								: "0"));
			}

			return !canceled;
		} catch (Exception e) {
			// On an unexpected exception the method returns false. First, if the device is online
			// and a MtripUtils check is false, a DeviceLicense is constructed and its license
			// check run.
			e.getMessage();
			try {
				Context c = getApplicationContext();
				if (StringUtils.isOnline(c) && !MtripUtils.isPastJuneCutoff()) {
					new DeviceLicense(c);
					DeviceLicense.checkLicense();
				}
			} catch (Exception ex) {
			}
			return false;
		}
	}

	// 0: nothing queued, -1: every task completed while running, -9: failed or canceled
	private int runTaskQueue() {
		// Starts at 0 and becomes -9 as soon as there is work. Only a full pass with every task
		// completed while running turns it into -1.
		int status = 0;
		boolean dstatus = true;
		if (taskQueue != null && !taskQueue.isEmpty()) {
			status = -9;
			try {
				boolean first = true;
				System.gc();
				// Tasks run while the queue lock is held, so an enqueueTask call from another
				// thread waits until the queue loop ends.
				synchronized (taskQueue) {
					while (DownloadManadgerCTIntentService.running && taskQueue != null
							&& !taskQueue.isEmpty()) {
						DownloadCTTask task = taskQueue.removeFirst();
						// set dl result
						if (first) {
							// The first task announces the total as {taskCount, 0} before it runs.
							task.sendResult(new int[] { taskCount, 0 });
							first = false;
						}
						task.run();
						// dstatus stays true only while every task so far has completed. The first
						// failure sends that task's done signal and stops the loop, leaving later
						// tasks in the queue.
						dstatus &= task.completed;
						if (DownloadManadgerCTIntentService.running && !dstatus) {
							task.sendDone();
							break;
						} else if (DownloadManadgerCTIntentService.running
								&& !task.done) {
							// Tasks that did not set done advance the shared progress count, which
							// is sent as {taskCount, progress}.
							++progress;
							task.sendResult(new int[] { taskCount, progress });
						}
					}
					if (!DownloadManadgerCTIntentService.running && taskQueue != null) {
						// After a stop, leftover tasks are discarded.
						taskQueue.clear();
					}
				}
				if (dstatus && DownloadManadgerCTIntentService.running) {
					status = -1;
				}
			} catch (Exception e) {
			}
		}
		return status;

	}

	private void enqueueTask(DownloadCTTask task) {
		// Drops the task silently while running is false. The queue is recreated if onDestroy
		// nulled it, and notify wakes any thread waiting on the queue's monitor.
		boolean done = !DownloadManadgerCTIntentService.running;
		if (done)
			return;
		// add the task to the background Q
		if (taskQueue == null) {
			taskQueue = new LinkedList<DownloadCTTask>();
		}
		synchronized (taskQueue) {
			taskQueue.addLast(task);
			taskCount++;
			taskQueue.notify();
		}
	}
	
	/**
	 * Returns the static list itself, so callers' add, remove and clear change the shared state.
	 */
	public static synchronized List<Integer> getActiveDownloads() {
		return activeDownloads;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Clears busy flags and connection markers left over from an earlier run of the service.
		prefs = AppPreferences.getInstance(getApplicationContext());
		prefs.removeSecureKeys(new String[] { "DISPLAY_PICTURE_ON_LOW_CONNEXION", 
				"DISPLAY_PICTURE_ON_HIGH_CONNEXION" });
		prefs.removeSecure("IS_DOWNLOADING_PICTURE");
		prefs.removeSecure("IS_DOWNLOADING_WIKI");
		prefs.removeSecure("IS_DOWNLOADING_DATA");
	}

    // android.app.Service
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  try  {
		  int action = intent.getIntExtra("action", -1);
		  int isHiDpi = intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1);
		  String destination = intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER");
		  boolean ncp = intent.getBooleanExtra("BCD_DL_NCP", true);
		  // key of a running download: NCP offset + action + destination hash + state
		  int downloadHashCode = (ncp ? 300 : 400) + (action + destination.hashCode()) + isHiDpi;
		  // A request whose key is already in activeDownloads is passed on with a null intent,
		  // which onHandleIntent ignores, so the same download is not started twice. For action 2
		  // the key matches the one removed later: ncp true, hash 1000 and state 1 give 300 + 2 +
		  // 1000 + 1 = 1303.
		  if (getActiveDownloads().contains(downloadHashCode)) {
			return super.onStartCommand(null, flags, startId);
		  }
		switch (action) {

		// Action 3 stops everything. It empties the active list, clears running so queued tasks
		// and read loops end, removes the connection markers and broadcasts 125.
		case 3: {
			clearMessages();
			DownloadManadgerCTIntentService.running = false;
			prefs.removeSecureKeys(new String[] { "DISPLAY_PICTURE_ON_LOW_CONNEXION",
					"DISPLAY_PICTURE_ON_HIGH_CONNEXION" });
			sendStatusBroadcast(125, "", destination, ncp, isHiDpi);
			break;
		}

		// Action 4 answers, with mode 129, whether the action-2 download for this destination is
		// active, using the +2 key. The intent is not handed on.
		case 4: {
			if (broadcastIntent == null) {
				return super.onStartCommand(null, flags, startId);
			}
			broadcastIntent.putExtra("mode",
					129);
			broadcastIntent.putExtra("IS_DOWNLOADING", getActiveDownloads().contains((ncp ? 300 : 400) + (destination.hashCode() + 2) + isHiDpi));
			broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", destination);
			broadcastIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", isHiDpi);
			sendBroadcast(broadcastIntent);
			return super.onStartCommand(null, flags, startId);
		}

		// Action 128 always replies with mode 129 and IS_DOWNLOADING true, then hands on a null
		// intent.
		case 128: {
			if (broadcastIntent == null) {
				return super.onStartCommand(null, flags, startId);
			}
			broadcastIntent.putExtra("mode",
					129);
			broadcastIntent.putExtra("IS_DOWNLOADING", true);
			broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", destination);
			broadcastIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", isHiDpi);
			sendBroadcast(broadcastIntent);
			return super.onStartCommand(null, flags, startId);
		}
		// Action 132 has no effect beyond handing on a null intent.
		case 132: {
			return super.onStartCommand(null, flags, startId);
		}
		// Any other action, including 2, registers its key as active and broadcasts the starting
		// progress mode 126 before the real intent is passed on at the end.
		default: {
			getActiveDownloads().add((ncp ? 300 : 400) + (action + destination.hashCode()) + isHiDpi);
			broadcastIntent.putExtra("mode",
					126);

			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", new int[] {
					100, 15 });
			broadcastIntent
					.putExtra("BRODCAST_INFO_BUNDLE_TITLE", "");
			broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", destination);
			broadcastIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", isHiDpi);
			sendBroadcast(broadcastIntent);
			break;
		}
		}

	  } catch (Exception e) {
	    
	  }
		// Exceptions above, such as a missing destination extra, are swallowed, and the original
		// intent still reaches the superclass.
		return super.onStartCommand(intent, flags, startId);
	}

	 @Override
	public void sendBroadcast(Intent intent) {
		// Broadcasts stay inside the app through LocalBroadcastManager, so receivers must register
		// with it rather than with the context.
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		bm.sendBroadcast(intent);
	}

	@Override
	public final void clearMessages() {
		// Emptying the active list first lets any destination be started again after a stop.
		if (getActiveDownloads() != null) {
			getActiveDownloads().clear();
		}
		super.clearMessages();
	}

	/**
	 * Sends each status on a fresh intent with the shared action, so no extras from earlier
	 * broadcasts are carried over. Codes 121, 130, 131 and 125 also drop the active key, computed
	 * as 300 or 400 (by ncp) + hash + 2 + state.
	 */
	private void sendStatusBroadcast(int action, String message,
			String destination, boolean ncp, int isHiDpi) {
		if (broadcastIntent != null) {
			if (action == 121 ||
				action == 130 ||
				action == 131 ||
				action == 125) {
					getActiveDownloads().remove((Integer)((ncp ? 300 : 400) + (destination.hashCode() + 2) + isHiDpi));
			}
			Intent statusIntent = new Intent(broadcastIntent.getAction());
			statusIntent.putExtra("mode", action);
			// The message goes into both the info and the title extras.
			statusIntent.putExtra("BRODCAST_INFO_INTENT", message);
			statusIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", message);
			statusIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", destination);
			statusIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", isHiDpi);
			sendBroadcast(statusIntent);
		}
	}

	@Override
	public void onDestroy() {
		// Tears down shared state. running becomes false, which stops any loop still checking it.
		// The queue and prefs are set to null, the active list is emptied and the database
		// released. broadcastIntent becomes null, which the null checks on it elsewhere account
		// for.
		super.onDestroy();
		prefs.removeSecureKeys(new String[] { "DISPLAY_PICTURE_ON_LOW_CONNEXION",
				"DISPLAY_PICTURE_ON_HIGH_CONNEXION" });
		prefs.removeSecure( "IS_DOWNLOADING_PICTURE");
		prefs.removeSecure( "IS_DOWNLOADING_WIKI");
		prefs.removeSecure("IS_DOWNLOADING_DATA");
		DownloadManadgerCTIntentService.running = false;
		taskQueue = null;
		getActiveDownloads().clear();
		prefs = null;
		if (database != null) {
			database.release();
			database = null;
		}
		broadcastIntent = null;
	}

}
