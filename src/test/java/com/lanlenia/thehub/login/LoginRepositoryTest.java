/*
 * Calls LoginRepository directly and inspects what reaches the mock server. Each request method
 * posts JSON built by the matching getjson method and returns the raw reply body. Replies A, B and
 * C are queued in order, so calls and replies pair up by sequence, and the requests are read back
 * with takeRequest in that same order. The second test covers the values used when no device token
 * or IMEI is available.
 */
package com.lanlenia.thehub.login;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Application;
import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.utils.CommonUtils;
import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LoginRepositoryTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private Application app;
    private LoginRepository repo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        repo = new LoginRepository(app);
    }

    /**
     * Every login call must send JSON and no AuthorizationCode header, even though the first test
     * stores one.
     */
    private JSONObject received(String path) throws Exception {
        RecordedRequest r = server.takeRequest(5, SECONDS);
        assertEquals(path, r.getPath());
        assertTrue(r.getHeader("Content-Type").startsWith("application/json"));
        assertNull(r.getHeader("AuthorizationCode"));
        return new JSONObject(r.getBody().readUtf8());
    }

    @Test
    public void requestFormsPostTheirJson() throws Exception {
        CommonUtils prefs = new CommonUtils(app);
        // The stored token must appear as FcmId or FCMId in the bodies. The stored authorization
        // code is there to show it is not sent.
        prefs.setDeviceTokenData("tok9");
        prefs.setAuthorizationCodeToPreference("AUTH7");
        for (String body : new String[]{"A", "B", "C"})
            server.enqueue(new MockResponse().setBody(body));
        assertEquals("A", repo.validateMobileNumber(repo.getjsonMobileValidationData("9876543210")));
        assertEquals("B", repo.validateOTP(repo.getjsonOtpValidationData("9876543210", "1234")));
        assertEquals("C", repo.updateDeviceInfo(repo.getjsonODeviceInfo("9876543210")));

        JSONObject m = received("/web/Account/GetOtp");
        assertEquals("9876543210", m.getString("Mobile"));
        assertEquals("tok9", m.getString("FcmId"));
        JSONObject o = received("/web/Account/ValidateOtp");
        assertEquals("1234", o.getString("Otp"));
        assertEquals("9876543210", o.getString("MobileNumber"));
        JSONObject d = received("/api/Doctor/UpdateDeviceInfo");
        assertEquals("9876543210", d.getString("UserName"));
        assertEquals("tok9", d.getString("FCMId"));
        // MacAddress is checked only for presence; its value is not asserted.
        assertTrue(d.has("MacAddress"));
        assertEquals("1.0", d.getString("AppVersion"));
    }

    @Test
    public void missingTokenAndImei() throws Exception {
        JSONObject m = new JSONObject(repo.getjsonMobileValidationData("9876543210"));
        assertEquals("UNKNOWN", m.getString("FcmId"));
        assertEquals("UNKNOWN", m.getString("ImeiNo"));
        JSONObject d = new JSONObject(repo.getjsonODeviceInfo("9876543210"));
        assertFalse(d.has("FCMId") || d.has("DeviceIMEI"));
    }
}
