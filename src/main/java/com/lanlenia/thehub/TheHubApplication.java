/*
 * Process-wide setup and helpers. onCreate starts crash reporting, loads four shared typefaces
 * into static fields that activities read, installs a default java.net cookie manager, creates the
 * database singleton and initializes the networking library. It also provides a lazily built
 * per-host cookie jar for OkHttp clients, plus lookups for the app label, the version name and
 * whether a network is active. The static context and the logger are set in onCreate, so the
 * lookups depend on it having run.
 */
package com.lanlenia.thehub;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlenia.thehub.database.TheHubDatabase;
import com.lanlenia.thehub.utils.Logger;
import com.androidnetworking.AndroidNetworking;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class TheHubApplication extends Application {
    private static final String TAG = "TheHubApplication";
    /**
     * Static so any screen can use them without a reference to the application; they stay null
     * until onCreate runs.
     */
    public static Typeface fontawesome, semiBoldfont, regularfont, boldfont;
    private static Context context;
    private Logger logger;
    private CookieJar cookieJar;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        logger = Logger.getInstance(this);
        context = this;
        fontawesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        semiBoldfont = Typeface.createFromAsset(getAssets(), "fonts/JosefinSans-SemiBold.ttf");
        regularfont = Typeface.createFromAsset(getAssets(), "fonts/JosefinSans-Regular.ttf");
        boldfont = Typeface.createFromAsset(getAssets(), "fonts/JosefinSans-Bold.ttf");
        CookieManager cookieManager = new CookieManager();
        // This is the default for java.net connections; the OkHttp cookie jar below keeps its own
        // separate store.
        CookieHandler.setDefault(cookieManager);
        //Instantiating Database.
        TheHubDatabase.getInstance(context);
        //Init Android Networking.
        AndroidNetworking.initialize(getApplicationContext());

    }

    /**
     * Built once on first call and reused. Cookies are keyed by host, so a session cookie set by
     * one endpoint goes with every request to that host. A later response from that host replaces
     * its whole list. The client's worker threads share the store, so access is synchronized.
     */
    public CookieJar getCookieJar() {
        if (cookieJar == null) {
            cookieJar = new CookieJar() {
                private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    cookieStore.put(url.host(), cookies);
                }

                @Override
                public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url.host());
                    // A host with nothing stored gets a fresh empty list rather than null.
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            };
        }
        return cookieJar;
    }

    public String getApplicationName() {
        String appName = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // labelRes is 0 when the label was given as a literal string, so nonLocalizedLabel is
            // read instead of a resource.
            if (stringId == 0) {
                appName = applicationInfo.nonLocalizedLabel.toString();
            } else {
                appName = context.getString(stringId);
            }
        } catch (Exception e) {
            // Any failure leaves appName null, and that null is what the caller receives.
            logger.ERR(TAG, "getApplicationName: Error: " + e.toString());
        }
        return appName;
    }

    public String getAppVersion() {
        String version = null;
        PackageInfo pInfo = null;
        try {
            // The package name comes from a string resource; if it names no installed package, the
            // lookup throws and null is returned.
            pInfo = getPackageManager().getPackageInfo(getString(R.string.app_package), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            logger.ERR(TAG, "getAppVersion : Application Packge is not found.: " + e.toString());
        }
        return version;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network exists, not that it is connected or reaches the
        // internet.
        return activeNetworkInfo != null;
    }
}
