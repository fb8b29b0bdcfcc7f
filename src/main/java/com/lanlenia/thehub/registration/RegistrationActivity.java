/*
 * Drives the doctor registration screen: it loads cities from the server into one spinner, fills
 * another with a fixed list of specializations, then checks the form and posts it. onCreate starts
 * CollectCityListAsync, whose onPostExecute installs the city adapter and a listener that sets
 * selectedCityId and selectedCityName, while the specialization listener sets
 * selectedSpecializaton. A click on the register button runs validateAllFields, then the terms
 * check box, then emailValidation, and only then starts DoctorRegistrationAsyncTask. That task
 * shows a progress dialog, posts the fields plus the user name from the launching intent, and on
 * success stores the response and moves to MainActivity.
 */
package com.lanlenia.thehub.registration;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlenia.thehub.BaseCompatActivity;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.commongui.webhandler.WebActivity;
import com.lanlenia.thehub.general.AnimationHanndler;
import com.lanlenia.thehub.general.CustomProgressDialog;
import com.lanlenia.thehub.general.FontHandler;
import com.lanlenia.thehub.home.MainActivity;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseCompatActivity implements View.OnClickListener {

    private static final String TAG = "RegistrationActivity";
    private TextView textviewRegistrationTitle, textviewBottomtext, textviewCopywriteIcon, cityIconTextView;
    private TextView usernameIconTextView, emailIconTextView, spectIconTextView, tAndCTV;
    private EditText emailEditText, usernameEditText;
    private LinearLayout parentLinearlayoutOfIncludetag;
    private Spinner SpecializationSpinner, citySpinner;
    private Button registrationButton;
    private DoctorRegistrationAsyncTask doctorRegistrationAsyncTask;
    private TextView textViewTermsAndCond;
    private CheckBox termsAndCondCB;
    private Logger logger;
    private RegistrationRepository registrationRepository;
    /**
     * Selection state is written by the spinner listeners and read at submit time. These fields
     * stay null until a listener fires, and loginUserName stays null if the intent carries no
     * extras.
     */
    private String selectedSpecializaton, loginUserName, selectedCityId, selectedCityName;
    private CommonUtils commonUtils;
    private List<Object> SpecializationList;
    private List<Object> cityList;
    private CollectCityListAsync collectCityListAsync;
    private CustomProgressDialog customProgressDialog;
    private CustomSpinnerAdapter customSpinnerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_registration );
        logger = Logger.getInstance( this );
        registrationRepository = new RegistrationRepository( this );
        commonUtils = new CommonUtils( this );

        initailization();
        setFonts();

        // The city request starts before the specialization spinner is set up. Until it completes
        // and a city is selected, selectedCityName stays null and validation reports a missing
        // city with -3.
        collectCityListAsync = new CollectCityListAsync();
        collectCityListAsync.execute();

        // Position 0 holds the prompt string. A spinner left on its first entry therefore gives a
        // selectedSpecializaton equal to spect_option_txt, which validateAllFields rejects with
        // -2.
        SpecializationList = registrationRepository.prepareSpecializationList();
        customSpinnerAdapter = new
                CustomSpinnerAdapter(this, R.layout.row_spinner, SpecializationList, false);
        SpecializationSpinner.setAdapter( customSpinnerAdapter );
        SpecializationSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i is valid for this list because the same list backs the adapter.
                Object object = SpecializationList.get(i);
                selectedSpecializaton = object.toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        } );

        registrationButton.setOnClickListener( this );

        // This user name is later sent as MobileNumber and saved to preferences after a successful
        // registration.
        if (getIntent().getExtras() != null) {
            loginUserName = getIntent().getExtras().getString( "UserName" );
        }

        textViewTermsAndCond.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the terms page in WebActivity, with the URL built from the web view base
                // plus the terms path.
                Intent intent = new Intent( RegistrationActivity.this, WebActivity.class );
                intent.putExtra( "isSimple", true );
                intent.putExtra( "URL", getString( R.string.base_webview_url ) + getString( R.string.terms_cond_wo_login ) );
                startActivity( intent );
            }
        } );
    }

    public void initailization() {
        textviewRegistrationTitle = (TextView) findViewById( R.id.textviewRegistrationTitle );

        usernameIconTextView = (TextView) findViewById( R.id.usernameIconTextView );
        emailIconTextView = (TextView) findViewById( R.id.emailIconTextView );
        spectIconTextView = (TextView) findViewById( R.id.spectIconTextView );
        textViewTermsAndCond = (TextView) findViewById( R.id.terms_and_cond_reg_tv );

        usernameEditText = (EditText) findViewById( R.id.usernameEditText );
        emailEditText = (EditText) findViewById( R.id.emailEditText );

        SpecializationSpinner = (Spinner) findViewById( R.id.SpecializationSpinner );
        citySpinner = (Spinner) findViewById( R.id.citySpinner );
        registrationButton = (Button) findViewById( R.id.registrationButton );
        textviewBottomtext = (TextView) findViewById( R.id.textviewBottomtext );
        textviewCopywriteIcon = (TextView) findViewById( R.id.textviewCopywriteIcon );
        cityIconTextView = (TextView) findViewById( R.id.cityIconTextView );
        parentLinearlayoutOfIncludetag = (LinearLayout) findViewById( R.id.parentLinearlayoutOfIncludetag );
        termsAndCondCB = (CheckBox) findViewById( R.id.terms_and_cond_cb );

    }

    public void setFonts() {
        FontHandler.setTextFontRegular( new TextView[]{textviewBottomtext,  textViewTermsAndCond}, R.string.type_textview );
        FontHandler.setTextFontBold( new TextView[]{textviewRegistrationTitle}, R.string.type_textview );
        FontHandler.setTextFontRegular( new EditText[]{usernameEditText, emailEditText}, R.string.type_edittext );
        FontHandler.setTextFontRegular( new Button[]{registrationButton}, R.string.type_button );
        FontHandler.setTextFontAwesome( new TextView[]{usernameIconTextView, emailIconTextView, spectIconTextView, textviewCopywriteIcon, cityIconTextView} );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        //At start of every onClick method call bubbleAnimation method
        AnimationHanndler.bubbleAnimation( this, view );

        if (id == R.id.registrationButton) {

            // Each negative code maps to one prompt, and only code 0 goes on to the terms and
            // email checks.
            int validationStatus = validateAllFields( usernameEditText.getText().toString(), emailEditText.getText().toString() );
            if (validationStatus == -1) {
                showOKMessage( getString( R.string.enter_username_txt ) );
            } else if (validationStatus == -2) {
                showOKMessage( getString( R.string.enter_spect_txt ) );
            } else if (validationStatus == -3) {
                showOKMessage( getString( R.string.enter_city_txt ) );
            } else if (validationStatus == -4) {
                showOKMessage( getString( R.string.enter_email_txt ) );
            } else if (!termsAndCondCB.isChecked()) {
                showOKMessage(getString( R.string.accept_t_c ));
            } else {
                // emailValidation shows its own message on failure, so nothing more is shown here
                // when flag is false.
                boolean flag = emailValidation( emailEditText.getText().toString() );
                if (flag) {
                    // Field values are read at click time, and the selected city's id, not its
                    // name, is sent.
                    doctorRegistrationAsyncTask = new DoctorRegistrationAsyncTask( usernameEditText.getText().toString(),
                            selectedSpecializaton,
                            emailEditText.getText().toString(), selectedCityId );

                    doctorRegistrationAsyncTask.execute();
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure wins: an empty name gives -1, a missing or prompt
     * specialization gives -2, a missing or prompt city gives -3, an empty email gives -4, and
     * otherwise the result is 0. For example, a filled name with the specialization spinner still
     * on its prompt returns -2 even when the email is also empty.
     */
    public int validateAllFields(String userName, String emailId) {

        if (TextUtils.isEmpty( userName )) {
            return -1;
        } else if (selectedSpecializaton == null || selectedSpecializaton.equals( getString( R.string.spect_option_txt ) )) {
            return -2;
        } else if (selectedCityName == null || selectedCityName.equals( getString( R.string.city_option_txt ) )) {
            return -3;
        } else if (TextUtils.isEmpty( emailId )) {
            return -4;
        } else {
            return 0;
        }
    }

    public boolean emailValidation(String email) {
        boolean flag = false;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        if (email.matches( emailPattern )) {
            flag = true;
        } else {
            showOKMessage( getString( R.string.enter_valid_email_txt ) );
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling with true interrupts the background thread if the request is still running.
        if (doctorRegistrationAsyncTask != null && !doctorRegistrationAsyncTask.isCancelled()) {
            doctorRegistrationAsyncTask.cancel( true );
        }

        if(collectCityListAsync != null && !collectCityListAsync.isCancelled()){
            collectCityListAsync.cancel(true);
        }
        // A cancelled task never reaches onPostExecute, so its progress dialog is closed here.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the city list in the background and fills the city spinner on the main thread.
     */
    class  CollectCityListAsync extends AsyncTask<String, Integer, String> {

        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the main thread, and the response string is handed to onPostExecute
            // unchanged.
            String cityResponse = registrationRepository.cityNameList();
            return cityResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The included layout is hidden whatever the outcome, including a null response.
            parentLinearlayoutOfIncludetag.setVisibility(View.GONE);

            if (s != null)
            {
                // An error response, as judged by the base activity's helpers, is logged and shown
                // instead of filling the spinner.
                if (isHavingErrorResponse(s)) {
                    errorMessage = getErrorResponseMsg(s);
                    logger.DEBUG(TAG, "CollectCityListAsync : errorMessage :" + errorMessage);
                    showOkMessage(errorMessage);
                } else
                {
                    // prepareCityList returns an empty list for an empty or unparsable array.
                    // Otherwise it puts a prompt entry with id 0 first, and the new ArrayList
                    // copies those entries into cityList.
                    cityList = new ArrayList<>(registrationRepository.prepareCityList(s));
                    // With no cities the spinner gets no adapter, so no city can be chosen and
                    // validation keeps returning -3.
                    if (cityList != null && cityList.size() > 0)
                    {
                        // The field is reassigned here, but the specialization spinner keeps the
                        // adapter it was given in onCreate.
                        customSpinnerAdapter = new
                                CustomSpinnerAdapter(RegistrationActivity.this, R.layout.row_spinner, cityList, false);
                        citySpinner.setAdapter(customSpinnerAdapter);
                        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Selecting the prompt entry stores id "0" and the prompt name,
                                // which validateAllFields treats as no city.
                                CityDto object = (CityDto) cityList.get(i);
                                selectedCityId = String.valueOf(object.getId());
                                selectedCityName = object.getName();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Posts the registration as form data and, on a positive reply, saves the user's details and
     * opens the main screen.
     */
    public class DoctorRegistrationAsyncTask extends AsyncTask<String, Integer, String> {
        private String doctorName, specialization, emailId, errorMessage, CityMasterId;

        /**
         * Values are captured at click time, so later edits to the form do not change what is
         * sent.
         */
        public DoctorRegistrationAsyncTask(String doctorName, String specialization,
                                           String emailId, String CityMasterId) {
            this.doctorName = doctorName;
            this.specialization = specialization;
            this.emailId = emailId;
            this.CityMasterId = CityMasterId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so onDestroy can dismiss it if the task is
            // cancelled. setCancelable(false) stops the back button from closing it.
            customProgressDialog = new CustomProgressDialog( RegistrationActivity.this, 1 );
            customProgressDialog.setCancelable( false );
            customProgressDialog.show();
            customProgressDialog.textViewProgress.setText( getString( R.string.please_wait ) );
        }

        @Override
        protected String doInBackground(String... params) {

            // loginUserName is read from the activity here, on the background thread.
            String doctorRegistrationResponse =
                    registrationRepository.doctoRegistrationFormData(doctorName, specialization,
                            emailId, CityMasterId, loginUserName);

            logger.DEBUG( TAG, "ValidateMobileNumberAsyncTask : mobileValidationResponse :"
                    + doctorRegistrationResponse );
            return doctorRegistrationResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute( s );
            // The dialog is dismissed before any branch runs, so it closes even when s is null,
            // and in that case nothing else is shown.
            customProgressDialog.dismiss();
            if (s != null) {
                if (isHavingErrorResponse( s )) {
                    errorMessage = getErrorResponseMsg( s );
                    logger.DEBUG( TAG, "ValidateMobileNumberAsyncTask : errorMessage :" + errorMessage );
                    showOkMessage( errorMessage );

                } else {

                    try {
                        JSONObject jsonObject = new JSONObject( s );

                        // optString returns an empty string when IsRegister is absent, so such a
                        // reply counts as not registered. The comparison ignores case, so "TRUE"
                        // also succeeds.
                        if (jsonObject.optString( "IsRegister" ).equalsIgnoreCase( "true" )) {
                            // The user name, full response and OTP flag are saved before
                            // MainActivity starts, and finish removes this screen so back does not
                            // return to it.
                            commonUtils.setUserNameToPreference( loginUserName );
                            commonUtils.setResgistrationResponseToPreference( s );
                            commonUtils.setOTPStatus( true );
                            Intent intent = new Intent( RegistrationActivity.this, MainActivity.class );
                            startActivity( intent );
                            finish();
                        } else {
                            showOkMessage( getString( R.string.doctor_regist_not_sucess_txt ) );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logger.DEBUG( TAG, "Error in DoctorRegistrationAsyncTask() : onPostExecute"
                                + e.toString() );
                        showOkMessage( getString( R.string.some_error_txt ) );
                    }
                }
            }
        }
    }
}
