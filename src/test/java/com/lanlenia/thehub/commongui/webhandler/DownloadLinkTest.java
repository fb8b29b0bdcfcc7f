package com.lanlenia.thehub.commongui.webhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.home.MainActivity;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadLinkTest {
    private static final String IMG = "&http://localhost:8089/images/a.jpg&";
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder is created up front so the checks below can drop marker files into it.
        dir = new File(app.getFilesDir(), "download");
        dir.mkdirs();
    }

    /**
     * Returns the message text of a dialog still showing after the link is handled, or null when
     * no dialog showed.
     */
    private String tap(Activity activity, String link) {
        WebView webView = activity.findViewById(R.id.webView);
        // A true result means the client consumed the link instead of letting the WebView navigate
        // to it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        // The dialog is shown through the main looper, so the looper is drained before the dialog
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return an earlier dialog that is already dismissed, hence the
        // isShowing check.
        if (dialog == null || !dialog.isShowing()) return null;
        String msg = ((TextView) dialog.findViewById(R.id.textviewValidationMsg)).getText().toString();
        // The dialog is dismissed so the next tap does not find it still showing and report its
        // message again.
        dialog.dismiss();
        return msg;
    }

    /** Name and link-form checks, then the part-file messages, then a link that is handed to the receiver. */
    private Intent checkLinks(Activity activity) throws Exception {
        // These links must each be refused with no dialog and no broadcast: a parent-directory
        // segment in the video name, a title starting with "../", a title equal to "..", a title
        // with nested ".." segments, and a link with only two '&'-separated parts.
        for (String link : new String[]{"thehub://../x.mp4" + IMG + "T", "thehub://x.mp4" + IMG + "../T",
                "thehub://x.mp4" + IMG + "..", "thehub://x.mp4" + IMG + "T/../../T", "thehub://x.mp4&a.jpg"}) {
            assertNull(link, tap(activity, link));
        }
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A file named after title T marks that video as already downloaded, and y.part marks
        // another download as unfinished.
        assertTrue(new File(dir, "T").createNewFile());
        assertTrue(new File(dir, "y.part").createNewFile());
        // With both markers present, title T gets the already-downloaded message, so the title
        // check runs before the part-file check. Title U then falls through to the in-progress
        // message.
        assertEquals("This video is already downloaded.", tap(activity, "thehub://x.mp4" + IMG + "T"));
        assertEquals("Another download is in progress. Please wait until it finishes.",
                tap(activity, "thehub://x.mp4" + IMG + "U"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        assertTrue(new File(dir, "y.part").delete());
        // Once the part file is gone, title U passes every check, so no dialog shows and one
        // broadcast is sent.
        assertNull(tap(activity, "thehub://x.mp4" + IMG + "U"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        // The download URL is the server's /files/ path followed by the video name.
        assertEquals("http://localhost:8089/files/x.mp4", intent.getStringExtra("Url"));
        assertEquals("x.mp4", intent.getStringExtra("fileName"));
        // The part-file name swaps the video's extension for .part, for example x.mp4 becomes
        // x.part.
        assertEquals("x.part", intent.getStringExtra("partfileName"));
        assertEquals("U", intent.getStringExtra("fileTitle"));
        return intent;
    }

    @Test
    public void webActivityChecksDownloadLinks() throws Exception {
        checkLinks(Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("URL", "http://localhost:8089/web/home")).setup().get());
    }

    @Test
    public void webFragmentChecksDownloadLinks() throws Exception {
        Intent intent = checkLinks(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("http://localhost:8089/images/a.jpg", intent.getStringExtra("imageUrl"));
    }
}
