/*
 * Stand-in for the push messaging SDK's instance id: getInstance().getToken() returns this
 * install's token, a random UUID made once and kept in the SharedPreferences file
 * "firebase_iid_stand_in" (key "token") of the application context.
 *
 * The app calls getInstance() without a context, so the context comes from the stand-in
 * services: FirebaseMessagingService and FirebaseInstanceIdService call attachContext(this) in
 * onCreate. If getToken() runs before any of them was created, the token is made and kept in
 * memory and written when a context is attached (unless that install already has a stored
 * token, which then wins). When a different application context is attached (a new
 * application, as in separate test runs), the token is read again from its preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private Context appContext;
    private String token;
    /** True while token was made without a context and is not yet stored. */
    private boolean unsaved;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Records the application context of the given context; called by the stand-in services. */
    public static void attachContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        INSTANCE.attach(app != null ? app : context);
    }

    private synchronized void attach(Context app) {
        if (app == appContext) {
            return;
        }
        appContext = app;
        String stored = prefs().getString(KEY_TOKEN, null);
        if (stored != null) {
            token = stored;
        } else if (token != null && unsaved) {
            save(token);
        } else {
            token = null;
        }
        unsaved = false;
    }

    /** This install's token; made on first call, never null. */
    public synchronized String getToken() {
        if (token == null && appContext != null) {
            token = prefs().getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (appContext != null) {
                save(token);
            } else {
                unsaved = true;
            }
        }
        return token;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void save(String value) {
        prefs().edit().putString(KEY_TOKEN, value).commit();
    }
}
