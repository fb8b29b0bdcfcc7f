/*
 * Runs a two-step phone login: the entered mobile number is posted to the server, and once the
 * server accepts it the same screen switches to OTP entry and posts the number with the OTP.
 * Button clicks pass through a READ_PHONE_STATE permission request into buttonclickAction, whose
 * branch is chosen by isMobileNumberValidated; enableOTP sets that flag after the first AsyncTask
 * succeeds. The first task also records isDoctorRegistered, which the second task uses to choose
 * between MainActivity and RegistrationActivity. Both tasks share the customProgressDialog field
 * and call LoginRepository off the main thread. A saved OTP status skips the form entirely on
 * launch.
 */
package com.lanlenia.thehub.login;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlenia.thehub.BaseCompatActivity;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.general.AnimationHanndler;
import com.lanlenia.thehub.general.CustomProgressDialog;
import com.lanlenia.thehub.general.DeprecateHandler;
import com.lanlenia.thehub.general.FontHandler;
import com.lanlenia.thehub.general.IPermission;
import com.lanlenia.thehub.general.PermissionHandler;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.registration.RegistrationActivity;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private LinearLayout parentLinearLayoutMobile, parentLinearLayoutOTP;
    private EditText mobileNumberEditText, otpEditText;
    private Button getOtpButton;
    private TextView mobileIconTextView, lockIconTextView, textviewCopywriteIcon, textviewBottomtext;
    /**
     * Selects the phase in buttonclickAction: false sends the number for validation, true sends
     * the OTP. Only enableOTP sets it to true, and nothing in this class sets it back.
     */
    private boolean isMobileNumberValidated = false;
    /**
     * Set by the first back press and cleared by a delayed runnable 5000 ms later; onKeyDown
     * minimizes the app only while it is set.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * An exact length, not a maximum: a 9- or 11-character entry is rejected with the
     * invalid-number message.
     */
    private static final int MOBILE_NO_LENGTH = 10;
    private ValidateMobileNumberAsyncTask validateMobileNumberAsyncTask;
    private ValidateOTPAndUpdateDevInfoAsyncTask validateOTPAndUpdateDevInfoAsyncTask;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and onDestroy
     * dismisses whichever one is current.
     */
    private CustomProgressDialog customProgressDialog;
    private DeprecateHandler deprecateHandler;
    private Logger logger;
    private TheHubApplication theHubApplication;
    private LoginRepository loginRepository;
    /**
     * Written by the mobile-number task from the response's IsRegisteredDoctor key and read by the
     * OTP task, so the OTP step relies on the first step having run in this instance; it stays
     * false if that key cannot be read.
     */
    private boolean isDoctorRegistered = false;
    private CommonUtils commonUtils;
    private PermissionHandler permissionHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        logger = Logger.getInstance(this);
        deprecateHandler = new DeprecateHandler(this);
        loginRepository = new LoginRepository(this);
        theHubApplication = (TheHubApplication) getApplicationContext();
        commonUtils = new CommonUtils(this);
        permissionHandler = new PermissionHandler(this);
        initailization();
        setFonts();
        getOtpButton.setOnClickListener(this);
        // Asked once at startup with a callback that does nothing; the click handler asks again
        // and proceeds only on a grant, because the repository reads the IMEI through
        // TelephonyManager.getDeviceId, which needs this permission.
        permissionHandler.requestPermission(getOtpButton, Manifest.permission.READ_PHONE_STATE, getString(R.string.needs_permission_storage_msg), new IPermission() {
            @Override
            public void IsPermissionGranted(boolean IsGranted) {
            }
        });

        // A saved OTP status means an earlier login took the registered-user path; the broadcast
        // and MainActivity launch repeat what that path does, and finish() keeps this screen off
        // the back stack.
        boolean IsOTPsaved = commonUtils.getOTPStatusFromPreference();
        if (IsOTPsaved) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.lanlenia.thehub.receiver.StartServicesBrocastReceiver");
            sendBroadcast(broadcastIntent);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Must run after setContentView, since findViewById finds nothing before the layout is set,
     * and before setFonts and setOnClickListener, which use these views. It ends in disableOTP so
     * the screen starts in the mobile-number phase.
     */
    public void initailization() {
        parentLinearLayoutMobile = (LinearLayout) findViewById(R.id.parentLinearLayoutMobile);
        parentLinearLayoutOTP = (LinearLayout) findViewById(R.id.parentLinearLayoutOTP);

        mobileIconTextView = (TextView) findViewById(R.id.mobileIconTextView);
        lockIconTextView = (TextView) findViewById(R.id.lockIconTextView);

        mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
        otpEditText = (EditText) findViewById(R.id.otpEditText);

        getOtpButton = (Button) findViewById(R.id.getOtpButton);
        textviewCopywriteIcon = (TextView) findViewById(R.id.textviewCopywriteIcon);
        textviewBottomtext = (TextView) findViewById(R.id.textviewBottomtext);

        disableOTP();
    }


    public void setFonts() {
        FontHandler.setTextFontRegular(new TextView[]{textviewBottomtext}, R.string.type_textview);
        FontHandler.setTextFontBold(new TextView[]{}, R.string.type_textview);
        FontHandler.setTextFontRegular(new EditText[]{mobileNumberEditText, otpEditText}, R.string.type_edittext);
        FontHandler.setTextFontRegular(new Button[]{getOtpButton}, R.string.type_button);
        FontHandler.setTextFontAwesome(new TextView[]{mobileIconTextView, lockIconTextView, textviewCopywriteIcon});
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The animation plays for every click, before the id is checked.
        AnimationHanndler.bubbleAnimation(this, v);

        if (id == R.id.getOtpButton) {
            // buttonclickAction runs only when the callback reports a grant; on denial the click
            // does nothing further.
            permissionHandler.requestPermission(getOtpButton, Manifest.permission.READ_PHONE_STATE, getString(R.string.needs_permission_storage_msg), new IPermission() {
                @Override
                public void IsPermissionGranted(boolean IsGranted) {
                    if (IsGranted) buttonclickAction();
                }
            });
        }
    }

    /**
     * Returns -1 for a null or empty number and 0 otherwise; the length is not checked here.
     */
    public int validateAllFields(String mobilenumber) {
        int flag = 0;
        if (TextUtils.isEmpty(mobilenumber)) {
            flag = -1;
        }
        return flag;
    }

    /**
     * Initial state: the OTP field is disabled and its row and lock icon use the muted style.
     */
    public void disableOTP() {
        otpEditText.setEnabled(false);
        parentLinearLayoutOTP.setBackground(deprecateHandler.getDrawable(R.drawable.border_gary_cream_solid_rect));
        lockIconTextView.setTextColor(deprecateHandler.getColor(R.color.colorTransparentL2));
    }

    /**
     * Locks the mobile field so the number later sent with the OTP is the one the server accepted,
     * then enables the OTP field, relabels the button and sets isMobileNumberValidated, which
     * sends the next click to the OTP branch.
     */
    public void enableOTP() {
        mobileNumberEditText.setEnabled(false);
        mobileNumberEditText.setTextColor(deprecateHandler.getColor(R.color.colorTransparentL2));
        mobileIconTextView.setTextColor(deprecateHandler.getColor(R.color.colorTransparentL2));
        otpEditText.setEnabled(true);
        parentLinearLayoutOTP.setBackground(deprecateHandler.getDrawable(R.drawable.border_gray_rect));
        lockIconTextView.setTextColor(deprecateHandler.getColor(R.color.Black));
        getOtpButton.setText("Verify OTP");
        isMobileNumberValidated = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute, so
        // a late response cannot touch views or start activities from a destroyed screen.
        if (validateMobileNumberAsyncTask != null && !validateMobileNumberAsyncTask.isCancelled()) {
            validateMobileNumberAsyncTask.cancel(true);
        }

        if (validateOTPAndUpdateDevInfoAsyncTask != null && !validateOTPAndUpdateDevInfoAsyncTask.isCancelled()) {
            validateOTPAndUpdateDevInfoAsyncTask.cancel(true);
        }

        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the permission handler's snackbar so it does not linger after the screen
        // leaves the foreground.
        permissionHandler.dismissSnackbar();
    }

    /**
     * Checks run in order: network, empty number, then phase. In the number phase the entry must
     * be exactly 10 characters and, if a user name is already stored, must equal it ignoring case;
     * a different number shows the mismatch message and starts no request. In the OTP phase only
     * emptiness of the OTP is checked.
     */
    public void buttonclickAction() {

        if (!theHubApplication.isNetworkAvailable()) {
            showOKMessage(getString(R.string.no_internet_text));
        } else {
            String mobileNo = mobileNumberEditText.getText().toString();
            if (TextUtils.isEmpty(mobileNo)) {
                showOKMessage(getString(R.string.enter_mob_num_txt));
            } else if (!isMobileNumberValidated) {
                if (mobileNo.length() == MOBILE_NO_LENGTH) {

                    String storedUserName = commonUtils.getUserNameFromPreference();

                    if (!TextUtils.isEmpty(storedUserName)) {

                        if (!storedUserName.equalsIgnoreCase(mobileNo)) {

                            showOKMessage(getString(R.string.mismatch_mobile_no_txt));
                        } else {
                            validateMobileNumberAsyncTask = new ValidateMobileNumberAsyncTask(mobileNo);
                            validateMobileNumberAsyncTask.execute();
                        }
                    } else {

                        // With no stored user name, any 10-character number is sent for
                        // validation.
                        validateMobileNumberAsyncTask = new ValidateMobileNumberAsyncTask(mobileNo);
                        validateMobileNumberAsyncTask.execute();
                    }
                } else {
                    showOKMessage(getString(R.string.invalid_mob_no_txt));
                }
            } else {

                if (TextUtils.isEmpty(otpEditText.getText().toString())) {
                    showOKMessage(getString(R.string.enter_otp_txt));
                } else {
                    // mobileNo comes from the field that enableOTP locked, so it is the number the
                    // server already validated.
                    validateOTPAndUpdateDevInfoAsyncTask = new ValidateOTPAndUpdateDevInfoAsyncTask(mobileNo, otpEditText.getText().toString());
                    validateOTPAndUpdateDevInfoAsyncTask.execute();
                }
            }
        }
    }


    /**
     * Posts the mobile number and, on an accepted response, moves the screen to the OTP step and
     * records whether the number belongs to a registered doctor.
     */
    public class ValidateMobileNumberAsyncTask extends AsyncTask<String, Integer, String> {

        private String mobileNumber, errorMessage;

        public ValidateMobileNumberAsyncTask(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog = new CustomProgressDialog(LoginActivity.this, 1);
            customProgressDialog.setCancelable(false);
            customProgressDialog.show();
            customProgressDialog.textViewProgress.setText(getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays empty when the JSON payload is null, so onPostExecute then receives an empty
            // string.
            String mobileValidationResponse = "";
            // The built JSON only gates the request; what is posted is the form built from
            // mobileNumber.
            String jsonMobileData = loginRepository.getjsonMobileValidationData(mobileNumber);
            if (jsonMobileData != null) {

                mobileValidationResponse = loginRepository.validateFormMobileNumber(mobileNumber);
                logger.DEBUG(TAG, "ValidateMobileNumberAsyncTask : mobileValidationResponse :" + mobileValidationResponse);
            }
            return mobileValidationResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }

            // Only a null result is skipped; an empty string still goes through the error and
            // validity checks.
            if (s != null) {

                boolean isError = isHavingErrorResponse(s);
                if (isError) {
                    errorMessage = getErrorResponseMsg(s);
                    logger.DEBUG(TAG, "ValidateMobileNumberAsyncTask : errorMessage :" + errorMessage);
                    showOkMessage(errorMessage);
                } else {


                    // Only a response that this check accepts moves the screen to the OTP step.
                    boolean isValidResponse = commonUtils.isValidMobileNumber(s);
                    if (isValidResponse) {
                        enableOTP();
                        try {
                            JSONObject jo = new JSONObject(s);
                            // getBoolean throws if the key is missing or not a boolean; the catch
                            // then leaves isDoctorRegistered unchanged, while the OTP step is
                            // already enabled.
                            isDoctorRegistered = jo.getBoolean("IsRegisteredDoctor");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showOkMessage(getString(R.string.invalid_mob_no_txt));
                    }
                }
            }
        }
    }

    /**
     * AsyncTask for validating the OTP
     */
    public class ValidateOTPAndUpdateDevInfoAsyncTask extends AsyncTask<String, Integer, String> {

        String ErrorMessage;
        private String userName, otp;
        private ValidateOtpDto validateOtpDto;


        public ValidateOTPAndUpdateDevInfoAsyncTask(String userName, String otp) {
            this.otp = otp;
            this.userName = userName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog = new CustomProgressDialog(LoginActivity.this, 1);
            customProgressDialog.setCancelable(false);
            customProgressDialog.show();
            customProgressDialog.textViewProgress.setText(getString(R.string.please_wait));
        }


        @Override
        protected String doInBackground(String... params) {

            // Stays empty when the JSON payload is null, and that empty string goes to
            // onPostExecute.
            String OtpValidationResponse = "";
            // As in the first task, the JSON only gates the call; the posted request is the form
            // built from userName and otp.
            String jsonOTPData = loginRepository.getjsonOtpValidationData(userName, otp);

            if (jsonOTPData != null) {
                OtpValidationResponse = loginRepository.validateOTPFormData(userName, otp);
                logger.DEBUG(TAG, "ValidateOTPAndUpdateDevInfoAsyncTask : OtpValidationResponse received");

            }

            return OtpValidationResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }

            boolean isError = isHavingErrorResponse(s);

            if (isError) {

                ErrorMessage = getErrorResponseMsg(s);
                logger.DEBUG(TAG, "ValidateOTPAndUpdateDevInfoAsyncTask : errorMessage :" + ErrorMessage);

                // A server error whose code equals the error_code_txt resource, compared ignoring
                // case, is shown as the invalid-OTP text; any other error shows the server's own
                // message.
                if (getResources().getString(R.string.error_code_txt).equalsIgnoreCase(getErrorResponseCode(s))) {
                    showOkMessage(getResources().getString(R.string.invalid_opt_txt));
                } else {
                    showOkMessage(ErrorMessage);
                }


            } else {

                if (s != null) {

                    boolean isValideResponse = commonUtils.isValidOtpResponse(s);

                    if (isValideResponse) {

                        Gson gson = new Gson();
                        // Gson fills the fields by their SerializedName keys; a response without
                        // AuthorizationCode keeps the default set in ValidateOtpDto.
                        validateOtpDto = gson.fromJson(s, ValidateOtpDto.class);
                        // Replaces the IsRegisteredDoctor value parsed from this response with the
                        // flag saved by the mobile-number task, so the branch below follows the
                        // first step's answer.
                        validateOtpDto.setRegister(isDoctorRegistered);

                        // Saved before the branch, so both registered and unregistered users keep
                        // the code.
                        commonUtils.setAuthorizationCodeToPreference(validateOtpDto.getAuthorizationCode());

                        // Registered users get the OTP status and user name saved, which lets
                        // onCreate skip this screen on the next launch and lets buttonclickAction
                        // compare later entries with this number. Unregistered users go to
                        // RegistrationActivity with the number in the UserName extra, and neither
                        // value is saved.
                        if (validateOtpDto.isRegister()) {
                            commonUtils.setOTPStatus(true);
                            commonUtils.setUserNameToPreference(userName);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanlenia.thehub.receiver.StartServicesBrocastReceiver");
                            sendBroadcast(broadcastIntent);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                            intent.putExtra("UserName", userName);
                            startActivity(intent);
                            finish();

                        }


                    } else {
                        showOkMessage(getString(R.string.incorrect_opt_txt));
                    }
                }
            }
        }
    }


    // Sends the app to the home screen
    public void minimizeApp() {
        // FLAG_ACTIVITY_NEW_TASK starts the home screen in its own task; this activity is not
        // finished, only moved to the background.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    // If the user presses the back button again, minimize the application
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: a back press at 0 s sets the flag and shows the toast; a press at 3 s finds it
        // set and minimizes; a press at 6 s finds it cleared by the 5000 ms runnable and shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (doubleBackToExitPressedOnce) {
                minimizeApp();
                super.onKeyDown(keyCode, event);

            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.back_press_text), Toast.LENGTH_SHORT).show();

                // new Handler() binds to the calling thread's looper, the main thread here, so the
                // reset runs on the UI thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 5000);
            }

        }
        // false is returned for every key, the back key included.
        return false;
    }
}
