/*
 * Builds request payloads and server URLs for the login screen and posts them through
 * OkHttpService, returning the raw response string for the caller to interpret. Each URL is a path
 * resource appended to a base resource: the number and OTP calls use base_webview_url, and the
 * device-info call uses server_url. The JSON builders collect device identifiers from WifiManager,
 * TelephonyManager, Build and the stored FCM token. Each builder catches JSONException and returns
 * an empty string instead of null.
 */
package com.lanlenia.thehub.login;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRepository {
    private static final String TAG = LoginRepository.class.getSimpleName();
    private Context context;
    private OkHttpService okHttpService;
    private Logger logger;
    private TheHubApplication theHubApplication;
    private CommonUtils commonUtils;


    /**
     * context supplies string resources and system services; its application context must be a
     * TheHubApplication, or the cast throws ClassCastException.
     */
    public LoginRepository(Context context) {
        this.context = context;
        logger = Logger.getInstance(context);
        okHttpService = new OkHttpService(context);
        theHubApplication = (TheHubApplication) context.getApplicationContext();
        commonUtils = new CommonUtils(context);
    }

    /**
     * Post json mobile number validation data
     */
    public String validateMobileNumber(String jsonMobileValidationData) {
        // Same URL as validateFormMobileNumber; this method posts a JSON body instead of form
        // fields.
        String validateMobileNoUrl = context.getString(R.string.base_webview_url) + context.getString(R.string.get_otp_url);
        return okHttpService.postDataToService(validateMobileNoUrl, jsonMobileValidationData);
    }

    /**
     * Form based validation of mobile numbers.
     */
    public String validateFormMobileNumber(String mobileNo) {
        String validateMobileNoUrl = context.getString(R.string.base_webview_url) + context.getString(R.string.get_otp_url);
        HashMap<String, String> paramsToPost = new HashMap<>();
        // The number is sent in the mobileNum form field.
        paramsToPost.put("mobileNum", mobileNo);
        return okHttpService.postFormDataToService(validateMobileNoUrl, paramsToPost);
    }

    public String getjsonMobileValidationData(String mobileNumber) {
        String jsonMobileValidationData = "";

        // getMacAddress can return null, and org.json's put drops a key whose value is null, so
        // MacAddress can be missing from the payload, while a null IMEI or token is replaced by
        // UNKNOWN.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String MacAddress = info.getMacAddress();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = commonUtils.getDeviceTokenFromPreference();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Mobile", mobileNumber);
            jsonObject.put("MacAddress", MacAddress);
            jsonObject.put("DeviceSerialKey", Build.SERIAL);
            // getDeviceId needs READ_PHONE_STATE, which LoginActivity obtains before it starts any
            // request.
            jsonObject.put("ImeiNo", tm.getDeviceId() == null ? "UNKNOWN" : tm.getDeviceId());
            jsonObject.put("FcmId", deviceId == null ? "UNKNOWN" : deviceId);

            jsonMobileValidationData = jsonObject.toString();
            logger.ERR(TAG, "jsonMobileValidationData : -" + jsonMobileValidationData);

        } catch (JSONException e) {
            logger.ERR(TAG, "Error occured in getjsonMobileValidationData()");
        }
        // The empty string, not null, is returned when building the JSON fails.
        return jsonMobileValidationData;
    }


    /**
     * Form based OTP validation
     */
    public String validateOTPFormData(String mobileNo, String otp) {
        String validateOtpUrl = context.getString(R.string.base_webview_url) + context.getString(R.string.validate_otp_url);
        HashMap<String, String> params = new HashMap<>();
        // The OTP and the number go in the otp and mobileNum form fields.
        params.put("otp", otp);
        params.put("mobileNum", mobileNo);
        String response =  okHttpService.postFormDataToService(validateOtpUrl, params);

        return response;
    }


    public String validateOTP(String jsonOTPValidationData) {
        String validateOtpUrl = context.getString(R.string.base_webview_url) + context.getString(R.string.validate_otp_url);

        return okHttpService.postDataToValidateUserService(false, validateOtpUrl, jsonOTPValidationData);
    }


    /**
     * get json otp validation data
     */
    public String getjsonOtpValidationData(String userName, String otp) {
        String jsonOtpValidationData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Otp", otp);
            jsonObject.put("MobileNumber", userName);
            jsonOtpValidationData = jsonObject.toString();
            // Logs only the user name, not the OTP.
            logger.ERR(TAG, "getjsonOtpValidationData : - built for " + userName);
        } catch (JSONException e) {
            logger.ERR(TAG, "Error occured in getjsonOtpValidationData()");
        }

        return jsonOtpValidationData;
    }


    public String updateDeviceInfo(String jsonDeviceData) {

        // This URL uses the server_url base, not base_webview_url.
        String updateDeviceInfoUrl = context.getString(R.string.server_url) + context.getString(R.string.update_device_info_url);

        return okHttpService.postDataToValidateUserService(false, updateDeviceInfoUrl, jsonDeviceData);
    }


    public String getjsonODeviceInfo(String userName) {

        String jsonDeviceData = "";

        try {

            String versionName = theHubApplication.getAppVersion();

            String deviceId = commonUtils.getDeviceTokenFromPreference();


            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String MacAddress = info.getMacAddress();
            // Replaced with an empty string so the key is kept; FCMId and DeviceIMEI have no such
            // fallback, so a null token or IMEI drops those keys.
            if (MacAddress == null) MacAddress = "";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserName", userName);
            jsonObject.put("DeviceSerialNo", Build.SERIAL);
            jsonObject.put("FCMId", deviceId);
            jsonObject.put("MacAddress", MacAddress);
            jsonObject.put("DeviceIMEI", tm.getDeviceId());
            jsonObject.put("AppVersion", versionName);

            jsonDeviceData = jsonObject.toString();

            logger.ERR(TAG, "getjsonODeviceInfo : -" + jsonDeviceData);


        } catch (JSONException e) {
            logger.ERR(TAG, "getjsonODeviceInfo: Error: " + e.toString());
        }

        return jsonDeviceData;
    }

}
