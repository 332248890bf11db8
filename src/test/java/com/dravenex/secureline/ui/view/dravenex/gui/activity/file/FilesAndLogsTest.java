package com.dravenex.secureline.ui.view.dravenex.gui.activity.file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTLogsActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The viewers for stored files and for the app's own log. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndLogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        StartedApp.signedIn();
    }

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    @Test
    public void theLogViewerShowsWhatTheAppLogged() throws Exception {
        Logger.logInfo("Test", LogSection.Network, "marker line 4711");
        Activity logs = Robolectric.buildActivity(CTLogsActivity.class, ScreenIntents.logsIntent(app, null)).setup().get();
        assertTrue(StartedApp.waitFor(() -> shown(logs.findViewById(R.id.logsList)).contains("marker line 4711")));
    }

    @Test
    public void aStoredPictureOpensInThePictureViewer() throws Exception {
        File picture = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity viewer = Robolectric.buildActivity(CTOriginalPictureActivity.class,
                ScreenIntents.originalPictureUriIntent(app, Uri.fromFile(picture), "photo.png", "image/png")).setup().get();
        ImageView image = viewer.findViewById(R.id.imageContainer);
        StartedApp.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void aStoredVideoOpensInTheVideoPlayer() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        Activity player = Robolectric.buildActivity(CTExoPlayerActivity.class, ScreenIntents.videoPlayerIntent(app,
                new CTExoPlayerActivity.VideoSource(app, null, video))).setup().get();
        SimpleExoPlayerView view = player.findViewById(R.id.video_view);
        assertTrue(StartedApp.waitFor(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY));
    }

    private static String shown(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
