package com.lanlenia.thehub.services;

import android.content.Context;

import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client. Every call is synchronous, so it must run off the main thread. A request
 * that cannot be completed (IOException) gives null; any answer the server sends, an HTTP error
 * included, is returned as it came. When addHeaders is true, the stored headers of
 * CommonUtils.getHeaders (the AuthorizationCode, once one is stored) go with the request.
 */
public class OkHttpService {

    private static final String TAG = "OkHttpService";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client per process, so all calls share its connection pool and the application's cookie
     * jar.
     */
    private static OkHttpClient okHttpClient;
    private Logger logger;
    private CommonUtils commonUtils;

    public OkHttpService(Context context) {
        logger = Logger.getInstance(context);
        commonUtils = new CommonUtils(context);
        synchronized (OkHttpService.class) {
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .cookieJar(((TheHubApplication) context.getApplicationContext()).getCookieJar())
                        .build();
            }
        }
    }

    /**
     * Posts json without the stored headers.
     */
    public String postDataToService(String url, String json) {
        return postDataToValidateUserService(false, url, json);
    }

    /**
     * Posts the map as a form. A null value is left out, as the form body cannot carry it.
     */
    public String postFormDataToService(String url, HashMap<String, String> params) {
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                formBody.add(param.getKey(), param.getValue());
            }
        }
        return getBody(buildRequest(false, url).post(formBody.build()).build());
    }

    public String postDataToValidateUserService(boolean addHeaders, String url, String json) {
        return getBody(buildRequest(addHeaders, url).post(RequestBody.create(JSON, json)).build());
    }

    public String getDataFromService(boolean addHeaders, String url) {
        return getBody(buildRequest(addHeaders, url).get().build());
    }

    /**
     * Returns the open response, or null when the request fails. The caller reads the body and
     * must close it.
     */
    public Response getResponseFromService(boolean addHeaders, String url) {
        try {
            return okHttpClient.newCall(buildRequest(addHeaders, url).get().build()).execute();
        } catch (IOException e) {
            logger.ERR(TAG, "getResponseFromService: " + url + " Error: " + e.toString());
            return null;
        }
    }

    private Request.Builder buildRequest(boolean addHeaders, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (addHeaders) {
            for (Map.Entry<String, String> header : commonUtils.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    private String getBody(Request request) {
        try (Response response = okHttpClient.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            logger.ERR(TAG, "Request to " + request.url() + " failed: " + e.toString());
            return null;
        }
    }
}
