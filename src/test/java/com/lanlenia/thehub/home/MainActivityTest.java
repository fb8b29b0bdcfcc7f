/*
 * Drives MainActivity under Robolectric and checks which page fills the content frame after drawer
 * clicks, logout, a notification extra and back presses. Each launch builds a fresh activity with
 * an optional "FromNotification" extra and drains the main looper so pending fragment work
 * finishes before assertions. setUp queues one empty JSON array reply on the rule's mock server
 * for the activity to receive. The helpers are used in order: row opens the drawer and brings a
 * row's view holder into being, click performs the click and drains the looper, and shown reports
 * the action bar title plus a key for the current page.
 */
package com.lanlenia.thehub.home;

import static com.lanlenia.thehub.feed.FeedFragmentTest.dialogText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.commongui.webhandler.WebFragment;
import com.lanlenia.thehub.login.LoginActivity;
import com.lanlenia.thehub.utils.CommonUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // One "[]" reply is queued per test; no test asserts on how the activity uses it.
        server.enqueue(new MockResponse().setBody("[]"));
    }

    /**
     * A null argument still puts the "FromNotification" key with a null value. setup() takes the
     * activity through create, start and resume before the looper is drained.
     */
    private void launch(String fromNotification) {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FromNotification", fromNotification)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String shown() {
        String title = ((TextView) activity.findViewById(R.id.txtActionBarTitleTxtView)).getText().toString();
        if (!(page() instanceof WebFragment)) return title + " " + page().getClass().getSimpleName();
        WebView web = page().getView().findViewById(R.id.webView);
        return title + " " + shadowOf(web).getLastLoadedUrl().replace("http://localhost:8089/web/", "/");
    }

    /**
     * The drawer opens without animation so the list is laid out at once. Scrolling and idling are
     * needed because findViewHolderForAdapterPosition returns null for rows not laid out, and the
     * itemView access would then throw.
     */
    private View row(int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        RecyclerView list = activity.findViewById(R.id.left_drawer);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerRowsShowTheirPagesWithTitles() {
        launch(null);
        // Entry i matches drawer row i. Row 8 is logout and row 9 is the footer holding the two
        // legal links, so the loop stops before them.
        String[] expected = {"Home /Home/", "Med Videos /MedVideos", "Med Shorts FeedFragment",
                "Scientific Resources /ScientificResource", "My Playlist /MyPlaylist",
                "Downloads DownloadFragment", "Reach Us /ReachUs", "About Us /AboutUs"};
        for (int i = 0; i < expected.length; i++) {
            click(row(i));
            assertEquals(expected[i], shown());
        }
        click(row(9).findViewById(R.id.disclaimer));
        assertEquals("Privacy Policy /Home/PrivacyPolicy", shown());
        click(row(9).findViewById(R.id.terms_and_cond_tv));
        assertEquals("Terms and Conditions /Home/Terms", shown());
    }

    @Test
    public void logoutAsksThenCancelStaysAndOkSignsOut() {
        launch(null);
        CommonUtils utils = new CommonUtils(activity);
        // The OTP status is set first so the OK path can be seen to clear it.
        utils.setOTPStatus(true);
        Fragment home = page();

        click(row(8));
        assertEquals("Do you want to log out?", dialogText());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.validationCancelButton));
        assertNull(dialogText());
        // assertSame shows that cancelling kept the same fragment instance instead of reloading
        // Home.
        assertSame(home, page());
        assertEquals("Home /Home/", shown());
        assertTrue(utils.getOTPStatusFromPreference());

        click(row(8));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.validationOkButton));
        assertFalse(utils.getOTPStatusFromPreference());
        // Confirming must clear the saved status, start LoginActivity and finish this activity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationExtraChoosesThePage() {
        launch(null);
        assertEquals("Home /Home/", shown());
        // Each launch replaces the activity. Extra "2" opens Downloads with no dialog, "1" opens
        // Downloads and asks to stop the running download, and "7" opens Med Shorts.
        launch("2");
        assertEquals("Downloads DownloadFragment", shown());
        assertNull(dialogText());
        launch("1");
        assertEquals("Downloads DownloadFragment", shown());
        assertEquals("A download is in progress. Do you want to stop it?", dialogText());
        launch("7");
        assertEquals("Med Shorts FeedFragment", shown());
    }

    @Test
    public void backTwiceWithinWindowGoesHomeAndSettingsShowsToast() {
        launch(null);
        activity.findViewById(R.id.settingsTxtView).performClick();
        assertEquals("Settings button clicked.", ShadowToast.getTextOfLatestToast());

        // The exit window is assumed shorter than six seconds. The first press only toasts, the
        // press after six idle seconds starts nothing, and the immediate third press starts the
        // home screen.
        pressBack();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        pressBack();
        assertNull(shadowOf(activity).getNextStartedActivity());
        pressBack();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && Intent.ACTION_MAIN.equals(home.getAction()));
    }

    /**
     * Only a key-down event is dispatched; no key-up follows it.
     */
    private void pressBack() { activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); }
}
