/*
 * Runs background sync work for trip data, chosen by an integer "action" extra: 0 sends a
 * FacebookLoginTask request, 1 uploads pending user contributions directly, 3 builds an ordered
 * queue of SyncTask steps and drains it, and 4 stops a running sync. For action 3, scheduleSync
 * sets the static running flag and queues the steps: cleanup, migration, uploads for each city
 * SKU, optional update downloads and a preference flag. drainQueue then runs them in order,
 * reporting progress and a final mode through a local broadcast. Clearing running makes enqueue
 * drop new tasks and ends the drain after the current task. DAOs are created lazily and released
 * in onDestroy.
 */
package com.velbevik.dao.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.dao.JournalDao;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSyncManadgerIntentService extends IntentService {
	/**
	 * Static, so one stop request reaches every instance and every queued task; enqueue drops
	 * tasks and drainQueue's main loop ends whenever it is false.
	 */
	static boolean running = false;
	protected TripDao					tripDao;
	protected PictureCache				cacheDao;
	protected JournalDao				routeDao;
	protected VoyageDao				flightDao;
	DataSyncer							syncWorker;
	private FacebookLoginTask 			syncTask;
	/**
	 * Counts tasks added through enqueue over this instance's life and is sent as the total in
	 * each progress report.
	 */
	int									queuedCount	= 0;
	/**
	 * Number of finished tasks not marked active, reported with queuedCount; e.g. with queuedCount
	 * 8 the third such task reports [8, 3].
	 */
	private int							progress;
	/**
	 * One Intent reused by sendMode for every status broadcast; its extras are overwritten each
	 * time.
	 */
	Intent								broadcastIntent	= new Intent("com.velbevik.dl2");

	public AutoSyncManadgerIntentService() {
		super("AutoSyncRequestIntentService");

	}

	@Override
	public void sendBroadcast(Intent arg0) {
		// Copying the Intent snapshots its extras, so a later sendMode that mutates
		// broadcastIntent does not change one already handed to LocalBroadcastManager, which
		// delivers only inside the app process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(arg0));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int actionCode;
		try {
			// Action 4 is handled here, before super posts the Intent to the worker handler, so
			// the stop flag drops at once instead of waiting behind a sync already in progress.
			actionCode = intent.getIntExtra("action", -1);
			switch (actionCode) {
				case 4:
					AutoSyncManadgerIntentService.running = false;
					if (syncWorker != null)
						syncWorker.setRunning(AutoSyncManadgerIntentService.running);
					// Mode 125 is also what scheduleSync reports when its queue turned out empty.
					sendMode(125);
				break;
			}
		} catch (Exception e) {
			//
		}
		// Stop requests are still passed on to the base class; onHandleIntent later sees action 4
		// and does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each DAO and helper is released and nulled so the lazy getters would build fresh ones;
		// the static flag is reset so anything still checking it sees a stopped sync.
		if (tripDao != null)
			tripDao.release();	
		tripDao = null;
		if (cacheDao != null)
			cacheDao.context = null;
			cacheDao = null;
		if (routeDao != null)
			routeDao.close();
		routeDao = null;
		if (flightDao != null)
			flightDao.release();
		flightDao = null;
		if (syncTask != null)
			syncTask.close();
		syncTask = null;
		if (syncWorker != null)
			syncWorker.release();
			syncWorker = null;
		AutoSyncManadgerIntentService.running = false;
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		int actionCode;
		try {
			actionCode = intent.getIntExtra("action", -1);
			switch (actionCode) {
				case 0:
					// Runs only when the task type is enabled and the journal is published; the
					// task object is kept in syncTask and reused by later action-0 Intents.
					if (FacebookLoginTask.isEnabled(getApplicationContext()) && getRouteDao().isPublished()) {
						if (syncTask == null)
							syncTask = new FacebookLoginTask(getApplicationContext(), getTripDao(), getRouteDao());

						JSONObject requestParams = new JSONObject();
						// prepare, load and fillParams run before send, which is given the same
						// JSON object that fillParams received.
						syncTask.prepare();
						syncTask.load();
						syncTask.fillParams(requestParams);
						syncTask.send(requestParams);
					}
				break;
				case 1:
			
					// Action 1 uploads on this thread without the task queue, progress broadcasts
					// or the running flag: picture and POI corrections first, then suggestions,
					// ratings and reviews for each city SKU.
					if (syncWorker == null)
						syncWorker = new DataSyncer(getApplicationContext(), getTripDao(), getCacheDao());
					syncWorker.uploadCorrectionPictures();
					syncWorker.uploadPoiCorrections();

					for (String skuName : getTripDao().getCitySkus()) {
						syncWorker.uploadSuggestedPois(skuName);
						syncWorker.uploadRatings(skuName);
						syncWorker.uploadReviews(skuName);
					}
				break;

				case 3:
					// The worker must exist before scheduleSync, whose tasks call syncWorker
					// directly. GINGERBREAD maps to skipUpdates (default false) and COUNTER maps
					// to fullSync (default true).
					if (syncWorker == null)
						syncWorker = new DataSyncer(getApplicationContext(), getTripDao(), getCacheDao());
					scheduleSync(intent,
							intent.getBooleanExtra("GINGERBREAD", false),
							intent.getBooleanExtra("COUNTER", true));
				break;
			}
		} catch (Exception e) {
			//
		}
	}
	private void scheduleSync(final Intent intent, final boolean skipUpdates, boolean fullSync) {

		// Called for their side effect: the queued tasks read the tripDao and cacheDao fields
		// directly, so these must be set before any task runs.
		getTripDao();
		getCacheDao();

		// Must come before the enqueue calls, since enqueue drops tasks while the flag is false.
		AutoSyncManadgerIntentService.running = true;
		if (syncWorker != null)
			syncWorker.setRunning(AutoSyncManadgerIntentService.running);
	
		// Each SyncTask reports success through ready, and drainQueue ends the whole sync at the
		// first task left not ready; this cleanup step always ends ready, even if deletion throws.
		enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

			@Override
			public void run() {
				try {
					AppUtils.deleteRecursive(new File(StoragePaths.getInstance(getApplicationContext()).getPdfDir()));
					ready = true;
				} catch (Throwable t) {

				} finally {
					ready = true;
				}
			}
		});

	
		enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {
	
			@Override
			public void run() {
				try {
					tripDao.migrateCityIds();
				} catch (Exception e) {
	
				} finally {
					ready = true;
				}
			}
		});

		// -1. Upload Local Pictures
		if (intent == null || intent.getBooleanExtra("EXECUTE_SUGGEST", true)) {
			enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

				@Override
				public void run() {
					if (tripDao.hasSuggestablePictures())
						ready = syncWorker.uploadCorrectionPictures();

					// ready is forced true after the upload, here and in the next two steps, so a
					// failed upload does not stop the queue.
					ready = true;
				}
			});
		}

		// 0. Upload POI Corrections
		if (intent == null || intent.getBooleanExtra("EXECUTE_CORRECTION", true)) {
			enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {
	
				@Override
				public void run() {
					if (tripDao.hasPoiCorrections())
						ready = syncWorker.uploadPoiCorrections();
					ready = true;
				}
			});
		}

		// I. Upload Currencies Update Status
		if (fullSync && (intent == null || intent.getBooleanExtra("EXECUTE_CURRENCY", true))) {
			enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {
	
				@Override
				public void run() {
					ready = syncWorker.updateCurrencies();
					ready = true;
				}
			});
		}

		// II. Upload POI Ratings & Suggestions
		for (final String sku : tripDao.getCitySkus()) {
			if (AutoSyncManadgerIntentService.isStopped())
				break;

			if (intent == null || intent.getBooleanExtra("EXECUTE_SUGGEST", true)) {
				enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

					@Override
					public void run() {
						if (tripDao.hasUnsuggestedAttractions(sku))
							ready = syncWorker.uploadSuggestedPois(sku);

						ready = true;
					}
				});
			}

			if (intent == null || intent.getBooleanExtra("EXECUTE_CORRECTION", true)) {
				enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {
					@Override
					public void run() {
						if (tripDao.hasUserRatings(sku))
							ready = syncWorker.uploadRatings(sku);

						ready = true;
					}
				});
			}

			// EXECUTE_REVIEW set to false skips only this SKU's review task; with a null intent
			// reviews are always queued.
			if (intent != null && !intent.getBooleanExtra("EXECUTE_REVIEW", true))
				continue;

			enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

				@Override
				public void run() {
					if (tripDao.hasReviews(sku))
						ready = syncWorker.uploadReviews(sku);

					ready = true;

				}
			});
		}

		// III. Fetch Operations
		if (fullSync && (intent == null || intent.getBooleanExtra("EXECUTE_FETCH_OPERATION", true))) {
			enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {
				boolean	ok	= true;

				@Override
				public void run() {
					// With skipUpdates no manifest is fetched and the step counts as successful.
					if (skipUpdates) {
						ready = true;
						return;
					}
					try {
						String response = syncWorker.fetchUpdateManifest();
						// An empty manifest ends the step without setting ready here, leaving the
						// value it already holds.
						if (StringUtils.isEmpty(response))
							return;
						// Recorded before any update is applied so the follow-up task can tell
						// whether applying them changed the booking sync status.
						int previousStatus = tripDao.getBookingSyncStatus();
						JSONObject json = new JSONObject(response);
						JSONArray updates = json.getJSONArray("updates");
						// One download task per entry of the manifest's updates array, queued only
						// while the sync is still running.
						for (int i = 0; i < updates.length() && AutoSyncManadgerIntentService.running; i++) {
							final int index = i;
							// child tasks are queued on this task
							enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

								@Override
								public void run() {
									try {
										JSONObject update = updates.optJSONObject(index);
										String dataUrl = update.optString("data");

										// Reads once, then retries while the result is empty, the
										// device is online and fewer than three retries were made,
										// sleeping 5 s after each failed retry: offline gives one
										// attempt, and constant failure while online gives four
										// reads and 15 s of sleep.
										String data = AppUtils.readStream(AppUtils.openHttpStream(dataUrl), "ISO_8859_1", false);
										boolean error = StringUtils.isEmpty(data);
										int counter;
										for (counter = 0; error && StringUtils.isOnline(getApplicationContext()) && counter < 3; counter++) {
											data = AppUtils.readStream(AppUtils.openHttpStream(dataUrl), "ISO_8859_1", false);
											error = StringUtils.isEmpty(data);
											if (error)
												Thread.sleep(5000);
										}

										// Applies the parsed body with the entry's timestamp
										// (optLong yields 0 if it is absent); each download folds
										// its result into ok, which the follow-up task checks.
										if (!error)
											ready = syncWorker.applyUpdate(new JSONObject(data), update.optLong("timestamp"));
										else ready = false;

										ok &= ready;
									} catch (Exception e) {
										ready = false;
									}
								}
							});
						}

						// Queued after the download tasks; it fails the sync if any download
						// failed, otherwise it refreshes active flags only when the booking sync
						// status changed.
						enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

							@Override
							public void run() {
								try {
									if (!ok) {
										ready = false;
										return;
									}

									if (previousStatus != tripDao.getBookingSyncStatus())
										tripDao.refreshActiveFlags();

									ready = true;
								} catch (Throwable t) {
									ready = false;
								}
							}
						});

						ready = true;

						// ready is true at this point in run, so this popularity task is queued
						// when enabled.
						if (ready && fullSync && (intent == null || intent.getBooleanExtra("EXECUTE_POPULARITY", true))) {

							enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

								@Override
								public void run() {
									ready = syncWorker.updatePopularity();
								}
							});
						}
						enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

							// Returning true lets drainQueue's after-stop loop still run this
							// task, so representative pictures are refreshed even when a stop
							// comes while it waits in the service queue.
							@Override
							public boolean isCancelled() {
								return true;
							}
							@Override
							public void run() {
									tripDao.refreshRepresentativePictures();
								
								ready = true;
							}
						});
					} catch (Exception e) {
						//
					}
				}
			});
		}

		// IV. Flag pictures for a forced sync
		enqueue(new SyncTask(AutoSyncManadgerIntentService.this, "") {

			@Override
			public void run() {
				try {
					AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
					AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
					// The key joins a fixed prefix with the app name, so the flag is kept per app
					// name; this step always ends ready.
					appPreferences.putSecureBoolean("KY_FORCE_SYNC_PIC" + appConfig.getAppName(), true);
				} catch (Throwable t) {
	
				} finally {
					ready = true;
				}
			}
		});

		// drainQueue returns 0 for an empty queue, -1 when all tasks finished while still running,
		// and -9 on a failure or a stop, giving modes 125, 122 and 121. E.g. a stop arriving right
		// after running is set leaves the queue empty and reports 125.
		int queueStat = drainQueue();
		switch (queueStat) {
			case -1:
				sendMode(122);
			break;
			case 0:
				sendMode(125);
			break;
			default:
				sendMode(121);
			break;
		}
	}

	private void sendMode(int mode) {
		if (broadcastIntent != null) {
			broadcastIntent.putExtra("mode", mode);
			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", "");
			sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Service-level FIFO of top-level tasks, filled by enqueue and emptied by drainQueue; both
	 * lock on it.
	 */
	private LinkedList<SyncTask>	taskQueue	= new LinkedList<SyncTask>();

	private int drainQueue() {

		// Marks that the first task to run must still send the initial [queuedCount, 0] report.
		boolean start = true;
		if ((taskQueue == null || taskQueue.isEmpty()))
			return 0;

		try {
			boolean ok = true;
			// Held for the whole drain; enqueue calls made on this same thread while tasks run
			// re-enter the monitor, since Java locks are reentrant.
			synchronized (taskQueue) {

				// Main pass: each top-level task runs, then every child it queued runs before the
				// next top-level task. ok only ever goes from true to false, so the first task
				// left not ready gets sendDone and the drain ends.
				while (running && taskQueue != null && !taskQueue.isEmpty()) {
					SyncTask mainTask = taskQueue.removeFirst();

					if (start) {
						mainTask.sendResult(new int[]{queuedCount, 0});
						start = false;
					}

					mainTask.run();
					ok &= mainTask.ready;

					while (running && mainTask.hasQueued()) {
						SyncTask childTask = mainTask.next();
						childTask.run();
						ok &= childTask.ready;
						if (running && !ok) {
							childTask.sendDone();
							break;
						}

						// Tasks marked active are not counted as progress.
						if (running && !childTask.active) {
							progress++;
							childTask.sendResult(new int[]{queuedCount, progress});
						}
					}

					ok &= mainTask.ready;
					if (running && !ok) {
						mainTask.sendDone();
						break;
					}

					if (running && !mainTask.active) {
						progress++;
						mainTask.sendResult(new int[]{queuedCount, progress});
					}
				}

				// once stopped, only tasks that ask for it still run
				while (!running && taskQueue != null && !taskQueue.isEmpty()) {
					SyncTask mainTask = taskQueue.removeFirst();
					// After a stop only tasks whose isCancelled returns true run; the rest are
					// dropped, and this loop runs no child tasks.
					if (!mainTask.isCancelled())
						continue;

					if (start) {
						mainTask.sendResult(new int[]{queuedCount, 0});
						start = false;
					}

					mainTask.run();
					ok &= mainTask.ready;

					if (running && !ok) {
						mainTask.sendDone();
						break;
					}

					if (running && !mainTask.active) {
						progress++;
						mainTask.sendResult(new int[]{queuedCount, progress});
					}
				}


				// Whatever is left after a stop is discarded, so a later drain starts empty.
				if (!running && taskQueue != null)
					taskQueue.clear();

			}

			// A failure takes precedence; otherwise still running means success (-1), while a stop
			// or any exception gives -9.
			if (!ok)
				return -9;
			if (running)
				return -1;
			return -9;
		} catch (Exception e) {
			return -9;
		}
	}

	static boolean isStopped() {
		return !AutoSyncManadgerIntentService.running;
	}

	private void enqueue(SyncTask task) {

		// Tasks offered while stopped are dropped and not counted.
		if (!AutoSyncManadgerIntentService.isStopped()) {

			if (taskQueue == null)
				taskQueue = new LinkedList<SyncTask>();

			synchronized (taskQueue) {
				taskQueue.addLast(task);
				queuedCount++;
				taskQueue.notify();
			}
		}
	}

	private JournalDao getRouteDao() {
		// Built on the trip DAO, which getTripDao creates first if needed.
		if (routeDao == null)
			routeDao = new JournalDao(getApplicationContext(), getTripDao());
		return routeDao;
	}

	private TripDao getTripDao() {
		if (tripDao == null)
			tripDao = new TripDao(getApplicationContext());
		return tripDao;
	}

	private PictureCache getCacheDao() {

		if (cacheDao == null)
			cacheDao = new PictureCache(getApplicationContext());

		return cacheDao;
	}
}
