/*
 * Tests the paged feed list that MainActivity shows for FromNotification "3", and provides await,
 * serve and dialogText for other tests. The server answers /api/Feed/List?pageNo=N with pages[N].
 * Page 1 holds three items and later pages are empty unless a test fills them. The list loads page
 * 1, asks for the next page when scrolled to its end, and stops asking after an empty page. Rows
 * show the title, the short description without tags and a reformatted date. A long click toasts
 * the title, Read more opens WebActivity with the encoded article, and an error object shows its
 * message.
 */
package com.lanlenia.thehub.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.commongui.webhandler.WebActivity;
import com.lanlenia.thehub.home.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.*;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * The index is the page number, so entry 0 is unused. The array belongs to each test instance,
     * so a test may change a page before launch.
     */
    private final String[] pages = {"", "[" + item(1) + "," + item(2) + "," + item(3) + "]", "[]", "[]", "[]"};
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;
    private MainActivity activity;
    private RecyclerView list;

    /**
     * Builds one feed item's JSON. HtmlArticle holds a space and an '&' so that the URL encoding
     * of the Read more link can be checked.
     */
    private static String item(int i) {
        return "{\"Title\":\"Title " + i + "\",\"ShortDescription\":\"<b>Short</b> " + i
                + "\",\"ArticleDate\":\"2024-03-05\",\"Image\":\"f" + i + ".png\",\"HtmlArticle\":\"a b&c\"}";
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms each time, so about ten seconds. Each round drains
     * the main looper first so that callbacks posted from background work run before the condition
     * is checked. It fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Records each request path, then answers with a body computed from that path, and is also
     * used by FeedDetailActivityTest.
     */
    static Dispatcher serve(List<String> paths, Function<String, String> body) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                return new MockResponse().setBody(body.apply(request.getPath()));
            }
        };
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the message of the first one that
     * has the validation message view and is still showing, or null if none does.
     */
    public static String dialogText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView msg = shown.get(i).findViewById(R.id.textviewValidationMsg);
            if (msg != null && shown.get(i).isShowing()) return msg.getText().toString();
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // The prefix "/api/Feed/List?pageNo=" is 22 characters long, so charAt(22) is the page
        // digit, for example pageNo=2 gives pages[2]. Any other path gets an empty body.
        server.setDispatcher(serve(paths, path -> path.startsWith("/api/Feed/List?pageNo=") ? pages[path.charAt(22) - '0'] : ""));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("FromNotification", "3")).setup().get();
        ShadowLooper.idleMainLooper();
        list = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.recyclerViewFeedList);
    }

    private void scrollToEnd() {
        // Scrolling to the last item is what makes the fragment request the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsFirstPageRowsAndActions() throws Exception {
        launch();
        await(() -> list.getChildCount() > 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String shown = "";
        for (int id : new int[]{R.id.TitleTextview, R.id.shortDescriptionTextview, R.id.dateTextview})
            shown += ((TextView) row.findViewById(id)).getText() + "|";
        // The b tag is removed from the description, and ArticleDate is reformatted as two-digit
        // day, short month name, comma and year.
        assertEquals("Title 1|Short 1|05 Mar, 2024|", shown);
        await(() -> paths.contains("/images/f1.png"));

        row.findViewById(R.id.TitleTextview).performLongClick();
        assertEquals("Title :Title 1", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.readMoreButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The HtmlArticle value is form-encoded into the article parameter: the space becomes '+'
        // and the '&' becomes %26.
        assertEquals("http://localhost:8089/web/MedShorts/Detail?article=a+b%26c", intent.getStringExtra("URL"));
    }

    @Test
    public void nextPageAtEndAndNoneAfterEmptyPage() throws Exception {
        // Page 2 is filled before launch so that scrolling adds two items to the first three,
        // making 5.
        pages[2] = "[" + item(4) + "," + item(5) + "]";
        launch();
        await(() -> list.getChildCount() > 0);
        // Page 2 is not requested until the user reaches the end of the list.
        assertFalse(paths.contains("/api/Feed/List?pageNo=2"));
        scrollToEnd();
        await(() -> list.getAdapter().getItemCount() == 5);
        scrollToEnd();
        // Page 3 is empty, so the test waits until it was requested and its progress dialog has
        // closed.
        await(() -> paths.contains("/api/Feed/List?pageNo=3") && !ShadowDialog.getLatestDialog().isShowing());
        // Scrolling back to the top and then to the end again after an empty page must show no
        // progress dialog and request no page 4.
        list.scrollToPosition(0);
        scrollToEnd();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(paths.contains("/api/Feed/List?pageNo=4"));
    }

    @Test
    public void serverErrorShowsMessage() throws Exception {
        // An error object instead of an array makes the fragment show ErrMessage and never set an
        // adapter.
        pages[1] = "{\"ErrCode\":\"500\",\"ErrMessage\":\"Feed unavailable\"}";
        launch();
        await(() -> "Feed unavailable".equals(dialogText()));
        assertNull(list.getAdapter());
    }
}
