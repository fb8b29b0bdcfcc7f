/*
 * Starts TheHubFCMIdService through create and startCommand and inspects the request that reaches
 * AppServer's MockWebServer. The phone-state permission and a stored user name are set up first. A
 * token refresh must post the current Firebase token and the user name to UpdateDeviceInfo and
 * keep the token in preferences.
 */
package com.lanlenia.thehub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanlenia.thehub.utils.CommonUtils;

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

@RunWith(RobolectricTestRunner.class)
public class TheHubFCMIdServiceTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;

    @Test
    public void tokenRefreshStoresTokenAndSendsDeviceInfo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new CommonUtils(RuntimeEnvironment.getApplication()).setUserNameToPreference("9876543210");
        // The one answer for the upload; its content is never checked.
        server.enqueue(new MockResponse().setBody("{}"));

        Robolectric.buildService(TheHubFCMIdService.class).create().startCommand(0, 1);

        // takeRequest waits up to ten seconds because the upload need not finish on the test
        // thread; if nothing arrives it returns null and getPath fails.
        RecordedRequest sent = server.takeRequest(10, TimeUnit.SECONDS);
        // Read after the request, so the expected value is the token the service had available.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("/api/Doctor/UpdateDeviceInfo", sent.getPath());
        JSONObject body = new JSONObject(sent.getBody().readUtf8());
        assertEquals(token, body.getString("FCMId"));
        assertEquals("9876543210", body.getString("UserName"));
        assertEquals(token, new CommonUtils(RuntimeEnvironment.getApplication()).getDeviceTokenFromPreference());
    }
}
