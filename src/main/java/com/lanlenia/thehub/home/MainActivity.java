/*
 * Hosts the home screen: a toolbar, a navigation drawer and a content frame whose fragment is
 * swapped by selectItem. onCreate builds the toolbar and fills the drawer from NavigationList. It
 * then picks the first screen from the FromNotification intent extra and wires the drawer rows and
 * the privacy and terms links to selectItem. selectItem maps a position to a web page, the feed,
 * downloads or a logout dialog, keeps the result in the shared fragment field, commits it and sets
 * the toolbar title from the same position. Back presses use a five-second double-press window
 * before sending the user to the home screen.
 */
package com.lanlenia.thehub.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlenia.thehub.BaseCompatActivity;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.commongui.webhandler.WebFragment;
import com.lanlenia.thehub.download.DownloadFragment;
import com.lanlenia.thehub.feed.FeedFragment;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.general.OnCustomDialogValidationListener;
import com.lanlenia.thehub.login.LoginActivity;
import com.lanlenia.thehub.utils.CommonUtils;

import java.util.ArrayList;

public class MainActivity extends BaseCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Static, so other classes can reach them; they point to the views of whichever MainActivity
     * last ran setupToolbar.
     */
    public static TextView txtSyncRefresh, txtActionBarTitle;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    private TheHubApplication hubApp;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Used only to look up titles by position in selectItem; the adapter gets its own list from a
     * separate call, built the same way.
     */
    private ArrayList<NavigationMenuNames> navigationMenuList;
    Toolbar toolbar;
    private String url = "";
    /**
     * Filled by selectItem or prepareWebFragment and committed at the end of selectItem; it keeps
     * the last fragment between calls.
     */
    private Fragment fragment = null;
    private Bundle bundle;
    /**
     * True for five seconds after the first back press; a second press within that window
     * minimizes the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Set only when the activity is opened from a type 1 notification; it is consumed and cleared
     * by the next downloads selection.
     */
    private boolean isFromDownNoti = false;
    private CustomValidationDialog customValidationDialog;
    private CommonUtils commonUtils;
    private TextView versionNumberTextView;
    private View privacyPolicyV, termsCondV;

    /**
     * Name id of the logout entry; selectItem compares against it so that logging out leaves the
     * title unchanged.
     */
    private int LOGOUT_KEY = R.string.nav_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_home);
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);
        privacyPolicyV = findViewById(R.id.disclaimer);
        termsCondV = findViewById(R.id.terms_and_cond_tv);
        hubApp = (TheHubApplication) getApplication();
        commonUtils = new CommonUtils(this);
        // Must run before the getSupportActionBar calls below, because it installs the toolbar as
        // the action bar. It must also run before setupDrawerToggle, which needs the toolbar
        // field.
        setupToolbar();
        navigationMenuList = NavigationList.getNavigationList();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        //getting values from notification
        String type = getIntent().getStringExtra("FromNotification");
        Log.e(TAG, "Notification Type : " + type);

        //create the custom adapter to bind the navigation list to the drawer
        DrawerItemCustomAdapter navigationNamesRecyclerViewAdapter = new DrawerItemCustomAdapter(this, NavigationList.getNavigationList());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mDrawerList.setLayoutManager(layoutManager);
        mDrawerList.setItemAnimator(new DefaultItemAnimator());
        mDrawerList.setAdapter(navigationNamesRecyclerViewAdapter);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupDrawerToggle();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // No extra opens Home (0). "1" and "2" open downloads (5), and "1" also flags the
        // notification case. Any other value opens the feed (2). Every notification path clears
        // all shown notifications first.
        if (type == null) {
            selectItem(0);
        } else if (type.equalsIgnoreCase("1")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            isFromDownNoti = true;
            selectItem(5);
        } else if (type.equalsIgnoreCase("2")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            selectItem(5);
        } else {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            selectItem(2);
        }

        // Row taps pass their adapter position straight to selectItem, so the drawer order in
        // NavigationList must match the switch cases; the footer links use -1 and -2.
        navigationNamesRecyclerViewAdapter.setOnNavigationItemClickListener(new OnNavigationItemClickListener() {
            @Override
            public void onNavigationItemClick(NavigationMenuNames navigationNameObject, int position) {
                selectItem(position);
            }

            @Override
            public void onPrivacyPolicyClick() {
                selectItem(-1);
            }

            @Override
            public void onTermsAndConditionClick() {
                selectItem(-2);
            }
        });

        // The activity layout has its own privacy and terms views, wired to the same negative
        // cases as the drawer footer.
        privacyPolicyV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(-1);
            }
        });

        termsCondV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(-2);
            }
        });

    }

    /**
     * Positions 0 to 8 follow the drawer order, -1 is the privacy policy and -2 the terms page.
     * Every case except logout leaves a new fragment in the fragment field for the commit below.
     */
    private void selectItem(int position) {
        switch (position) {

            case 0:
                // Each web entry joins the base URL string with a page path and hands it to
                // prepareWebFragment, which fills the fragment field.
                url = getString(R.string.base_webview_url) + getString(R.string.home_webview_url);
                prepareWebFragment(url);
                break;

            case 1:
                url = getString(R.string.base_webview_url) + getString(R.string.med_vedio_webview_url);
                prepareWebFragment(url);
                break;

            case 2:
                fragment = new FeedFragment();
                break;

            case 3:
                url = getString(R.string.base_webview_url) + getString(R.string.scientific_resource_webview_url);
                prepareWebFragment(url);
                break;

            case 4:
                url = getString(R.string.base_webview_url) + getString(R.string.playlist_webview_url);
                prepareWebFragment(url);
                break;

            case 5:
                // The notification=true argument tells DownloadFragment it was opened from a
                // notification; the flag is then cleared, so later drawer taps open it plainly.
                if (isFromDownNoti) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("notification", true);
                    fragment = new DownloadFragment();
                    fragment.setArguments(bundle);
                    isFromDownNoti = false;
                } else
                    fragment = new DownloadFragment();
                break;

            case 6:
                url = getString(R.string.base_webview_url) + getString(R.string.reachus_webview_url);
                prepareWebFragment(url);
                break;

            case 7:
                url = getString(R.string.base_webview_url) + getString(R.string.aboutus_webview_url);
                prepareWebFragment(url);
                break;

            case 8:
                // Logout creates no fragment. The dialog's OK clears the OTP status, starts
                // LoginActivity and finishes this activity.
                customValidationDialog = new CustomValidationDialog(this, 2, "", getString(R.string.logout_confirmation));
                customValidationDialog.setCancelable(false);
                customValidationDialog.show();
                customValidationDialog.setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
                    @Override
                    public void onOkClick() {
                        commonUtils.setOTPStatus(false);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        customValidationDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        customValidationDialog.dismiss();
                    }
                });
                break;

            case -2:
                url = getString(R.string.base_webview_url) + getString(R.string.terms_cond_url);
                prepareWebFragment(url);
                // Negative positions have no list entry, so the title is set here rather than in
                // the block below.
                txtActionBarTitle.setText(getString(R.string.terms_n_cond));
                break;

            case -1:
                url = getString(R.string.base_webview_url) + getString(R.string.privacy_policy_url);
                prepareWebFragment(url);
                txtActionBarTitle.setText(getString(R.string.privacy_policy));
                break;
        }

        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            // Example: position 3 sets the title from nav_scientific_resource, position 8 matches
            // LOGOUT_KEY and keeps the current title, and -1 and -2 skip the lookup.
            if (position >= 0 && navigationMenuList.get(position).getName() != LOGOUT_KEY) {
                txtActionBarTitle.setText(navigationMenuList.get(position).getName());
            }
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Closes the drawer after every committed selection, including those started from the
            // footer links or a notification.
            drawerLayout.closeDrawer(Gravity.START);

        } else {
            Log.e(TAG, "Error in creating fragment");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer's open state once the activity state has been
        // restored.
        mDrawerToggle.syncState();
    }

    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtActionBarTitle = (TextView) findViewById(R.id.txtActionBarTitleTxtView);
        txtSyncRefresh = (TextView) findViewById(R.id.syncRefreshTxtView);
        TextView txtSettings = (TextView) findViewById(R.id.settingsTxtView);
        txtActionBarTitle.setTypeface(TheHubApplication.semiBoldfont);
        txtSyncRefresh.setTypeface(TheHubApplication.fontawesome);
        txtSettings.setTypeface(TheHubApplication.fontawesome);

        txtSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainActivity.this, "Settings button clicked.", Toast.LENGTH_SHORT).show();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    void setupDrawerToggle() {

        // Binding the toggle to the toolbar lets it draw the drawer icon there; both accessibility
        // descriptions reuse app_name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        mDrawerToggle.syncState();
    }

    /**
     * Stores a WebFragment with the URL under "URL" in fragment; the caller commits it.
     */
    public void prepareWebFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment = new WebFragment();
        fragment.setArguments(bundle);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (doubleBackToExitPressedOnce) {
                // Sends a HOME intent, which moves this task to the background instead of
                // finishing the activity.
                minimizeApp();
                super.onKeyDown(keyCode, event);
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.back_press_text), Toast.LENGTH_SHORT).show();

                // Clears the flag after 5000 ms, so only two presses within five seconds count as
                // a double press.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 5000);
            }
        }
        return false;
    }

    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
