/*
 * Tests the doctor registration form against a dispatcher-backed mock server that answers the city
 * list and the registration call and returns 404 for anything else. setUp opens the activity with
 * the mobile number in the "UserName" extra and waits until the city spinner has an adapter,
 * because the city list comes from the server. Each test sets registerAnswer before the click
 * whose request reads it. It is volatile because MockWebServer calls the dispatcher on its own
 * threads. fillAll gives every field a valid value, and click returns the message of the next
 * validation dialog.
 */
package com.lanlenia.thehub.registration;

import static com.lanlenia.thehub.AppServer.await;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.commongui.webhandler.WebActivity;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.utils.CommonUtils;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private volatile String registerAnswer;
    private RegistrationActivity a;
    private CommonUtils prefs;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // A null registerAnswer falls through to 404, as does any other path.
                String body = r.getPath().equals("/api/City/List") ? "[{\"Id\":7,\"Name\":\"Pune\"}]"
                        : r.getPath().equals("/web/Account/RegisterDoctor") ? registerAnswer : null;
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(body);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("UserName", "9876543210");
        a = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        prefs = new CommonUtils(a);
        // With "[{Id:7, Name:Pune}]" served, the spinner holds a placeholder at position 0 and
        // Pune at position 1.
        await(() -> city().getAdapter() != null);
    }

    private Spinner city() {
        return a.findViewById(R.id.citySpinner);
    }

    /**
     * The main looper is idled so that any posted selection callback runs before the next step.
     */
    private void select(int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private String click() throws InterruptedException {
        Dialog before = getLatestDialog();
        a.findViewById(R.id.registrationButton).performClick();
        await(() -> getLatestDialog() != before
                && getLatestDialog() instanceof CustomValidationDialog);
        return ((TextView) getLatestDialog().findViewById(R.id.textviewValidationMsg)).getText().toString();
    }

    private void fillAll() {
        type(R.id.usernameEditText, "Rao");
        // The address has dots in the local part, a hyphenated domain and capitals, and the email
        // check must accept it.
        type(R.id.emailEditText, "Dr.Rao@mail-2.Example.co.in");
        // Position 3 is sent as CARDIOLOGIST. Position 1 of the city spinner is Pune, sent as
        // CityMasterId 7.
        select(R.id.SpecializationSpinner, 3);
        select(R.id.citySpinner, 1);
        ((CheckBox) a.findViewById(R.id.terms_and_cond_cb)).setChecked(true);
    }

    @Test
    public void registerStoresAnswerAndOpensMain() throws Exception {
        // Position 0 of the city adapter is the placeholder from resources, ahead of the server's
        // cities.
        assertEquals(a.getString(R.string.city_option_txt), ((CityDto) city().getAdapter().getItem(0)).getName());
        a.findViewById(R.id.terms_and_cond_reg_tv).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getBooleanExtra("isSimple", false));
        // The terms link opens WebActivity in simple mode on the server's TermsAndConditions page.
        assertEquals("http://localhost:8089/web/TermsAndConditions", terms.getStringExtra("URL"));

        registerAnswer = "{\"IsRegister\":\"true\",\"Id\":5}";
        fillAll();
        a.findViewById(R.id.registrationButton).performClick();
        // On success the activity finishes. The first recorded request is the city list from setUp
        // and the second is the registration form.
        await(a::isFinishing);
        assertEquals("/api/City/List", server.takeRequest(5, SECONDS).getPath());
        RecordedRequest r = server.takeRequest(5, SECONDS);
        assertEquals("/web/Account/RegisterDoctor", r.getPath());
        // The body is form-encoded, so a dummy URL prefix lets HttpUrl decode it as a query
        // string. The array holds name and value pairs read two at a time.
        HttpUrl form = HttpUrl.get("http://x/?" + r.getBody().readUtf8());
        String[] expected = {"FullName", "Rao", "Specialisation", "CARDIOLOGIST", "CityMasterId", "7",
                "Email", "Dr.Rao@mail-2.Example.co.in", "MobileNumber", "9876543210", "IsActive", "true"};
        for (int i = 0; i < expected.length; i += 2)
            assertEquals(expected[i + 1], form.queryParameter(expected[i]));
        assertEquals("9876543210", prefs.getUserNameFromPreference());
        // The raw reply is stored as is and the OTP status is set, which makes a later
        // LoginActivity launch go straight to MainActivity.
        assertEquals(registerAnswer, prefs.getResgistrationResponseFromPreference());
        assertTrue(prefs.getOTPStatusFromPreference());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenLongSpecializationFitsInsideTheBoxBorder() {
        // Native graphics makes text measurement real. Position 2 holds the longest
        // specialization, which must wrap to two lines and still fit inside its view, while the
        // spinner stays inside its parent.
        select(R.id.SpecializationSpinner, 2);
        Spinner spinner = a.findViewById(R.id.SpecializationSpinner);
        TextView chosen = spinner.getSelectedView().findViewById(R.id.textViewSpinnerValue);
        assertEquals("CARDIO-VASCULAR-THORACIC SURGEON (C.V.T.S)", chosen.getText().toString());
        assertEquals(2, chosen.getLineCount());
        // Text height plus padding must not exceed the view height, so no line is clipped.
        assertTrue(chosen.getLayout().getHeight() + chosen.getTotalPaddingTop()
                + chosen.getTotalPaddingBottom() <= chosen.getHeight());
        assertTrue(spinner.getTop() > 0 && spinner.getBottom() < ((View) spinner.getParent()).getHeight());
    }

    @Test
    public void registrationChecksInOrder() throws Exception {
        // The checks run in a fixed order: name, specialization, city, email present, terms box,
        // then email format, which "rao@mail" fails only at the end. One recorded request, the
        // city list, shows that none of them reached the registration call.
        assertEquals(a.getString(R.string.enter_username_txt), click());
        type(R.id.usernameEditText, "Rao");
        assertEquals(a.getString(R.string.enter_spect_txt), click());
        select(R.id.SpecializationSpinner, 3);
        assertEquals(a.getString(R.string.enter_city_txt), click());
        select(R.id.citySpinner, 1);
        assertEquals(a.getString(R.string.enter_email_txt), click());
        type(R.id.emailEditText, "rao@mail");
        assertEquals(a.getString(R.string.accept_t_c), click());
        ((CheckBox) a.findViewById(R.id.terms_and_cond_cb)).setChecked(true);
        assertEquals(a.getString(R.string.enter_valid_email_txt), click());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void registrationServerAnswers() throws Exception {
        // An IsRegister of "false" shows a fixed failure message, and an ErrCode reply shows its
        // ErrMessage. Neither starts an activity or saves the status.
        fillAll();
        registerAnswer = "{\"IsRegister\":\"false\",\"Id\":5}";
        assertEquals(a.getString(R.string.doctor_regist_not_sucess_txt), click());
        registerAnswer = "{\"ErrCode\":\"409\",\"ErrMessage\":\"Email taken\"}";
        assertEquals("Email taken", click());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(prefs.getOTPStatusFromPreference());
    }
}
