/*
 * Tests that DownloadService, started with an intent carrying a URL, file names, title and
 * notification id, fetches the file from the rule's mock HTTP server and reports progress and
 * outcome through the notification's title. Each test starts the service through a Robolectric
 * ServiceController and then polls the shadow NotificationManager. Meanwhile the main looper is
 * drained so that work posted back from background threads can run. The tests check the saved file
 * under filesDir/download, cleanup of the .part file, the stopping of the service and the
 * isolation of two concurrent downloads.
 */
package com.lanlenia.thehub.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import com.lanlenia.thehub.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule public final AppServer appServer = new AppServer();
    /**
     * Field initializers run in order, so appServer already exists when its server is read here.
     */
    private final MockWebServer server = appServer.server;
    private Application app;
    private NotificationManager nm;
    private ServiceController<DownloadService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    /**
     * The URLs point at localhost:8089, and the tests rely on the mock server answering there, as
     * the path check in titleAfterDownload shows. The .part name is derived by swapping the .mp4
     * suffix.
     */
    private Intent intent(String file, String title, int id) {
        return new Intent(app, DownloadService.class)
                .putExtra("Url", "http://localhost:8089/files/" + file).putExtra("fileName", file)
                .putExtra("partfileName", file.replace(".mp4", ".part")).putExtra("fileTitle", title)
                .putExtra("imageUrl", "http://localhost:8089/images/a.jpg").putExtra("notificationID", id);
    }

    private String title(int id) {
        return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 seconds in all. Each pass idles the main
     * looper so posted callbacks can change the title. After the limit it returns whatever title
     * is showing, so a stuck download fails the caller's assertion instead of hanging.
     */
    private String titleWhenDone(int id) throws Exception {
        for (int i = 0; i < 200 && title(id).equals("Downloading video"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return title(id);
    }

    /** The answer is queued only after the progress title is checked, so the download cannot end first. */
    private String titleAfterDownload(String file, String title, MockResponse answer) throws Exception {
        // The notification id is fixed at 7 and the start id is 1.
        controller = Robolectric.buildService(DownloadService.class, intent(file, title, 7)).create().startCommand(0, 1);
        assertEquals("Downloading video", title(7));
        server.enqueue(answer);
        assertEquals("/files/" + file, server.takeRequest(5, TimeUnit.SECONDS).getPath());
        return titleWhenDone(7);
    }

    @Test
    public void downloadsAsynchronouslyWithNotification() throws Exception {
        assertEquals("Download complete", titleAfterDownload("clip.mp4", "Clip", new MockResponse().setBody("VIDEO")));
        File dir = new File(app.getFilesDir(), "download");
        // The finished file is named after the title ("Clip"), not the URL's file name.
        assertEquals("VIDEO", new String(Files.readAllBytes(new File(dir, "Clip").toPath())));
        assertFalse(new File(dir, "clip.part").exists());
        // After completion the service has left the foreground and stopped itself.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Destroying the service keeps the completed notification, and no broadcast with that
        // action was ever sent.
        controller.destroy();
        assertEquals("Download complete", title(7));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("DownloadBroadCastReceiverName", sent.getAction());
        }
    }

    @Test
    public void serverErrorShowsFailedNotification() throws Exception {
        // A 404 answer ends as "Download failed" and leaves no file under the title's name.
        assertEquals("Download failed", titleAfterDownload("none.mp4", "None", new MockResponse().setResponseCode(404)));
        assertFalse(new File(app.getFilesDir(), "download/None").exists());
    }

    @Test
    public void aSecondDownloadLeavesTheRunningOneItsFilesAndNotification() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().equals("/files/fast.mp4")) return new MockResponse().setBody("FAST");
                // Every other path gets 40000 zero bytes throttled to 4096 bytes per 50 ms, about
                // 10 chunks or roughly 0.5 s, so the slow download is still running when the fast
                // one ends.
                return new MockResponse().setBody(new Buffer().write(new byte[40000]))
                        .throttleBody(4096, 50, TimeUnit.MILLISECONDS);
            }
        });
        controller = Robolectric.buildService(DownloadService.class, intent("slow.mp4", "Slow", 7)).create().startCommand(0, 1);
        // The same service instance gets a second start with notification id 9 and start id 2.
        controller.withIntent(intent("fast.mp4", "Fast", 9)).startCommand(0, 2);
        assertEquals("Download complete", titleWhenDone(9));
        assertEquals("Download complete", titleWhenDone(7));
        File dir = new File(app.getFilesDir(), "download");
        assertEquals("FAST", new String(Files.readAllBytes(new File(dir, "Fast").toPath())));
        // A full 40000 bytes shows that the second start neither truncated nor replaced the first
        // download's file.
        assertEquals(40000, new File(dir, "Slow").length());
    }
}
