/*
 * Exercises the two-stage login screen, where one button first requests a code for the typed
 * mobile number and then, once its label reads "Verify OTP", sends the typed code. Replies are
 * queued with answer before the click that sends the request. The tests poll with AppServer.await
 * because the results do not appear synchronously. otpStage and verify build on each other and
 * leave a finishing activity whose next started intent chooses between MainActivity and
 * RegistrationActivity. The OTP status, user name and authorization code pass between the activity
 * and the assertions through the shared preferences wrapped by prefs.
 */
package com.lanlenia.thehub.login;

import static com.lanlenia.thehub.AppServer.await;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.registration.RegistrationActivity;
import com.lanlenia.thehub.utils.CommonUtils;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Ten digits. The checks below use five digits as an invalid number.
     */
    private static final String NUMBER = "9876543210";
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonUtils prefs = new CommonUtils(app);
    private LoginActivity a;

    @Before
    public void setUp() throws Exception {
        // Granted before every test so the code paths that read phone state can run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private TextView view(int id) {
        return a.findViewById(id);
    }

    private void launch() {
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Records the latest dialog before clicking so the wait ends only on a new
     * CustomValidationDialog, not on one left by an earlier check, and then returns that dialog's
     * message text.
     */
    private String click() throws InterruptedException {
        Dialog before = getLatestDialog();
        view(R.id.getOtpButton).performClick();
        await(() -> getLatestDialog() != before
                && getLatestDialog() instanceof CustomValidationDialog);
        return ((TextView) getLatestDialog().findViewById(R.id.textviewValidationMsg)).getText().toString();
    }

    private void otpStage(boolean registered) throws Exception {
        // The reply must be queued before launch and click because the click sends GetOtp. The
        // label switching to "Verify OTP" marks the second stage, and the body is form-encoded,
        // e.g. "mobileNum=9876543210".
        answer("{\"Mobile\":\"" + NUMBER + "\",\"IsRegisteredDoctor\":" + registered + ",\"AuthorizationCode\":\"A1\"}");
        launch();
        view(R.id.mobileNumberEditText).setText(NUMBER);
        view(R.id.getOtpButton).performClick();
        await(() -> "Verify OTP".equals(view(R.id.getOtpButton).getText().toString()));
        RecordedRequest r = server.takeRequest(5, SECONDS);
        assertEquals("/web/Account/GetOtp", r.getPath());
        assertEquals("mobileNum=" + NUMBER, r.getBody().readUtf8());
    }

    private Intent verify(boolean registered) throws Exception {
        otpStage(registered);
        // The reply carries AUTH7, which must end up in preferences. The activity finishing marks
        // the hand-over, and its next started intent is returned for the caller to check.
        answer("{\"IsValidateOtp\":true,\"IsRegisteredDoctor\":" + registered + ",\"AuthorizationCode\":\"AUTH7\"}");
        view(R.id.otpEditText).setText("1234");
        view(R.id.getOtpButton).performClick();
        await(a::isFinishing);
        RecordedRequest r = server.takeRequest(5, SECONDS);
        assertEquals("/web/Account/ValidateOtp", r.getPath());
        String body = r.getBody().readUtf8();
        // Only containment is asserted, so the order of the two form fields does not matter.
        assertTrue(body, body.contains("otp=1234") && body.contains("mobileNum=" + NUMBER));
        assertEquals("AUTH7", prefs.getAuthorizationCodeFromPreference());
        return shadowOf(a).getNextStartedActivity();
    }

    private boolean servicesStarted() {
        // Services are started by a broadcast with this action, so the test searches every
        // broadcast intent sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lanlenia.thehub.receiver.StartServicesBrocastReceiver".equals(i.getAction()));
    }

    @Test
    public void launchWithoutSavedStatusShowsMobileStage() {
        launch();
        assertTrue(view(R.id.mobileNumberEditText).isEnabled());
        assertFalse(view(R.id.otpEditText).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void launchWithSavedStatusStartsServicesAndOpensMain() {
        // A saved OTP status skips both stages and goes straight to MainActivity.
        prefs.setOTPStatus(true);
        launch();
        assertTrue(servicesStarted());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void askForCodeSwitchesToOtpStage() throws Exception {
        otpStage(true);
        assertFalse(view(R.id.mobileNumberEditText).isEnabled());
        assertTrue(view(R.id.otpEditText).isEnabled());
    }

    @Test
    public void verifyCodeOfRegisteredDoctorOpensMain() throws Exception {
        assertEquals(MainActivity.class.getName(), verify(true).getComponent().getClassName());
        assertTrue(prefs.getOTPStatusFromPreference());
        assertEquals(NUMBER, prefs.getUserNameFromPreference());
        assertTrue(servicesStarted());
    }

    @Test
    public void verifyCodeOfNewDoctorOpensRegistration() throws Exception {
        // A new doctor gets the number passed on as "UserName", and the OTP status stays unset
        // until registration.
        Intent next = verify(false);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NUMBER, next.getStringExtra("UserName"));
        assertFalse(prefs.getOTPStatusFromPreference());
    }

    @Test
    public void mobileNumberChecksInOrder() throws Exception {
        launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(a.getString(R.string.no_internet_text), click());
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(a.getString(R.string.enter_mob_num_txt), click());
        view(R.id.mobileNumberEditText).setText("98765");
        assertEquals(a.getString(R.string.invalid_mob_no_txt), click());
        prefs.setUserNameToPreference("9999999999");
        view(R.id.mobileNumberEditText).setText(NUMBER);
        assertEquals(a.getString(R.string.mismatch_mobile_no_txt), click());
        assertEquals(0, server.getRequestCount());
        // Matching the saved name lets the request go out. An ErrCode reply shows its ErrMessage
        // as is, and a reply without AuthorizationCode is reported as an invalid number, leaving
        // the code field disabled.
        view(R.id.mobileNumberEditText).setText("9999999999");
        answer("{\"ErrCode\":\"500\",\"ErrMessage\":\"Blocked\"}");
        assertEquals("Blocked", click());
        answer("{\"Mobile\":\"9999999999\",\"IsRegisteredDoctor\":true}");
        assertEquals(a.getString(R.string.invalid_mob_no_txt), click());
        assertFalse(view(R.id.otpEditText).isEnabled());
    }

    @Test
    public void codeChecksInOrder() throws Exception {
        otpStage(true);
        assertEquals(a.getString(R.string.enter_otp_txt), click());
        view(R.id.otpEditText).setText("1111");
        answer("{\"ErrCode\":\"101\",\"ErrMessage\":\"Bad code\"}");
        assertEquals(a.getString(R.string.invalid_opt_txt), click());
        answer("{\"ErrCode\":\"500\",\"ErrMessage\":\"Try later\"}");
        assertEquals("Try later", click());
        answer("{\"IsValidateOtp\":true,\"IsRegisteredDoctor\":true}");
        assertEquals(a.getString(R.string.incorrect_opt_txt), click());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(prefs.getOTPStatusFromPreference());
    }
}
