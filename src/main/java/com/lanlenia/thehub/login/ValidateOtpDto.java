/*
 * Holds the OTP-validation response, which Gson maps from the JSON keys named in each
 * SerializedName. authorizationCode starts as UNKNOWN, and Gson keeps that value when the key is
 * absent, because the class has an implicit no-argument constructor.
 */
package com.lanlenia.thehub.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidateOtpDto implements Serializable {
    @SerializedName("IsValidateOtp")
    private boolean IsValidOTP;
    /**
     * Filled from IsRegisteredDoctor, but LoginActivity overwrites it through setRegister with the
     * flag from the mobile-number step.
     */
    @SerializedName("IsRegisteredDoctor")
    private boolean IsRegister;

    @SerializedName("AuthorizationCode")
    private String authorizationCode = "UNKNOWN";

    public boolean isValidOTP() {
        return IsValidOTP;
    }

    public void setValidOTP(boolean validOTP) {
        IsValidOTP = validOTP;
    }

    public boolean isRegister() {
        return IsRegister;
    }

    public void setRegister(boolean register) {
        IsRegister = register;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
}
