/*
 * Provides a start-only Service base: onCreate starts a named HandlerThread with a ServiceHandler
 * on its looper, and each start command is posted to that handler as a message carrying the Intent
 * and the start id. Subclasses supply onHandleIntent; clearMessages drops pending work and
 * onDestroy quits the looper.
 */
package com.velbevik.dao.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Base service that hands each started Intent to a handler running on its own background thread.
 */
public abstract class IntentService extends Service {
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String serviceName;
    private boolean redeliver;


    public IntentService(String name) {
        super();
        serviceName = name;
    }

    /**
     * Removes every pending message and callback, so Intents started but not yet handled are
     * dropped; valid only after onCreate has set handler.
     */
    public void clearMessages(){
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + serviceName + "]");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Nothing here sets redeliver, so this returns START_NOT_STICKY, and pending Intents are
        // not redelivered if the process is killed.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    	
        // Quitting the looper ends the worker thread; messages still pending are discarded.
        looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound, only started.
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);


}
