/*
 * Tests the downloads screen, which MainActivity opens according to its FromNotification extra.
 * Value "2" lists the finished videos in the app's download folder. Value "1" also asks whether to
 * stop the running download. With a part file, a video and its thumbnail in the folder, only the
 * video becomes a row, named without its extension, with a thumbnail that Glide loads from the
 * file named video name plus ".jpg". Tapping the row opens the video through a FileProvider
 * content URI. An empty folder shows a text instead of the list.
 */
package com.lanlenia.thehub.download;

import static com.lanlenia.thehub.AppServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanlenia.thehub.AppServer;
import com.lanlenia.thehub.R;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.home.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    @Rule public final AppServer appServer = new AppServer();
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder is not created here. The empty-folder test relies on it having no videos.
        dir = new File(app.getFilesDir(), "download");
    }

    /**
     * The listing finishes asynchronously, so this waits until either the adapter is set or the
     * empty-state text becomes visible.
     */
    private MainActivity open(String fromNotification) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("FromNotification", fromNotification)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewVedioList);
        View none = activity.findViewById(R.id.noDownloadTextView);
        await(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Native graphics mode lets the bitmap be really encoded and decoded, so the thumbnail's
     * colour can be checked after Glide loads it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsVideosAndOpensTappedOneThroughFileProvider() throws Exception {
        dir.mkdirs();
        assertTrue(new File(dir, "next.part").createNewFile());
        Files.write(new File(dir, "Heart care.mp4").toPath(), "clip".getBytes());
        // A 20 by 20 solid red image is saved as the video's thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Heart care.mp4.jpg"))) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);

        MainActivity activity = open("2");
        RecyclerView list = activity.findViewById(R.id.recyclerViewVedioList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("Heart care", ((TextView) row.findViewById(R.id.textViewtextViewVideoName)).getText().toString());
        ImageView icon = row.findViewById(R.id.ImageViewVideoIcon);
        // Glide cross-fades into a TransitionDrawable whose layer 1 is the loaded image.
        await(() -> icon.getDrawable() instanceof TransitionDrawable);
        Drawable shown = ((TransitionDrawable) icon.getDrawable()).getDrawable(1);
        // getPixel throws for coordinates outside the bitmap, so this proves Glide delivered a
        // bitmap larger than the 20 by 20 source, still red.
        assertEquals(Color.RED, ((GlideBitmapDrawable) shown).getBitmap().getPixel(100, 100));
        row.performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The space in the file name is encoded as %20, and the authority and the download segment
        // come from the app's FileProvider setup.
        assertEquals("content://com.lanlenia.thehub.filecontentpro.fileprovider/download/Heart%20care.mp4",
                view.getDataString());
        // Reading back through the content resolver shows the provider maps the URI to the real
        // file, whose content is "clip".
        try (InputStream video = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("clip", new Scanner(video).next());
        }
    }

    @Test
    public void emptyFolderShowsNoDownloadsText() throws Exception {
        MainActivity activity = open("2");
        TextView none = activity.findViewById(R.id.noDownloadTextView);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No downloaded videos yet.", none.getText().toString());
    }

    @Test
    public void fromProgressNotificationOkStopsTheDownload() throws Exception {
        open("1");
        Dialog dialog = null;
        // Other dialogs may have been shown too, so the last CustomValidationDialog shown is
        // taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomValidationDialog) dialog = d;
        }
        assertEquals("A download is in progress. Do you want to stop it?",
                ((TextView) dialog.findViewById(R.id.textviewValidationMsg)).getText().toString());
        dialog.findViewById(R.id.validationOkButton).performClick();
        // The looper is drained so the dismissal and the broadcast sent by the OK button take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("stop_download", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
