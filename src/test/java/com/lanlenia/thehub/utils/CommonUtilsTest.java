/*
 * Tests CommonUtils against the Robolectric application. Values written through one instance must
 * be readable through a fresh instance, so they persist rather than sit in the object. The tests
 * also cover date formatting and comparison, file helpers limited to filesDir/download, Base64
 * round trips, checks on JSON server answers and the agent string built from the app's name and
 * version.
 */
package com.lanlenia.thehub.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private Application app;
    private CommonUtils utils;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        utils = new CommonUtils(app);
    }

    @Test
    public void storedValuesRoundTripAndHeadersCarryStoredAuthorizationCode() {
        assertFalse(utils.getOTPStatusFromPreference());
        // With no authorization code stored, the headers are an empty map rather than a map
        // holding a null value.
        assertEquals(Collections.emptyMap(), utils.getHeaders());

        utils.setOTPStatus(true);
        utils.setUserNameToPreference("9876543210");
        utils.setAuthorizationCodeToPreference("AUTH-1");
        utils.setDeviceTokenData("token-1");

        // A second instance on the same application reads back every stored value.
        CommonUtils later = new CommonUtils(app);
        assertTrue(later.getOTPStatusFromPreference());
        assertEquals("9876543210", later.getUserNameFromPreference());
        assertEquals("AUTH-1", later.getAuthorizationCodeFromPreference());
        assertEquals("token-1", later.getDeviceTokenFromPreference());
        // Once stored, the code is sent under the header key "AuthorizationCode".
        assertEquals(Collections.singletonMap("AuthorizationCode", "AUTH-1"), later.getHeaders());
    }

    @Test
    public void formattedDateShowsDayMonthYearAndEmptyForBadDate() {
        assertEquals("05 Mar, 2018", utils.getformattedDate("2018-03-05"));
        // Input that does not match the yyyy-MM-dd pattern yields an empty string rather than an
        // exception.
        assertEquals("", utils.getformattedDate("05/03/2018"));
    }

    @Test
    public void todayAndTwelveHourTimesCompareByTheirMeaning() throws Exception {
        // A Locale.US formatter builds today's date in the form the String overload expects; the
        // Date overload is checked with the parsed value.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = day.format(new Date());
        assertTrue(utils.IsCurrentDate(today));
        assertFalse(utils.IsCurrentDate("2018-03-05"));
        assertTrue(utils.IsCurrentDate(day.parse(today)));
        // A positive result means the first time is earlier: 09:30 AM is minute 570 and 01:15 PM
        // is minute 795.
        assertTrue(utils.dateComparison("09:30 AM", "01:15 PM") > 0);
    }

    @Test
    public void downloadFolderHelpersStayInsideDownloadFolder() throws Exception {
        File dir = new File(app.getFilesDir(), "download");
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "clip.part"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The helpers take the folder path ending in a separator, but plain file names for size
        // and rename.
        String path = dir + File.separator;

        assertTrue(utils.checkPartfileExist(path));
        assertEquals(3, utils.getFileSizeInBytes("clip.part"));
        // The separator in "../clip" is dropped, giving "..clip" in the same folder, so a rename
        // cannot leave the download folder.
        assertTrue(utils.renameFile("clip.part", "../clip"));
        assertTrue(new File(dir, "..clip").exists());
        assertFalse(utils.checkPartfileExist(path));
        // Renaming a file that is gone returns false, and its size reads as 0.
        assertFalse(utils.renameFile("clip.part", "other"));
        assertEquals(0, utils.getFileSizeInBytes("clip.part"));

        assertTrue(new File(dir, "next.part").createNewFile());
        // Deleting returns true when it removed some .part file and false when there was none to
        // remove.
        assertTrue(utils.deleteAllPartfile(path));
        assertFalse(new File(dir, "next.part").exists());
        assertFalse(utils.deleteAllPartfile(path));
    }

    @Test
    public void base64RoundTripsTextAndRejectsMalformedInput() {
        // Non-ASCII letters survive the round trip, so encoding and decoding use a charset that
        // covers them.
        String encoded = utils.EncodeStringtoBase64("Grüße, doctor");
        assertEquals("Grüße, doctor", utils.DecodeBase64BinarytoString(encoded));
        // Malformed Base64 input yields null instead of throwing.
        assertNull(utils.DecodeBase64BinarytoString("QUJDR"));
    }

    @Test
    public void serverAnswerChecks() {
        // A mobile answer counts as valid only with both Mobile and AuthorizationCode, and
        // non-JSON text is rejected.
        assertTrue(utils.isValidMobileNumber("{\"Mobile\":\"98\",\"AuthorizationCode\":\"A\"}"));
        assertFalse(utils.isValidMobileNumber("{\"Mobile\":\"98\"}"));
        assertFalse(utils.isValidMobileNumber("<html>"));

        // An OTP answer also needs IsRegisteredDoctor to count as valid.
        assertTrue(utils.isValidOtpResponse("{\"IsRegisteredDoctor\":true,\"AuthorizationCode\":\"A\"}"));
        assertFalse(utils.isValidOtpResponse("{\"AuthorizationCode\":\"A\"}"));
        assertFalse(utils.isValidOtpResponse("<html>"));

        assertTrue(utils.isValidRegistrationResponse("{\"Email\":\"a@b.in\"}"));
        assertFalse(utils.isValidRegistrationResponse("{\"ErrCode\":\"500\"}"));

        // Only the ErrCode key marks an error, and null or empty input gives false without
        // throwing.
        assertTrue(utils.isHavingErrorResponse("{\"ErrCode\":\"500\",\"ErrMessage\":\"Down\"}"));
        assertFalse(utils.isHavingErrorResponse("{\"ErrMessage\":\"Down\"}"));
        assertFalse(utils.isHavingErrorResponse("<html>"));
        assertFalse(utils.isHavingErrorResponse(null));
        assertFalse(utils.isHavingErrorResponse(""));

        assertEquals("Down", utils.getErrorResponseMsg("{\"ErrCode\":\"500\",\"ErrMessage\":\"Down\"}"));
        // When ErrMessage is absent or the input is null or empty, the message is "UNKNOWN".
        assertEquals("UNKNOWN", utils.getErrorResponseMsg("{\"ErrCode\":\"500\"}"));
        assertEquals("UNKNOWN", utils.getErrorResponseMsg(null));
        assertEquals("UNKNOWN", utils.getErrorResponseMsg(""));
    }

    @Test
    public void appAgentJoinsNameAndVersion() {
        assertEquals("The Hub|1.0", new CommonUtils(app).getAppAgent(app));
        // Clearing versionName in the shadow package info makes the version part fall back to
        // "UNKNOWN".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        assertEquals("The Hub|UNKNOWN", new CommonUtils(app).getAppAgent(app));
    }
}
