package com.lanlenia.thehub.commongui.webhandler;

import static com.lanlenia.thehub.commongui.webhandler.WebActivityTest.request;
import static com.lanlenia.thehub.feed.FeedFragmentTest.dialogText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.login.LoginActivity;
import com.lanlenia.thehub.receiver.DownloadBroadCastReceiver;
import com.lanlenia.thehub.utils.CommonUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private static final String WEB = "http://localhost:8089/web/";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private MainActivity activity;
    private WebView webView;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the main looper lets the fragment transaction finish so the fragment's view,
        // and its WebView, exist.
        ShadowLooper.idleMainLooper();
        webView = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.webView);
    }

    private boolean tap(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url));
    }

    @Test
    public void loadsPageAndHandlesLinks() {
        launch();
        assertEquals(WEB + "Home/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(tap("thehub://clip.mp4&pic.jpg&Clip"));
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(DownloadBroadCastReceiver.class.getName(), intent.getComponent().getClassName());
        String extras = "";
        // All five extras are joined, each followed by a space, into one string so a single
        // assertion covers them, and a missing extra would show up as "null".
        for (String key : new String[]{"Url", "fileName", "partfileName", "fileTitle", "imageUrl"})
            extras += intent.getStringExtra(key) + " ";
        // Here the image extra is the link's image part exactly as given, pic.jpg, without a
        // server prefix.
        assertEquals("http://localhost:8089/files/clip.mp4 clip.mp4 clip.part Clip pic.jpg ", extras);

        CommonUtils utils = new CommonUtils(app);
        // The flag is set to true first so that the logout step below can be seen to reset it.
        utils.setOTPStatus(true);
        // An ordinary page is left to the WebView (false), and the assertion that follows shows no
        // activity was started for it.
        assertFalse(tap(WEB + "MedVideos"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(WEB + "Home/Logout");
        assertFalse(utils.getOTPStatusFromPreference());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsMessage() {
        // Clearing the active network info makes the fragment's connectivity check fail before any
        // page is requested.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertEquals("No internet connection. Please check your network and try again.", dialogText());
        // Null means loadUrl was never called.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
