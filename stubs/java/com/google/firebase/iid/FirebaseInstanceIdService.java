/*
 * Stand-in for the push messaging SDK's token service. An IntentService: each start
 * (startService -> onStartCommand, any intent) calls onTokenRefresh() on its worker thread, then
 * the service stops itself. onCreate gives FirebaseInstanceId the application context so the
 * token can be kept in this install's SharedPreferences.
 */
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attachContext(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onTokenRefresh();
    }

    /** Called on the worker thread when the service is started. Does nothing by default. */
    public void onTokenRefresh() {
    }
}
