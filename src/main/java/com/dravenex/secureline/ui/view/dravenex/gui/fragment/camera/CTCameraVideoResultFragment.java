/*
 * Plays back the video just recorded, from the host file holder's capturedUri, and lets the user
 * accept it or record again. Views and the OrientationTracker are set up in onViewCreated. The
 * ExoPlayer is built in onStart and released in onStop. The tracker is enabled only after the
 * player's first state change and is turned off again in onStop. Accepting copies the captured
 * file to the target file, deletes the temporary file and finishes the host. Retaking deletes it
 * and pops this destination off the back stack.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.CameraHost;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.camera.OrientationTracker;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;
import com.dravenex.sl2_bb.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class CTCameraVideoResultFragment extends BaseFragmentV4 {
    private final String tag = CTCameraVideoResultFragment.class.getName();
    private SimpleExoPlayerView playerView;
    private ImageButton acceptButton, deleteButton;

    private OrientationTracker orientationTracker;
    private SimpleExoPlayer player;
    /**
     * Makes sure the tracker is enabled only once per start. onStop resets it, so the next start
     * enables the tracker again.
     */
    private boolean orientationEnabled = false;
    
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The first player state change, which comes from prepare, turns on orientation
            // tracking. Later callbacks skip this step.
            if (!orientationEnabled) {
                orientationEnabled = true;
                orientationTracker.enable();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Do nothing
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // Do nothing
        }

        @Override
        public void onPlayerError(ExoPlaybackException exoPlaybackException) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_video_result, container, false);
    }

    /**
     * If the copy throws IOException the method returns early, so the temporary file is kept and
     * the host stays open.
     */
    private void acceptCapture(){
        final CameraHost host = (CameraHost) requireActivity();
        try {
            FileUtils.copyFile(host.getFileHolder().getCapturedFile(), host.getFileHolder().getTargetFile());
        } catch (IOException e) {
            Logger.warn(tag, "Error copying file=" + e.getMessage());
            return;
        }

        deleteTemporaryFile();
        host.finishWithSuccess();
    }

    /**
     * The listener is removed before release, and player is then set to null, so a second call
     * does nothing.
     */
    private void releasePlayer(){
        if (player != null){
            player.removeListener(eventListener);
            player.release();
            player = null;
        }
    }

    /**
     * Width and height are read before the layout change and used to swap the view's size. For
     * landscape screen orientations 1 and 3 the view is shifted so the rotated view stays
     * centered. For example, with width 1080 and height 1920 the translation is X = -420 and Y =
     * 420. The shift uses integer division. The layout width and height are swapped on every call,
     * whatever the orientation.
     */
    private void applyOrientation(float oldOrientation, float newOrientation, int screenOrientation){
        final int width = playerView.getWidth();
        final int height = playerView.getHeight();
        
        playerView.setRotation(newOrientation);

        // Orientations 1 and 3 are the landscape ones.
        if (screenOrientation == 1 || screenOrientation == 3){
            playerView.setTranslationX((width - height) / 2);
            playerView.setTranslationY((height - width) / 2);
        }
        else{
            playerView.setTranslationX(0);
            playerView.setTranslationY(0);
        }

        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.height = width;
        params.width = height;
        playerView.requestLayout();

        playerView.setRotation(newOrientation);

        // Both buttons animate from the old angle to the new one over 500 ms, matching the player
        // rotation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(acceptButton, "rotation", oldOrientation, newOrientation);
        animator.setDuration(500);
        animator.start();
        animator = ObjectAnimator.ofFloat(deleteButton, "rotation", oldOrientation, newOrientation);
        animator.setDuration(500);
        animator.start();
    }

    private void setupListeners(){
        acceptButton.setOnClickListener(view -> {
            acceptCapture();
        });
        deleteButton.setOnClickListener(view -> {
            retake();
        });
    }

    private void bindViews(View view){
        playerView = view.findViewById(R.id.videoView);
        acceptButton = view.findViewById(R.id.accept);
        deleteButton = view.findViewById(R.id.delete);
    }

    /**
     * capturedUri is cleared in every case, even when the file is missing or delete returns false.
     */
    private void deleteTemporaryFile(){
        boolean deleted = false;
        final File temporaryFile = ((CameraHost) requireActivity()).getFileHolder().getCapturedFile();
        if (temporaryFile != null && temporaryFile.exists()){
            deleted = temporaryFile.delete();
            Logger.debug(tag, "Temporary File is deleted=" + deleted);
        }
        else {
            Logger.debug(tag, "Captured file is null or does not exist");
        }
        ((CameraHost) requireActivity()).getFileHolder().capturedUri = null;
    }

    /**
     * Builds a new player for each start from the host's capturedUri, because onStop releases the
     * previous one.
     */
    private void initializePlayer(){
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(requireContext()), new DefaultTrackSelector(), new DefaultLoadControl());

        playerView.setPlayer(player);

        final Uri videoUri = ((CameraHost) requireActivity()).getFileHolder().capturedUri;

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), "exoplayer-codelab");
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        // The listener is added before prepare, so the state change that prepare causes reaches it
        // and enables orientation tracking.
        player.addListener(eventListener);
        // The two flags passed after the source are resetPosition true and resetState false.
        player.prepare(videoSource, true, false);
    }

    public void retake(){
        deleteTemporaryFile();
        // The temporary file is already gone when the destination pops off the back stack.
        popBackStackSafe(R.id.nav_host_fragment, R.id.cameraVideoResult);
    }


    @Override
    public void onStart() {
        super.onStart();

        initializePlayer();

        // The listener is attached here, but tracking starts only once the player reports its
        // first state change.
        orientationTracker.setListener((in, out, orientation) -> {
            applyOrientation(in, out, orientation);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tracking is stopped and detached before the player is released, and orientationEnabled
        // is reset so the next onStart enables it again.
        orientationTracker.disable();
        orientationTracker.setListener(null);
        orientationEnabled = false;
        releasePlayer();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
        // Created in onViewCreated, which the fragment lifecycle runs before onStart, so the
        // tracker exists when onStart attaches its listener.
        orientationTracker = new OrientationTracker(requireContext());
    }
}
