/*
 * Stand-in for the push messaging SDK's message type: one message built from the extras of the
 * intent that started a FirebaseMessagingService.
 *
 * - getData(): every extra whose value is a String, except the keys starting with
 *   "gcm.notification." (other value types are skipped).
 * - getNotification(): null unless at least one "gcm.notification." key is present; then its
 *   getBody() is the String extra "gcm.notification.body" (null if that key is missing).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String NOTIFICATION_PREFIX = "gcm.notification.";
    static final String NOTIFICATION_BODY = NOTIFICATION_PREFIX + "body";

    private final Map<String, String> data;
    private final Notification notification;

    /** Builds the message from intent extras as described above; null gives an empty message. */
    public RemoteMessage(Bundle extras) {
        Map<String, String> map = new HashMap<String, String>();
        boolean hasNotification = false;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                // getString gives null for a value of another type.
                String value = extras.getString(key);
                if (key != null && key.startsWith(NOTIFICATION_PREFIX)) {
                    hasNotification = true;
                    if (NOTIFICATION_BODY.equals(key)) {
                        body = value;
                    }
                } else if (value != null) {
                    map.put(key, value);
                }
            }
        }
        this.data = Collections.unmodifiableMap(map);
        this.notification = hasNotification ? new Notification(body) : null;
    }

    /** The data part; never null, may be empty. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
