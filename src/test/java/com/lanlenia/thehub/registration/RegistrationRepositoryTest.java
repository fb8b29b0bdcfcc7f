/*
 * Checks RegistrationRepository on its own: getjsonDoctorData builds the doctor JSON, and
 * doctorRegistration posts it and returns the raw reply body. The request is read back from the
 * mock server to check its path, its content type and each field, and IsActive is expected to be
 * absent from this JSON.
 */
package com.lanlenia.thehub.registration;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import com.lanlenia.thehub.AppServer;
import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRepositoryTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;

    @Test
    public void doctorRegistrationPostsDoctorJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"Id\":5}"));
        RegistrationRepository repo = new RegistrationRepository(RuntimeEnvironment.getApplication());
        // The arguments are name, specialization, email, city id and mobile number, as the field
        // assertions below confirm.
        String json = repo.getjsonDoctorData("Rao", "CARDIOLOGIST", "rao@mail.com", "7", "9876543210");
        assertEquals("{\"Id\":5}", repo.doctorRegistration(json));
        RecordedRequest r = server.takeRequest(5, SECONDS);
        assertEquals("/api/Doctor/Register", r.getPath());
        assertTrue(r.getHeader("Content-Type").startsWith("application/json"));
        JSONObject o = new JSONObject(r.getBody().readUtf8());
        assertEquals("Rao", o.getString("FullName"));
        assertEquals("CARDIOLOGIST", o.getString("Specialisation"));
        assertEquals("7", o.getString("CityMasterId"));
        assertEquals("rao@mail.com", o.getString("Email"));
        assertEquals("9876543210", o.getString("MobileNumber"));
        assertFalse(o.has("IsActive"));
    }
}
