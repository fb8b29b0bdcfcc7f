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

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    private String titleAfterDownload(String file, String title) throws Exception {
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("Url", "http://localhost:8089/files/" + file).putExtra("fileName", file)
                .putExtra("partfileName", file.replace(".mp4", ".part")).putExtra("fileTitle", title)
                .putExtra("imageUrl", "http://localhost:8089/images/a.jpg").putExtra("notificationID", 7);
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        assertEquals("Downloading video", shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("/files/" + file, server.takeRequest(5, TimeUnit.SECONDS).getPath());
        String shown = null;
        for (int i = 0; i < 200 && (shown == null || shown.equals("Downloading video")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TITLE);
            Thread.sleep(25);
        }
        return shown;
    }

    @Test
    public void downloadsAsynchronouslyWithNotification() throws Exception {
        server.enqueue(new MockResponse().setBody("VIDEO"));
        assertEquals("Download complete", titleAfterDownload("clip.mp4", "Clip"));
        File dir = new File(app.getFilesDir(), "download");
        assertEquals("VIDEO", new String(Files.readAllBytes(new File(dir, "Clip").toPath())));
        assertFalse(new File(dir, "clip.part").exists());
    }

    @Test
    public void serverErrorShowsFailedNotification() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("Download failed", titleAfterDownload("none.mp4", "None"));
        assertFalse(new File(app.getFilesDir(), "download/None").exists());
    }
}
