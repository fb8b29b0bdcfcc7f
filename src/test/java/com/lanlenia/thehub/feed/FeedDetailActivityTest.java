/*
 * Tests the feed detail screen. The activity receives a FeedDTO as an intent extra and fetches the
 * full description from /api/Feed/Detail with the item's id. It shows that description with the
 * HTML tags removed and loads the item's image from /images/, and its back icon finishes it. A
 * null description, or a request whose connection drops, leaves the text empty with no message
 * dialog. CustomFeedDetailDialog fetches and shows the description for the page id it is given.
 */
package com.lanlenia.thehub.feed;

import static com.lanlenia.thehub.feed.FeedFragmentTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {
    /**
     * Request paths are added on the server's thread and read on the test thread, so a concurrent
     * list is used.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    @Rule public final AppServer appServer = new AppServer();
    private final MockWebServer server = appServer.server;

    @Before
    public void setUp() throws Exception {
        // The body echoes the request path, so the text shown proves which id was asked for, and
        // the b tag must be removed to show plain "Full".
        server.setDispatcher(serve(paths, path -> "{\"Description\":\"<b>Full</b> " + path + "\"}"));
    }

    @Test
    public void showsItemWithFetchedDescriptionAndBackIconCloses() throws Exception {
        FeedDTO feed = new FeedDTO();
        feed.setId(7);
        feed.setTitle("Sleep well");
        // Image is a public field set directly.
        feed.Image = "sleep.png";
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class,
                new Intent().putExtra("selectedFeedDto", feed)).setup().get();
        TextView description = activity.findViewById(R.id.shortDescriptionTextview);

        // getText returns a CharSequence, possibly styled, so contentEquals compares its
        // characters instead of using equals.
        await(() -> "Full /api/Feed/Detail?id=7".contentEquals(description.getText()));
        assertEquals("Sleep well", ((TextView) activity.findViewById(R.id.TitleTextview)).getText().toString());
        await(() -> paths.contains("/images/sleep.png"));
        activity.findViewById(R.id.txtBackIcon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nullDescriptionOrNoAnswerLeavesDescriptionEmpty() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Id 8 gets a JSON null description, and any other id, here 9, has its connection
                // dropped after the request, so the client sees a failure.
                return request.getPath().endsWith("id=8") ? new MockResponse().setBody("{\"Description\":null}")
                        : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        for (int id : new int[]{8, 9}) {
            FeedDTO feed = new FeedDTO();
            feed.setId(id);
            FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class,
                    new Intent().putExtra("selectedFeedDto", feed)).setup().get();
            // Right after setup the latest dialog is the progress dialog, and waiting for it to
            // close means the request has finished either way.
            Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> !progress.isShowing());
            assertEquals("", ((TextView) activity.findViewById(R.id.shortDescriptionTextview)).getText().toString());
            // Null means no validation message dialog is showing for either the null answer or the
            // dropped connection.
            assertNull(dialogText());
        }
    }

    @Test
    public void dialogShowsDescriptionForPageAndCancelIconCloses() throws Exception {
        // The activity starts without a feed extra and serves only as the host for the dialog.
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class).setup().get();
        CustomFeedDetailDialog dialog = new CustomFeedDetailDialog(activity, "3");
        dialog.show();
        TextView description = dialog.findViewById(R.id.feedDetailEditext);

        await(() -> "Full /api/Feed/Detail?id=3".contentEquals(description.getText()));
        dialog.findViewById(R.id.textviewFeedCancelIcon).performClick();
        assertFalse(dialog.isShowing());
    }
}
