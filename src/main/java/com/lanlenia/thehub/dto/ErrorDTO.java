package com.lanlenia.thehub.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The server's error answer, e.g. {"ErrCode":"101","ErrMessage":"..."}. Gson leaves both fields
 * null when the answer has no such keys, which is how a normal answer is told apart.
 */
public class ErrorDTO {

    @SerializedName("ErrCode")
    private String errCode;
    @SerializedName("ErrMessage")
    private String errMessage;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
