/*
 * Stand-in for the push messaging SDK's receiving service. It is an IntentService: each start
 * (startService -> onStartCommand) turns the intent's extras into a RemoteMessage (see
 * RemoteMessage for which extras become data and which the notification body, e.g.
 * "message" -> getData().get("message"), "gcm.notification.body" -> getNotification().getBody())
 * and hands it to onMessageReceived on the worker thread, one message after another, in start
 * order; the service stops itself when none is left. onCreate also gives FirebaseInstanceId the
 * application context.
 */
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attachContext(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    /** Called on the worker thread once per received message. Does nothing by default. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
