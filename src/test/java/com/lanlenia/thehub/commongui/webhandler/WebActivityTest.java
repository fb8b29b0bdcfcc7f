package com.lanlenia.thehub.commongui.webhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.*;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.utils.CommonUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "http://localhost:8089/web/MedVideos";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private WebActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The code is stored before each launch because the activity reads it from preferences
        // when it first loads the page.
        new CommonUtils(app).setAuthorizationCodeToPreference("code-1");
    }

    /**
     * The isSimple extra picks the mode, and setup() drives the activity through create, start and
     * resume, so the page load has already happened on return.
     */
    private void launch(boolean simple) {
        Intent intent = new Intent().putExtra("URL", PAGE).putExtra("isSimple", simple);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    /**
     * A minimal main-frame GET request with a gesture and no headers. It is package-visible and
     * static so WebFragmentTest can reuse it.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private boolean tap(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url));
    }

    @Test
    public void normalModeLoadsWithAuthHeaderAndFetchesThroughOkHttp() throws Exception {
        launch(false);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("code-1", shadowOf(webView).getLastAdditionalHttpHeaders().get("AuthorizationCode"));

        server.enqueue(new MockResponse().setBody("<p>page</p>"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse response = client.shouldInterceptRequest(webView, request(PAGE + "/list.js"));
        // The "\\A" delimiter makes the Scanner read the whole response stream as one token.
        assertEquals("<p>page</p>", new Scanner(response.getData()).useDelimiter("\\A").next());
        RecordedRequest recorded = server.takeRequest();
        // The path proves the intercepted request went to the mock server unchanged, carrying the
        // header added below.
        assertEquals("/web/MedVideos/list.js", recorded.getPath());
        assertEquals("code-1", recorded.getHeader("AuthorizationCode"));
        // A request to another host is not intercepted, and the unchanged request count of 1 shows
        // that OkHttp fetched nothing for it.
        assertNull(client.shouldInterceptRequest(webView, request("https://www.youtube.com/embed/x")));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void simpleModeLoadsPlainlyAndBackIconCloses() {
        launch(true);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // A null header map means the page was loaded without the additional-headers overload.
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
        activity.findViewById(R.id.txtBackIcon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksDownloadOrLoad() {
        launch(false);
        assertTrue(tap("thehub://clip.mp4&pic.jpg&Clip"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("DownloadBroadCastReceiverName", sent.get(0).getAction());
        assertEquals("http://localhost:8089/files/clip.mp4", sent.get(0).getStringExtra("Url"));
        // False lets the WebView load the page itself, and the broadcast count staying at 1 shows
        // no download was started.
        assertFalse(tap(PAGE + "/2"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
