/*
 * Follows the pending-notification poll from start to end. The start-services broadcast schedules
 * a repeating alarm, and the alarm's intent starts GetPendingNotifsService. The service fetches
 * pending commands for the saved user name, acknowledges each one by Id and posts a notification
 * for it. The broadcast is sent twice to show that a second start still leaves a single alarm. Two
 * replies are queued up front, the pending list for the fetch and an empty object for the
 * acknowledgement.
 */
package com.lanlenia.thehub.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GetPendingNotifsServiceTest {
    private static final String ACTION = "com.lanlenia.thehub.receiver.StartServicesBrocastReceiver";
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;

    @Test
    public void startBroadcastSchedulesOneMinutePollThatRunsPendingCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The saved user name becomes the userName query parameter of the fetch.
        new CommonUtils(app).setUserNameToPreference("9876543210");
        // The Command holds "MEDSHORT:" followed by escaped JSON, and its Title, "Sleep well",
        // becomes the notification title.
        server.enqueue(new MockResponse().setBody("[{\"Id\":\"51\",\"Command\":"
                + "\"MEDSHORT:{\\\"Title\\\":\\\"Sleep well\\\",\\\"ShortDescription\\\":\\\"Eight hours\\\"}\"}]"));
        server.enqueue(new MockResponse().setBody("{}"));

        app.sendBroadcast(new Intent(ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // 60000 ms is a one-minute repeat interval.
        assertEquals(60000L, alarm.getIntervalMs());

        // Instead of moving the clock forward, the test takes the saved intent from the alarm's
        // PendingIntent and starts the service with it, as the alarm would.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(GetPendingNotifsService.class, fired).create().startCommand(0, 1);

        RecordedRequest fetch = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api/Notification/Pending?userName=9876543210", fetch.getPath());
        RecordedRequest ack = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api/Notification/Ack", ack.getPath());
        // The acknowledgement carries the Id from the pending list, "51".
        assertEquals("51", new JSONObject(ack.getBody().readUtf8()).getString("Id"));
        List<Notification> posted = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Sleep well", shadowOf(posted.get(0)).getContentTitle().toString());
    }
}
