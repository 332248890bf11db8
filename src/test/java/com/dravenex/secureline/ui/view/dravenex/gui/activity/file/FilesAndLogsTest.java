package com.dravenex.secureline.ui.view.dravenex.gui.activity.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.SendFileRequest;
import app.common.util.AppPreferences;
import app.contacts.model2.LogSection;
import app.data.manager.MessageManager;
import app.messaging.tasks.TaskDispatcher;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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

    /** The user sends a file of that name and text into a new conversation with Bob; returns its id. */
    private long sentToBob(String name, String text) throws Exception {
        long conversation = StartedApp.createdConversation(prefix, backend.addMember("bob@example.com", "Bob", "Ray"));
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        SendFileRequest send = new SendFileRequest();
        send.setConversationId(conversation);
        send.setFile(file);
        TaskDispatcher.getInstance().sendFile(app, send);
        return conversation;
    }

    /** Native graphics lays the file names out as a phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFilesSharedInAConversationAreListed() throws Exception {
        long conversation = sentToBob("minutes of the quarterly planning meeting.txt", "minutes of the meeting");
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
    public void aFileWithoutAnExtensionIsSent() throws Exception {
        sentToBob("notes", "notes");
        assertTrue(StartedApp.waitFor(() -> backend.received.contains("SendFile")));
    }

    /** Bob sends a file into a 1:1 conversation with the user, whose pull fetches it; the user taps its row in the shared-files list. */
    private void receivedAndTapped(String name, byte[] content) throws Exception {
        long conversation = StartedApp.createdConversation(prefix, backend.addMember("bob@example.com", "Bob", "Ray"));
        // what Bob's app sends
        String bob = post("GoodAuthenticate", new JSONObject().put("UserName", "bob@example.com").put("GDAuthToken", "t"), null, null)
                .getString("AuthenticationToken");
        post("SendFile", new JSONObject().put("AuthenticationToken", bob).put("ConversationId", conversation), name, content);
        TaskDispatcher.getInstance().syncMessageList(app, AppPreferences.getCachedTimestamp(app));
        assertTrue(StartedApp.waitFor(() -> MessageManager.getInstance().getMessagesByThread(conversation).size() == 1));
        Activity files = Robolectric.buildActivity(CTSharedFilesListActivity.class, ScreenIntents.sharedFilesIntent(app, conversation)).setup().get();
        RecyclerView list = files.findViewById(R.id.sharedFilesList);
        assertTrue(StartedApp.waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.fileArea).performClick();
    }

    /** A request to the backend as a client sends it, with the file given as its file part. */
    private JSONObject post(String verb, JSONObject request, String fileName, byte[] content) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(prefix + verb).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        OutputStream body = http.getOutputStream();
        body.write(("--part\r\nContent-Disposition: form-data; name=\"request\"\r\n\r\n" + request + "\r\n").getBytes(StandardCharsets.UTF_8));
        if (fileName != null) {
            body.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(content);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write("--part--\r\n".getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aReceivedPictureOpensFromTheSharedFilesList() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        receivedAndTapped("photo.png", png.toByteArray());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CTOriginalPictureActivity.class.getName(), opened.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(CTOriginalPictureActivity.class, opened).setup().get();
        ImageView image = viewer.findViewById(R.id.imageContainer);
        assertTrue(StartedApp.waitFor(() -> image.getDrawable() != null));
    }

    @Test
    public void aReceivedVCardIsImportedFromTheSharedFilesList() throws Exception {
        receivedAndTapped("lena.vcf", ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ortiz;Lena;;;\r\nFN:Lena Ortiz\r\n"
                + "TEL;TYPE=CELL:+14155550123\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        JSONObject ann = new JSONObject().put("AuthenticationToken", AppPreferences.getToken(app));
        assertTrue(StartedApp.waitFor(() -> {
            try {
                return post("ListStandardContacts", ann, null, null).toString().contains("4155550123");
            } catch (Exception e) {
                return false;
            }
        }));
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

    /** The picture viewer opened on this stored file, once it shows the picture. */
    private Activity pictureOpened(File file, String mimeType) throws InterruptedException {
        Activity viewer = Robolectric.buildActivity(CTOriginalPictureActivity.class,
                ScreenIntents.originalPictureUriIntent(app, Uri.fromFile(file), file.getName(), mimeType)).setup().get();
        ImageView image = viewer.findViewById(R.id.imageContainer);
        assertTrue(StartedApp.waitFor(() -> image.getDrawable() != null));
        return viewer;
    }

    /** The picture viewer opened on a stored 8x8 PNG. */
    private Activity storedPictureOpened() throws Exception {
        File picture = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return pictureOpened(picture, "image/png");
    }

    @Test
    public void aStoredPictureOpensInThePictureViewer() throws Exception {
        storedPictureOpened();
    }

    @Test
    public void aTapOnAStoredPictureHidesItsTitle() throws Exception {
        Activity viewer = storedPictureOpened();
        ImageView image = viewer.findViewById(R.id.imageContainer);
        // a second later the user taps the picture once
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, 4, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 4, 4, 0));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.screenTitleContainer).getVisibility());
    }

    /** Native graphics decodes the photo as a phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTakenSidewaysOpensUpright() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] taken = jpeg.toByteArray();
        // the camera's Exif block after the start marker: orientation 6, turn a quarter clockwise
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(taken, 0, 2);
            out.write(exif);
            out.write(taken, 2, taken.length - 2);
        }
        Activity viewer = pictureOpened(photo, "image/jpeg");
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageContainer)).getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(8, shown.getHeight());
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
