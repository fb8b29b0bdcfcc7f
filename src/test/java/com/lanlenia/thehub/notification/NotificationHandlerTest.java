/*
 * Feeds push payloads to TheHubMessagingService by starting it with intent extras. It checks the
 * notification the service posts, the intent behind that notification and the acknowledgement sent
 * to the server. push queues an empty reply, starts the service with a new start id and waits for
 * the Ack request, whose IsAck field must read "true". The second test shows that a repeated Id is
 * still acknowledged but adds no second notification or NotificationStatus row. It also shows that
 * the payload is read from "gcm.notification.body" when it is not sent as "message".
 */
package com.lanlenia.thehub.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.TheHubMessagingService;
import com.lanlenia.thehub.database.TheHubDatabase;
import com.lanlenia.thehub.home.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    /**
     * The Title and ShortDescription of this MEDSHORT payload become the notification's title and
     * text.
     */
    private static final String FEED = "{\"Id\":7,\"Title\":\"Heart care\",\"ShortDescription\":\"Walk daily\"}";
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private ServiceController<TheHubMessagingService> service;
    /**
     * Incremented before each start, so every startCommand call gets a fresh id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(TheHubMessagingService.class).create();
    }

    private JSONObject push(String key, String value, String id) throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        Intent intent = new Intent().putExtra(key, value).putExtra("Id", id);
        service.withIntent(intent).startCommand(0, ++startId);
        RecordedRequest ack = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api/Notification/Ack", ack.getPath());
        JSONObject body = new JSONObject(ack.getBody().readUtf8());
        assertEquals("true", body.getString("IsAck"));
        return body;
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void medShortPushPostsNotificationOpeningMedShortsAndAcknowledges() throws Exception {
        assertEquals("41", push("message", "MEDSHORT:" + FEED, "41").getString("Id"));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Heart care", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Walk daily", shadowOf(posted.get(0)).getContentText().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        String from = open.getStringExtra("FromNotification");
        // The extra must be set and differ from "1" and "2", the values that MainActivityTest ties
        // to the Downloads page.
        assertFalse(from == null || from.equals("1") || from.equals("2"));
    }

    @Test
    public void repeatedIdIsOnlyAcknowledgedAndNotificationBodyIsUsedWithoutData() throws Exception {
        push("message", "MEDSHORT:" + FEED, "41");
        assertEquals("41", push("message", "MEDSHORT:" + FEED, "41").getString("Id"));
        assertEquals(1, notifications().size());
        TheHubDatabase db = new TheHubDatabase(RuntimeEnvironment.getApplication());
        try (Cursor rows = db.getReadableDatabase().rawQuery(
                "SELECT Command FROM NotificationStatus WHERE Id = 41", null)) {
            assertEquals(1, rows.getCount());
        }

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // A new Id under the "gcm.notification.body" key yields a second notification.
        push("gcm.notification.body", "MEDSHORT:{\"Title\":\"Lungs\",\"ShortDescription\":\"Breathe\"}", "42");
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        // The order of getAllNotifications is not relied on, so either entry may hold the new
        // title.
        assertTrue("Lungs".contentEquals(shadowOf(posted.get(0)).getContentTitle())
                || "Lungs".contentEquals(shadowOf(posted.get(1)).getContentTitle()));
    }
}
