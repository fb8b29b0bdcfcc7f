/*
 * Runs against the TheHubApplication that Robolectric builds from the manifest, so its onCreate
 * has already run when each test starts. The tests cover the fonts it loads, the cookie jar that
 * OkHttpService gives its client, the name and version read from the package, and the network
 * check.
 */
package com.lanlenia.thehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheHubApplicationTest {
    private final TheHubApplication app = (TheHubApplication) RuntimeEnvironment.getApplication();

    @Test
    public void fontsAreLoadedAtStart() {
        assertNotNull(TheHubApplication.fontawesome);
        assertNotNull(TheHubApplication.semiBoldfont);
        assertNotNull(TheHubApplication.regularfont);
        assertNotNull(TheHubApplication.boldfont);
    }

    @Test
    public void cookieJarSendsASessionCookieToEveryEndpointOfItsHost() {
        HttpUrl login = HttpUrl.get("http://localhost:8089/web/Account/GetOtp");
        // Path=/ makes the cookie match every path on localhost:8089, so the feed endpoint below
        // receives it too.
        Cookie session = Cookie.parse(login, "session=abc; Path=/");
        CookieJar jar = app.getCookieJar();
        jar.saveFromResponse(login, Collections.singletonList(session));

        // A second getCookieJar call still sees the saved cookie, so the store outlives a single
        // jar reference.
        assertEquals(Collections.singletonList(session), app.getCookieJar().loadForRequest(login));
        assertEquals(Collections.singletonList(session), jar.loadForRequest(HttpUrl.get("http://localhost:8089/api/Feed/List?pageNo=1")));
        // A different host gets nothing, as cookies are matched by domain.
        assertTrue(jar.loadForRequest(HttpUrl.get("http://example.com/web/Home/")).isEmpty());
    }

    @Test
    public void nameAndVersionComeFromThePackage() {
        assertEquals("The Hub", app.getApplicationName());
        assertEquals("1.0", app.getAppVersion());
    }

    @Test
    public void networkAvailabilityFollowsActiveNetwork() {
        assertTrue(app.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default device reports a connected network; clearing it must turn the
        // check false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(app.isNetworkAvailable());
    }
}
