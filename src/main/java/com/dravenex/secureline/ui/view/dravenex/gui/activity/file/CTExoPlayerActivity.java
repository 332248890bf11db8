/*
 * Plays a single video in a full-screen ExoPlayer view, taking the video's location from a
 * VideoSource passed in the launching intent. onCreate reads that extra and finds the view, and
 * the lifecycle callbacks then build and release the player. The API 23 check decides the pairing:
 * above 23 the player is built in onStart and released in onStop, otherwise in onResume and
 * onPause. Fields keep the playback position, window and play/pause flag across a release, so the
 * next build resumes where the previous one stopped. VideoSource decides between a local file path
 * and a URL, and the local path wins when both are set.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.cache.bitmap.MediaFile;
import app.chat.member.model.Conversation;
import app.chat.member.model.ConversationItem;
import app.data.manager.MessageManager;
import app.messages.response.AttachedFile;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.File;

public class CTExoPlayerActivity extends BaseAnimatedActivity {

    private SimpleExoPlayer player;

    private SimpleExoPlayerView playerView;

    /**
     * Starts true so the first build autoplays; afterwards it holds the user's last play/pause
     * state, as captured by releasePlayer.
     */
    private boolean playWhenReady = true;

    private int currentWindow = 0;

    private long playbackPosition = 0;

    /**
     * Both permissions are requested together, but requestStoragePermission tests only the write
     * permission to decide whether to ask.
     */
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1;

    private VideoSource videoSource;

    public static final String EXTRA_VIDEO_DATA = "VIDEO_DATA_EXTRA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);

        // Storage permission is only requested below API 29
        if (Build.VERSION.SDK_INT < 29) {
            requestStoragePermission(this);
        }

        readVideoDataExtra(getIntent());
        // initializePlayer uses this view, and it runs only from onStart or onResume, which come
        // after onCreate has set it.
        playerView = findViewById(R.id.video_view);
    }

    @Override
    public void onResponse(String string, Object successResponse, Object failedResponse) throws Exception {}

    private MediaSource buildMediaSource(Uri uri) {
        // The string is passed to DefaultDataSourceFactory as its HTTP user agent; the same
        // factory also reads file URIs, so one builder serves both branches of initializePlayer.
        return new ExtractorMediaSource.Factory(
                new DefaultDataSourceFactory(this, "exoplayer-codelab"))
                .createMediaSource(uri);
    }

    /**
     * Requests the storage permissions if write access has not been granted yet.
     */
    private void requestStoragePermission(Activity activity) {
        int permissionStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void readVideoDataExtra(Intent intent) {
        // Without the extra, videoSource stays null, and initializePlayer later dereferences it.
        if (intent.hasExtra(EXTRA_VIDEO_DATA)) {
            videoSource = (VideoSource) intent.getSerializableExtra(EXTRA_VIDEO_DATA);
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initializePlayer() {
        // A new player is created on each call because releasePlayer discards the old one and sets
        // the field to null.
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this),
                new DefaultTrackSelector(),
                new DefaultLoadControl());

        playerView.setPlayer(player);

        player.setPlayWhenReady(playWhenReady);
        // The seek is issued before prepare, and prepare is given resetPosition and resetState as
        // false, so the restored position survives. On a first start this is window 0 at 0 ms.
        player.seekTo(currentWindow, playbackPosition);

        // A file path beats a URL: a source with both set plays the local file.
        if(videoSource.getFilePath() != null) {
            Uri uri = Uri.fromFile(new File(videoSource.getFilePath()));
            MediaSource mediaSource = buildMediaSource(uri);
            player.prepare(mediaSource, false, false);
        } else if(videoSource.getUrl() != null) {
            MediaSource mediaSource = buildMediaSource(Uri.parse(videoSource.getUrl()));
            player.prepare(mediaSource, false, false);
        } else {
            // When neither is set, the player stays attached but unprepared, and the user only
            // sees this message.
            Toast.makeText(this, "Please download the video to play", Toast.LENGTH_LONG).show();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Capture the state before release so the next initializePlayer resumes here. For
            // example, pausing at 12 000 ms stores 12000 and playWhenReady false.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // On API 24+ onStart normally built the player already, so this only rebuilds when player
        // is null. On 23 and below it is the sole build point.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, so on API 24+ the player lives for as long as the activity is started,
        // not only while it is resumed.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Carries the video location into the activity through the intent extra; only one of filePath
     * or url is used for playback.
     */
    public static class VideoSource extends ConversationItem {

        private String filePath;
        private String url;

        @TargetApi(29)
        public VideoSource(Context context, @NonNull String url) {
            this.url = url;
        }

        public VideoSource(Context context,
                           @Nullable Conversation item,
                           @Nullable File file) {
            resolveSource(item, file);
        }

        /**
         * Sets filePath from the first available source: the item's original file, then a ready
         * downloaded attachment, and finally the explicit file, which overwrites both. Example: an
         * item with "/a.mp4" plus a file "/b.mp4" yields "/b.mp4"; with both null, filePath stays
         * null.
         */
        private void resolveSource(Conversation item, File file) {
            if (item != null) {
                if (item.hasOriginalFile()) {
                    this.filePath = item.getPathToOriginalFile();
                } else if (item.getAttachments() != null && !item.getAttachments().isEmpty()) {
                    AttachedFile messages = MessageManager.getInstance().getFileForMessage(item.getMessageId());
                    if (messages != null) {
                        MediaFile mediaFile = MediaFile.of(
                                MediaFile.StorageAction.DOWNLOAD,
                                MediaFile.MediaType.VIDEO,
                                messages.getFileName());
                        mediaFile.release();
                        // The path is kept only if the downloaded media is both ready and present
                        // on disk; otherwise filePath stays unset.
                        if (mediaFile.isReady() && mediaFile.exists()) {
                            this.filePath = mediaFile.getName();
                        }
                    }
                }
            }
            // An explicitly given file takes precedence over the conversation item
            if(file != null){
                this.filePath = file.getAbsolutePath();
            }
        }

        public String getFilePath() {
            return filePath;
        }

        @TargetApi(29)
        public String getUrl() {
            return url;
        }
    }
}
