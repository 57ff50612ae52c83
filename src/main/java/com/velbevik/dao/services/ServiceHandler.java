package com.velbevik.dao.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of an {@link IntentService}'s worker thread: each message carries one started Intent
 * (obj) and its start id (arg1); once handled, the service stops itself for that start id, so it
 * ends when the last pending Intent is done.
 */
final class ServiceHandler extends Handler {

    private final IntentService service;

    ServiceHandler(IntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages run one at a time on this looper, so onHandleIntent calls never overlap, and
        // each stop request waits until its Intent is fully handled.
        service.onHandleIntent((Intent) msg.obj);
        service.stopSelf(msg.arg1);
    }
}
