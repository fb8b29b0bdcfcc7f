/*
 * Stand-in for the push messaging SDK's receiving service. It is a plain android.app.Service:
 * each start (startService -> onStartCommand) turns the intent's extras into a RemoteMessage
 * (see RemoteMessage for which extras become data and which the notification body, e.g.
 * "message" -> getData().get("message"), "gcm.notification.body" -> getNotification().getBody())
 * and hands it to onMessageReceived on a worker thread, then calls stopSelf(startId).
 * Messages of one service instance are handled one after another, in start order.
 * A null intent is just stopped. onCreate also gives FirebaseInstanceId the application context.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private ExecutorService worker;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attachContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final RemoteMessage message = new RemoteMessage(intent.getExtras());
        worker().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /** Called on a worker thread once per received message. Does nothing by default. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            if (worker != null) {
                // Messages already queued are still delivered.
                worker.shutdown();
                worker = null;
            }
        }
        super.onDestroy();
    }

    private synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        return worker;
    }
}
