/*
 * Runs the video download flow. A "DownloadBroadCastReceiverName" broadcast carrying the URL, file
 * names, title and image URL makes the receiver start DownloadIntentService, and the test then
 * creates and starts the service with that same intent. The dispatcher serves a small video, a
 * thumbnail and a slow 400000-byte body, and returns 404 for anything else, so success, failure
 * and cancellation can each be reached. Notifications use the intent's "notificationID" for
 * progress and that id plus one for the final result. waitFor polls because the outcome does not
 * appear synchronously.
 */
package com.lanlenia.thehub.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.home.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadIntentServiceTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private Application app;
    private File dir;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Downloads land in files/download, named after the title.
        dir = new File(app.getFilesDir(), "download");
        nm = app.getSystemService(NotificationManager.class);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().equals("/files/clip.mp4")) return new MockResponse().setBody("VIDEO");
                if (r.getPath().equals("/images/clip.jpg")) return new MockResponse().setBody("JPG");
                // At 4096 bytes per 100 ms, the 400000-byte body takes about 98 chunks, close to
                // ten seconds, which is long enough for a stop broadcast to arrive mid-transfer.
                if (r.getPath().equals("/files/slow.mp4")) return new MockResponse()
                        .setBody(new Buffer().write(new byte[400000])).throttleBody(4096, 100, TimeUnit.MILLISECONDS);
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    private Intent broadcast(String file, String title) {
        app.sendBroadcast(new Intent("DownloadBroadCastReceiverName")
                .putExtra("Url", "http://localhost:8089/files/" + file).putExtra("fileName", file)
                .putExtra("partfileName", file.replace(".mp4", ".part")).putExtra("fileTitle", title)
                .putExtra("imageUrl", "http://localhost:8089/images/clip.jpg"));
        // Idling the main looper lets the receiver run and start the service. The returned intent
        // includes the extras the receiver added, such as notificationID.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadIntentService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private DownloadIntentService start(Intent intent) {
        return Robolectric.buildService(DownloadIntentService.class, intent).create().startCommand(0, 1).get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of 25 ms, roughly five seconds, idling the main looper each time.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void downloadSavesVideoThumbnailAndNotifiesCompletion() throws Exception {
        Intent intent = broadcast("clip.mp4", "My clip");
        final int id = intent.getIntExtra("notificationID", 0);
        DownloadIntentService service = start(intent);
        waitFor(() -> shadowOf(nm).getNotification(id + 1) != null);

        // The channel named after the package must not be disabled.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, nm.getNotificationChannel(app.getPackageName()).getImportance());
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals("Downloading video", progress.extras.getString(Notification.EXTRA_TITLE));
        // The progress notification opens MainActivity with "1", the value tied to the
        // stop-download dialog, while the finished notification below uses "2".
        assertEquals("1", shadowOf(progress.contentIntent).getSavedIntent().getStringExtra("FromNotification"));
        // The video is saved under the bare title and the thumbnail under the title plus ".jpg".
        // The ".part" file and the progress notification are gone once the download completes.
        assertEquals("VIDEO", new String(Files.readAllBytes(new File(dir, "My clip").toPath())));
        assertEquals("JPG", new String(Files.readAllBytes(new File(dir, "My clip.jpg").toPath())));
        assertFalse(new File(dir, "clip.part").exists());
        Notification done = shadowOf(nm).getNotification(id + 1);
        assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(nm).getNotification(id));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("FromNotification"));
    }

    @Test
    public void failedOrStoppedDownloadRemovesPartFile() throws Exception {
        // An existing "gone.part" file must be deleted when the request for gone.mp4 gets a 404
        // and fails.
        dir.mkdirs();
        assertTrue(new File(dir, "gone.part").createNewFile());
        Intent intent = broadcast("gone.mp4", "Gone");
        final int id = intent.getIntExtra("notificationID", 0);
        start(intent);
        waitFor(() -> shadowOf(nm).getNotification(id + 1) != null);
        assertEquals("Download failed", shadowOf(nm).getNotification(id + 1).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(new File(dir, "gone.part").exists());

        // The failed request is taken off the record first. Since the next recorded path must be
        // slow.mp4, no request goes out for done.mp4 while a "Done" file already exists.
        assertEquals("/files/gone.mp4", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(new File(dir, "Done").createNewFile());
        start(broadcast("done.mp4", "Done"));
        // This stop broadcast is sent before the slow download starts, and the slow download still
        // sends its request afterwards.
        app.sendBroadcast(new Intent("stop_download"));
        shadowOf(Looper.getMainLooper()).idle();
        start(broadcast("slow.mp4", "Slow"));
        assertEquals("/files/slow.mp4", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Stopping mid-transfer must toast, clear every notification and leave neither the part
        // file nor the final file.
        app.sendBroadcast(new Intent("stop_download"));
        waitFor(() -> "Download cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(new File(dir, "slow.part").exists());
        assertFalse(new File(dir, "Slow").exists());
    }
}
