package com.lanlenia.thehub.commongui.webhandler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.BaseCompatActivity;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.general.DeprecateHandler;
import com.lanlenia.thehub.general.NetworkHealthHandler;
import com.lanlenia.thehub.general.OnCustomDialogValidationListener;
import com.lanlenia.thehub.services.OkHttpService;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Response;

public class WebActivity extends BaseCompatActivity implements View.OnClickListener {

    private static final String TAG = "WebActivity";
    /**
     * Holds the Intent's "URL" extra. The loaders get it as a parameter, and inside the
     * WebViewClient callbacks their own url parameter shadows it.
     */
    private String url;

    private Logger logger;
    private TextView txtPleaseWait;

    private CustomValidationDialog customValidationDialog;
    private DeprecateHandler deprecateHandler;

    private TheHubApplication hubApp;
    private CommonUtils comUtils;
    private OkHttpService okHttpService;

    private TextView txtBackIcon;
    private WebView webView;
    private TextView txtRefreshWebView;
    private TheHubApplication theHubApplication;
    private String JS_DEVICE_CALL_OBJECT="deviceApp";
    private LinearLayout parentLinearlayoutOfIncludetag;
    private TextView txtWebviewTitle;
    private LinearLayout webviewParentLinearLyt;
    /**
     * Views and helpers are all set up before a loader runs, because the loaders use webView,
     * txtPleaseWait, comUtils, okHttpService and deprecateHandler. With the network up but no
     * "URL" extra, nothing loads and no message is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_webview);
        txtBackIcon = (TextView) findViewById(R.id.txtBackIcon);
        txtRefreshWebView= (TextView) findViewById(R.id.txtRefreshWebView);
        txtWebviewTitle= (TextView) findViewById(R.id.txtWebviewTitle);
        parentLinearlayoutOfIncludetag=(LinearLayout)findViewById(R.id.parentLinearlayoutOfIncludetag);
        webView = (WebView) findViewById(R.id.webView);
        txtPleaseWait = (TextView) findViewById(R.id.include_txtPleaseWait);
         theHubApplication=(TheHubApplication)getApplicationContext();
        webviewParentLinearLyt=(LinearLayout)findViewById(R.id.webviewParentLinearLyt);
        txtBackIcon.setOnClickListener(this);
        txtBackIcon.setTypeface(TheHubApplication.fontawesome);
        txtRefreshWebView.setTypeface(TheHubApplication.fontawesome);
        txtWebviewTitle.setTypeface(TheHubApplication.semiBoldfont);
        txtPleaseWait.setTypeface(TheHubApplication.semiBoldfont);
        logger = Logger.getInstance(this);
        hubApp = (TheHubApplication) getApplication();
        deprecateHandler = new DeprecateHandler(this);


        comUtils = new CommonUtils(this);

        okHttpService = new OkHttpService(this);
        url = getIntent().getStringExtra("URL");



        // Example: with the network up and no "isSimple" extra, getBooleanExtra returns false, so
        // loadWebPage runs.
        if(theHubApplication.isNetworkAvailable()) {
            if (url != null) {


                if (getIntent().getBooleanExtra("isSimple",false))
                    loadSimpleWebPage(url);
                else
                    loadWebPage(url);

            }
        }
        else

        {
            showOkMessage(getString(R.string.no_internet_txt));


        }

    }

    /**
     * Settings and both clients are installed before the loadUrl at the end, so the first request
     * already passes through these callbacks. clearCache(true) also drops disk files, so resources
     * are fetched again rather than served from the WebView cache.
     */
    @SuppressLint("JavascriptInterface")
    public void loadWebPage(String url) {

        checkNetworkHealth(txtPleaseWait);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);


        webView.setWebViewClient(new WebViewClient() {

            // Google/YouTube requests load normally; all others are fetched through OkHttpService
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Both intercept overloads carry the same host list, so the result does not depend
                // on which one the platform calls. Lowercasing makes the prefix tests
                // case-insensitive. The last test matches its fragment anywhere in the URL, not
                // only at the start.
                if((url.toLowerCase().startsWith("http://www.youtube.com/")) || (url.toLowerCase().startsWith("https://www.youtube.com/")) ||
                        (url.toLowerCase().startsWith("https://manifest.googlevideo.com/")) ||
                        (url.toLowerCase().startsWith("http://img.youtube.com/")) ||
                        (url.toLowerCase().startsWith("http://www.google.com/")) ||
                        (url.toLowerCase().startsWith("https://www.google.com/"))||
                        (url.toLowerCase().startsWith("http://googleads.g.doubleclick.net/"))||
                        (url.toLowerCase().startsWith("https://imasdk.googleapis.com"))||
                        url.toLowerCase().contains(".googlevideo.com/")
                        )
                {
                    return super.shouldInterceptRequest(view, url);
                }
                else
                {
                    // A null result (any failure in getNewResponse) makes the WebView load the
                    // resource itself.
                    return  getNewResponse(url);
                }


            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // The Uri is turned into a string so the same string tests as the older overload
                // apply.
                String url=request.getUrl().toString();
                if((url.toLowerCase().startsWith("http://www.youtube.com/")) || (url.toLowerCase().startsWith("https://www.youtube.com/")) ||
                        (url.toLowerCase().startsWith("https://manifest.googlevideo.com/")) ||
                        (url.toLowerCase().startsWith("http://img.youtube.com/")) ||
                        (url.toLowerCase().startsWith("http://www.google.com/")) ||
                        (url.toLowerCase().startsWith("https://www.google.com/"))||
                        (url.toLowerCase().startsWith("http://googleads.g.doubleclick.net/"))||
                        (url.toLowerCase().startsWith("https://imasdk.googleapis.com"))||
                        url.toLowerCase().contains(".googlevideo.com/")
                        )
                {
                    return super.shouldInterceptRequest(view, request);
                }
                else
                {
                    return  getNewResponse(url);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url)
            {
                 // Returning true consumes the link, so the WebView never tries to navigate to the
                 // custom scheme. Every other URL gets the default handling.
                 if (url.startsWith("thehub://"))
                {
                    downloadFromUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,url);
            }

            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // The WebResourceRequest methods are only called on API 21 and up. Below that this
                // overload just defers to the default.
                if (Build.VERSION.SDK_INT >= 21) {
                    String url=request.getUrl().toString();
                if (url.startsWith("thehub://")) {
                    downloadFromUrl(url);
                    return true;
                }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script defines hidecontent and then calls it. It relies on the page's own $
                // function, so on a page without it the script throws inside the page and nothing
                // is hidden. It runs after every finished page, including links followed inside
                // the WebView.
                view.loadUrl("javascript:" +
                        "function hidecontent()" +
                        "{$('#thHeader').hide(); " +
                        "$('#thFooter').hide();" +
                        " $('.idDownLoadVideo').show();" +
                        "$('.lblDownload').show();" +
                        "} hidecontent();");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            // Fetches url through OkHttpService and wraps the body stream without reading it,
            // leaving the WebView to consume it. The mime type is passed as null. Any exception
            // while fetching or reading the content type ends with null.
            private WebResourceResponse getNewResponse(String url){
                WebResourceResponse response = null;
                try {
                    Response httpResponse= okHttpService.getResponseFromService(true,url.trim());
                    // The text encoding is the charset of the content type, utf-8 when none is
                    // given.
                    MediaType contentType = httpResponse.body().contentType();
                    // Example: "text/html; charset=ISO-8859-1" gives ISO-8859-1, while "image/png"
                    // has no charset, so "utf-8" is used.
                    Charset charset = contentType == null ? null : contentType.charset();

                    response = new WebResourceResponse(null,
                            charset == null ? "utf-8" : charset.name(),
                            httpResponse.body().byteStream());
                }catch (Exception ignored){

                }
                return response;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress runs 0 to 100 for each navigation. The please-wait include is hidden
                // and the page area gets padding and a white background only at 100. Any lower
                // value shows the panel again.
                if (newProgress==100) {
                    parentLinearlayoutOfIncludetag.setVisibility(View.GONE);
                    webviewParentLinearLyt.setPadding(30,10,30,10);
                    webviewParentLinearLyt.setBackgroundColor(deprecateHandler.getColor(R.color.White));
                }
                else
                {
                    parentLinearlayoutOfIncludetag.setVisibility(View.VISIBLE);
                }

            }
        });

        // Only this mode sends the extra headers from comUtils. loadSimpleWebPage loads its URL
        // without them.
        webView.loadUrl(url, comUtils.getHeaders());


        logger.ERR(TAG, "Testing: url: " + url);
    }

    public  void loadSimpleWebPage(String url)
    {

        checkNetworkHealth(txtPleaseWait);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {



            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // here I can get the url that pass
                Log.e(TAG,"Intercepted:"+url);
                // Returning the default result (null) leaves every fetch to the WebView. These
                // overrides only log.
                return super.shouldInterceptRequest(view, url);

            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                Log.e(TAG,"Intercepted:"+request.getRequestHeaders());
                return super.shouldInterceptRequest(view, request);
            }

            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Besides the header and footer, this script hides the mobile-hidden elements and
                // the colorbox overlay and box, and sets the blog container's top padding to 10px.
                // Like the full-mode script, it depends on the page defining $.
                view.loadUrl("javascript:" +
                        "function hidecontent()" +
                        "{$('#thHeader').hide(); " +
                        "$('#thFooter').hide();" +
                        " $('.idDownLoadVideo').show();" +
                        "$('.lblDownload').show();" +
                        "$('.hideMeOnMobile').hide();" +
                        "$('.blog-container').css('padding-top', '10px');" +
                        "$('#cboxOverlay').hide();" +
                        "$('#colorbox').hide();"+
                        "} hidecontent();");

                // This mode's progress callback never touches the please-wait panel, so this is
                // the only place it gets hidden.
                parentLinearlayoutOfIncludetag.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.e(TAG,"LoadResource:"+url);
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });

        webView.loadUrl(url);
        logger.ERR(TAG, "Testing: url: " + url);
    }



    @Override
    public void checkNetworkHealth(View v) {
        NetworkHealthHandler.checkNetworkHealth(v, this, deprecateHandler);
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        if (v.getId() == R.id.txtBackIcon) {
            finish();
        }
    }

    @Override
    public void showOkMessage(String msg) {

        customValidationDialog = new CustomValidationDialog(this, msg);
        customValidationDialog.setCancelable(false);
        customValidationDialog.show();
        customValidationDialog
                .setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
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
        if (customValidationDialog != null) {
            if (customValidationDialog.isShowing()) {
                customValidationDialog.dismiss();
                customValidationDialog = null;
            }
        }
    }

    public void downloadFromUrl(String Url) {

        String[] splitWholeString = Url.split("&");
        // The link must carry FILE&IMAGEURL&TITLE; a shorter one is ignored.
        if (splitWholeString.length < 3) {
            logger.ERR(TAG, "Invalid download link: " + Url);
            return;
        }
        String fileTitle=splitWholeString[2];


        String[] splitString = splitWholeString[0].split("//");

        // The scheme prefix is replaced by the download_file_url string resource, so the file part
        // is appended to that base.
        String finalUrl=splitWholeString[0].replace("thehub://",getString(R.string.download_file_url));
        String fileName=splitString[1];
        // Every ".mp4" in the name becomes ".part", so a name without ".mp4" gives a partial name
        // equal to the full name.
        String partialFileName=fileName.replace(".mp4",".part");

        File downloadDir = new File(getFilesDir(), "download");
        // All three names are later joined to the download folder, so each one must resolve inside
        // it before anything is checked or sent.
        if (!isInsideFolder(downloadDir, fileTitle) || !isInsideFolder(downloadDir, fileName)
                || !isInsideFolder(downloadDir, partialFileName)) {
            logger.ERR(TAG, "download path outside download folder");
            return;
        }

        logger.DEBUG(TAG, "download fileName" + fileName);
        // The finished file is looked up by its title, not by fileName.
        boolean IsCompleteFileExist = comUtils.IsFileExist(getFilesDir() + File.separator + "download/" + fileTitle);
        // The folder path is passed, not this file's .part name, so the answer comes from
        // comUtils' check of the whole folder.
        boolean IspartialFileExist = comUtils.checkPartfileExist(getFilesDir() + File.separator + "download/");
        if (IsCompleteFileExist) {

            showOkMessage(getString(R.string.already_download_txt));
        } else if (IspartialFileExist) {
            showOkMessage(getString(R.string.progress_downloaded_txt));
        } else {
            // The receiver registered for this action reads the four extras by these exact keys.
            Intent intent = new Intent();
            intent.putExtra("Url", finalUrl);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("partfileName", partialFileName);
                    intent.putExtra("fileTitle", fileTitle);
            intent.setAction("DownloadBroadCastReceiverName");
            sendBroadcast(intent);

        }
    }

    /**
     * Both paths are made canonical, so "." and ".." are resolved first. Example: "../x" under
     * files/download becomes files/x, which does not start with "files/download/", so the result
     * is false.
     */
    private boolean isInsideFolder(File base, String name) {
        try {
            // The trailing separator keeps a sibling such as "download2/x" from passing the prefix
            // test.
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If a path can't be resolved, it counts as outside the folder, and the download is
            // refused.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
