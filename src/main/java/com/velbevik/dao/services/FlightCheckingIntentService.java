/*
 * Schedules flight check-ins: action 0 walks the rows of VoyageDao.buildCityJoin, and for each
 * arrival at least 24 hours away with a known period position, CheckingFlightReceiver is asked to
 * fire 24 hours before that arrival. Work runs on the platform IntentService worker thread;
 * startChecking is the entry point and onDestroy releases the DAO.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import com.velbevik.dao.VoyageDao;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class FlightCheckingIntentService extends android.app.IntentService {

	protected VoyageDao	flightDao;

	public FlightCheckingIntentService() {
		
		super("FlightCheckingIntentService");
	}
	/**
	 * Returns AppUtils.secondsBetween from the current epoch time to time, and the caller below
	 * treats the result as seconds; the GMT calendar does not change the epoch value read as now.
	 */
	public static long millisUntil(long time) {
		return AppUtils.secondsBetween(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime(), time);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (flightDao != null)
			flightDao.release();
		flightDao = null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		int actionCode;
		try {
			actionCode = intent.getIntExtra("action", -1);
			switch (actionCode) {
			
				case 0:
					Cursor flightCursor = null;
					try {
						
						if (flightDao == null)
							flightDao = new VoyageDao(getApplicationContext());

						flightCursor = flightDao.buildCityJoin();
						while (flightCursor != null && flightCursor.moveToNext()) {
							long arrival = flightCursor.getLong(7);
							long ms=millisUntil(arrival);
							// Keeps rows at least 24 h ahead; e.g. 30 h away gives 108000 s and a
							// trigger of (108000 − 86400) × 1000 = 21,600,000 ms on the
							// elapsed-realtime clock, 6 h from now, which is 24 h before arrival.
							if ((ms>=0) && (((ms/60)/60) >= 24)) {
								long timeLeft = SystemClock.elapsedRealtime() + ((ms-86400) * 1000);
								String latlngStr = flightDao.getPeriodPosition(flightCursor.getInt(6));
								// Rows whose period has no position are skipped.
								if (StringUtils.isEmpty(latlngStr))
									continue;
								CheckingFlightReceiver.scheduleFlightCheckIn(getApplicationContext(), flightCursor.getString(2), flightCursor.getString(1), flightCursor.getString(0), flightCursor.getInt(3), timeLeft, latlngStr, arrival);
							}
						}

					} catch (Exception e) {
						//
					} finally {
						// Closed even when scheduling throws.
						if (flightCursor != null)
							flightCursor.close();
					}
				break;
			}
		} catch (Exception e) {
			//
		}
	}

	public static void startChecking(Context context) {
		Intent intent = new Intent(context, FlightCheckingIntentService.class);
		intent.putExtra("action", 0);
		context.startService(intent);
	}

}
