/*
 * Runs BaseCompatActivity's three error-answer helpers on a real error, a normal answer, null,
 * empty text and non-JSON text. The cases fix the contract: an error yields its code and message,
 * anything else reads as UNKNOWN, and only non-JSON text makes the getters throw.
 */
package com.lanlenia.thehub;

import static org.junit.Assert.*;
import com.google.gson.JsonSyntaxException;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BaseCompatActivityTest {

    @Test
    public void errorAnswers() {
        BaseCompatActivity a = Robolectric.buildActivity(BaseCompatActivity.class).setup().get();
        String error = "{\"ErrCode\":\"101\",\"ErrMessage\":\"Invalid OTP\"}";
        assertTrue(a.isHavingErrorResponse(error));
        assertEquals("Invalid OTP", a.getErrorResponseMsg(error));
        assertEquals("101", a.getErrorResponseCode(error));
        // A missing ErrMessage falls back to UNKNOWN even when ErrCode is present.
        assertEquals("UNKNOWN", a.getErrorResponseMsg("{\"ErrCode\":\"500\"}"));

        // An empty ErrMessage beside normal keys is not taken as an error.
        String normal = "{\"IsValidateOtp\":true,\"ErrMessage\":\"\"}";
        assertFalse(a.isHavingErrorResponse(normal));
        assertEquals("UNKNOWN", a.getErrorResponseMsg(normal));
        assertEquals("UNKNOWN", a.getErrorResponseCode(normal));

        assertFalse(a.isHavingErrorResponse(null));
        assertEquals("UNKNOWN", a.getErrorResponseMsg(null));
        assertEquals("UNKNOWN", a.getErrorResponseCode(null));
        assertFalse(a.isHavingErrorResponse(""));
        assertEquals("UNKNOWN", a.getErrorResponseMsg(""));
        assertEquals("UNKNOWN", a.getErrorResponseCode(""));

        // For plain text the check answers false without throwing, but both getters let Gson's
        // JsonSyntaxException through, so a caller avoids it only by checking first.
        assertFalse(a.isHavingErrorResponse("Service unavailable"));
        assertThrows(JsonSyntaxException.class, () -> a.getErrorResponseMsg("Service unavailable"));
        assertThrows(JsonSyntaxException.class, () -> a.getErrorResponseCode("Service unavailable"));
    }
}
