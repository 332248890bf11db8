package com.dravenex.secureline.ui.view.dravenex.gui.activity.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.CreateConversationRequest;
import app.chat.request.SendFileRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.conversation.ConversationService;
import app.data.manager.MessageManager;
import app.messaging.tasks.TaskDispatcher;
import b.a.a.a.a.f.enums.ConversationType;
import backend.Backend;
import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTLogsActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.log.CTLogsSectionsActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The viewers for stored files and for the app's own log. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndLogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Backend backend;
    private String prefix;

    @Before
    public void signedIn() throws Exception {
        backend = new Backend().start(0);
        prefix = StartedApp.signedInAt(backend);
        assertTrue(StartedApp.waitFor(() -> AppPreferences.getCachedTimestamp(app) > 0));
    }

    @After
    public void endProcess() {
        backend.stop();
        FreshProcess.reset();
    }

    /** Native graphics lays the file names out as a phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFilesSharedInAConversationAreListed() throws Exception {
        CreateConversationRequest create = new CreateConversationRequest();
        create.setConversationType(ConversationType.OneToOne);
        create.addMemberId(backend.addMember("bob@example.com", "Bob", "Ray"));
        create.setAuthenticationToken(AppPreferences.getCachedValue(app));
        create.setAction(prefix);
        long conversation = ConversationService.getInstance().createConversation(create).getConversationId();
        File minutes = new File(app.getCacheDir(), "minutes of the quarterly planning meeting.txt");
        Files.write(minutes.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        SendFileRequest send = new SendFileRequest();
        send.setConversationId(conversation);
        send.setFile(minutes);
        TaskDispatcher.getInstance().sendFile(app, send);
        // the messages as the pull timer fetches them
        TaskDispatcher.getInstance().syncMessageList(app, AppPreferences.getCachedTimestamp(app));
        assertTrue(StartedApp.waitFor(() -> !MessageManager.getInstance().getMessagesByThread(conversation).isEmpty()));
        Activity files = Robolectric.buildActivity(CTSharedFilesListActivity.class, ScreenIntents.sharedFilesIntent(app, conversation)).setup().get();
        RecyclerView list = files.findViewById(R.id.sharedFilesList);
        // a long name keeps both ends around " ... " in its tile
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(list, " ... ") != null));
        ShadowLooper.idleMainLooper();
        assertTrue(StartedApp.findWithText(list, " ... ").getHeight() > 0);
    }

    @Test
    public void theLogViewerShowsWhatTheAppLogged() throws Exception {
        Logger.logInfo("Test", LogSection.Network, "marker line 4711");
        Activity sections = Robolectric.buildActivity(CTLogsSectionsActivity.class, ScreenIntents.logSectionsIntent(app)).setup().get();
        ViewGroup rows = sections.findViewById(R.id.sectionsContainer);
        // the first row is all sections, then one row per section
        rows.getChildAt(1 + LogSection.Network.ordinal()).findViewById(R.id.sectionItem).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CTLogsActivity.class.getName(), opened.getComponent().getClassName());
        Activity logs = Robolectric.buildActivity(CTLogsActivity.class, opened).setup().get();
        assertTrue(StartedApp.waitFor(() -> StartedApp.findWithText(logs.findViewById(R.id.logsList), "marker line 4711") != null));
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
        assertTrue(StartedApp.waitFor(() -> image.getDrawable() != null));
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
}
