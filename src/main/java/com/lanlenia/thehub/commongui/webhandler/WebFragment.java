package com.lanlenia.thehub.commongui.webhandler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.general.DeprecateHandler;
import com.lanlenia.thehub.general.NetworkHealthHandler;
import com.lanlenia.thehub.general.OnCustomDialogValidationListener;
import com.lanlenia.thehub.login.LoginActivity;
import com.lanlenia.thehub.receiver.DownloadBroadCastReceiver;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This WebFragment class is responsible for handling all the WebView(hybrid views)
 * API calls like loading the webpage to webView etc.
 *
 */
@SuppressWarnings("ALL")
public class WebFragment extends Fragment implements View.OnClickListener {
    private TheHubApplication theHubApplication;
    private Logger logger;
    private OkHttpService okHttpService;
    private Context context;
    private CustomValidationDialog customValidationDialog;
    private WebView webView;
    private String url;
    private TextView txtPleaseWait;
    /**
     * Container of the included "please wait" panel, hidden once any page finishes loading.
     */
    private LinearLayout parentLinearlayoutOfIncludetag;
    private DeprecateHandler deprecateHandler;
    private CommonUtils comUtils;
    private static final String TAG = "WebFragment";

    /**
     * Default constructor
     */
    public WebFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.webview, container, false);
        parentLinearlayoutOfIncludetag = (LinearLayout) rootView.findViewById(R.id.parentLinearlayoutOfIncludetag);
        webView = (WebView) rootView.findViewById(R.id.webView);
        txtPleaseWait = (TextView) rootView.findViewById(R.id.include_txtPleaseWait);

        // The helpers are built from this context before any page is loaded, because loadWebPage,
        // checkNetworkHealth and the client callbacks all read context, deprecateHandler and
        // comUtils.
        context = getContext();
        logger = Logger.getInstance(context);
        deprecateHandler = new DeprecateHandler(context);
        theHubApplication = (TheHubApplication) context.getApplicationContext();
        comUtils = new CommonUtils(context);
        okHttpService = new OkHttpService(context);

        // getArguments() must be non-null, so the fragment has to be created with a Bundle; a
        // missing "URL" entry skips loading and leaves the wait panel showing.
        url = getArguments().getString("URL");
        if (theHubApplication.isNetworkAvailable()) {
            if (url != null) {
                loadWebPage(url);
            }
        } else {
            showOkMessage(context.getString(R.string.no_internet_txt));
        }

        return rootView;
    }

    /**
     * This method is responsible to load the display the webPage for given url
     *
     * @param url
     */
    @SuppressLint("JavascriptInterface")
    public void loadWebPage(final String url) {
        // Hands the wait text view to NetworkHealthHandler together with the shared context and
        // deprecateHandler.
        checkNetworkHealth(txtPleaseWait);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // This second call replaces the first, so ON_DEMAND is the plugin state that stays in
        // effect.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears the disk cache, so each load fetches the page again instead of
        // reusing stored files.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only logs each resource request; returning the superclass result lets the
                // WebView fetch it normally.
                Log.e(TAG, "Intercepted:" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @SuppressWarnings("NewApi")
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                Map<String, String> requestHeaders = request.getRequestHeaders();
                Log.e(TAG, "Intercepted:" + requestHeaders);
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e(TAG, "URL : - " + url);
                // The logout address is the three string resources joined together and is compared
                // with the whole URL ignoring case, so a URL with any extra query or fragment does
                // not match.
                String urlBuilder = context.getString(R.string.base_webview_url)+
                                    context.getString(R.string.home_webview_url)+
                                    context.getString(R.string.logout_webview_url);
                if(urlBuilder.equalsIgnoreCase(url)){

                    /**
                     * On logout, reset the OTP status and redirect to LoginActivity.class
                     * */
                    comUtils.setOTPStatus(false);
                    Intent in = new Intent(context, LoginActivity.class);
                    startActivity(in);
                    getActivity().finish();
                }

                if (url.startsWith("thehub://")) {
                    downloadFromUrl(url);
                    return true;
                }else{
                    Log.e(TAG, "LoadedUrlWithHeaders:" + url);
                    return false;
                }
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    String url=request.getUrl().toString();

                    Log.e(TAG, "URL : - " + url);
                    String urlBuilder =    context.getString(R.string.base_webview_url)+
                                           context.getString(R.string.home_webview_url)+
                                           context.getString(R.string.logout_webview_url);
                    if(urlBuilder.equalsIgnoreCase(url)){

                        /**
                         * On logout, reset the OTP status and redirect to LoginActivity.class
                         * */
                        comUtils.setOTPStatus(false);
                        Intent in = new Intent(context, LoginActivity.class);
                        startActivity(in);
                        getActivity().finish();
                    }

                        if(url.startsWith("thehub://")){
                            downloadFromUrl(url);
                            return true;
                        }
                        else
                        {
                            Log.e(TAG, "LoadedUrl1WithHeaders:" + url);
                            return false;
                        }

                }
                else
                {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page finish, injects a script that hides the site's header, footer,
                // overlays and desktop-only parts and shows the download controls; it calls
                // jQuery's $, so it has an effect only on pages that define it.
                view.loadUrl("javascript:function hidecontent(){" +
                        "$('#thHeader').hide();" +
                        " $('#thFooter').hide();" +
                        " $('.idDownLoadVideo').show();" +
                        "$('.lblDownload').show();" +
                        "$('.hideMeOnMobile').hide();" +
                        "$('.blog-container').css('padding-top', '10px');" +
                        "$('#cboxOverlay').hide();" +
                        "$('#colorbox').hide();} hidecontent();");
                // Runs for every finished page, including redirects, so the wait panel disappears
                // after the first one.
                parentLinearlayoutOfIncludetag.setVisibility(View.GONE);

            }
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.e(TAG, "LoadResource:" + url);
                super.onLoadResource(view,url);
            }

        });
        // The chrome client only forwards progress to the superclass.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.loadUrl(url);

        logger.ERR(TAG, "Testing: url: " + url);
    }

    public void checkNetworkHealth(final View v) {
        NetworkHealthHandler.checkNetworkHealth(v, context, deprecateHandler);
    }

    @Override
    public void onClick(View v) {

    }

    public void showOkMessage(String msg) {
        // Each call builds a new dialog and overwrites the field, so onDestroy can only dismiss
        // the most recent one.
        customValidationDialog = new CustomValidationDialog(context, msg);
        // Not cancelable, so the OK button is the only way to close it.
        customValidationDialog.setCancelable(false);
        customValidationDialog.show();
        customValidationDialog.setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
            @Override
            public void onOkClick() {
                customValidationDialog.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the fragment is destroyed and drops the
        // reference.
        if (customValidationDialog != null && customValidationDialog.isShowing()) {
            customValidationDialog.dismiss();
            customValidationDialog = null;
        }
    }

    /**
     * This method is responsible to download the video
     *
     * @param url
     **/
    public void downloadFromUrl(String url) {
        String[] splitWholeString = url.split("&");
        // The link must carry FILE&IMAGEURL&TITLE; a shorter one is ignored.
        if (splitWholeString.length < 3) {
            logger.ERR(TAG, "Invalid download link: " + url);
            return;
        }
        String fileTitle = splitWholeString[2];
        String imageUrl = splitWholeString[1];
        String[] splitString = splitWholeString[0].split("//");
        // The scheme prefix is swapped for the download_file_url resource to build the server
        // address.
        String finalUrl = splitWholeString[0].replace("thehub://", context.getString(R.string.download_file_url));
        String fileName = splitString[1];
        // Only ".mp4" is replaced, giving "clip.part"; a name without ".mp4" yields a partial name
        // equal to fileName.
        String partialFileName = fileName.replace(".mp4", ".part");

        logger.DEBUG(TAG, "download fileName" + fileName);
        File downloadDir = new File(context.getFilesDir(), "download");
        // Rejects the link when the title, the file name or the partial name would resolve outside
        // the download folder, for example "../x".
        if (!isInsideFolder(downloadDir, fileTitle) || !isInsideFolder(downloadDir, fileName)
                || !isInsideFolder(downloadDir, partialFileName)) {
            logger.ERR(TAG, "Invalid download file name: " + fileName);
            return;
        }
         /**
         *To check whether the complete file already downloaded.
         */
        boolean IsCompleteFileExist = comUtils.IsFileExist(context.getFilesDir() + File.separator + "download/" + fileTitle);

        /**
         *To check whether the part file already downloaded.
         */
        boolean IspartialFileExist = comUtils.checkPartfileExist(context.getFilesDir() + File.separator + "download/");
        // A complete file takes precedence; only when it is absent does an in-progress part file
        // block a new download.
        if (IsCompleteFileExist) {
            showOkMessage(context.getString(R.string.already_download_txt));
        } else {
            if (IspartialFileExist) {
                showOkMessage(context.getString(R.string.progress_downloaded_txt));
            } else {
                // An explicit broadcast to DownloadBroadCastReceiver carries the server URL, the
                // three names and the image URL, and the receiver does the download.
                Intent intent = new Intent(getActivity().getBaseContext(), DownloadBroadCastReceiver.class);
                intent.putExtra("Url", finalUrl);
                intent.putExtra("fileName", fileName);
                intent.putExtra("partfileName", partialFileName);
                intent.putExtra("fileTitle", fileTitle);
                intent.putExtra("imageUrl", imageUrl);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * stops a sibling such as "download2" from passing, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, String name) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This method returns the map of headers required in TheHub
     *
     * @return
     */
    public Map<String,String> getAllImpHeaders(){
        String appAgent=this.comUtils.getAppAgent(context);
        // A null app version or request token becomes "UNKNOWN", so those two headers are always
        // present.
        String appVersion= theHubApplication.getAppVersion()==null? "UNKNOWN" : theHubApplication.getAppVersion();
        String requestToken=comUtils.getRequestTokenFromPreference()==null ? "UNKNOWN" : comUtils.getRequestTokenFromPreference();
        String fcmId= comUtils.getDeviceTokenFromPreference();
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String authorizationCode=comUtils.getAuthorizationCodeFromPreference();

        // Every other value is added only when non-null, so a missing agent, FCM id, device id or
        // authorization code leaves its header out.
        Map<String,String> allHeaders=new HashMap<>();
        if(appAgent!=null){
            allHeaders.put("AppAgent",appAgent);
        }
        if(appVersion!=null){
            allHeaders.put("AppVersion",appVersion);
        }
        if(requestToken!=null){
            allHeaders.put("LANLENIAToken",requestToken);
        }
        if(fcmId!=null){
            allHeaders.put("FCMId",fcmId);
        }
        if(android_id!=null){
            allHeaders.put("AndroidDeviceId",android_id);
        }
        if(authorizationCode!=null){
            allHeaders.put("AuthorizationCode",authorizationCode);
        }
        // RequestTime is epoch milliseconds taken at each call, so each returned map has a fresh
        // timestamp.
        allHeaders.put("RequestTime",String.valueOf(System.currentTimeMillis()));
        allHeaders.put("ContentType","application/json");
        Log.d(TAG,"AuthorizationCode present:"+(authorizationCode!=null));
        return allHeaders;
    }
}
