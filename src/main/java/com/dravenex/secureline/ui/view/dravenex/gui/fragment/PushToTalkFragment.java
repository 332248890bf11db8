/*
 * Records one voice memo from the microphone into a fixed cache file, lets the user play it back,
 * and dispatches its path on the event bus for sending. Recording and playback are driven by
 * VoiceMemoWidget through the RecordingListener callbacks, while the cancel, play, send and
 * refresh views go through onClick. Both paths move the RecordState between NONE, RECORDING,
 * RECORDED and LISTENING, then call updateUi to set the header and the play and refresh controls.
 * The recorder, player and progress handler are shared fields that these paths create and release,
 * and releaseResources tears them down on detach or after sending. onCreateView must run
 * prepareTempFile before any recording, because startRecording writes to voiceMemo.file.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.events.EventBus;
import app.log.Logger;

import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.ui.view.dravenex.component.VoiceMemoWidget;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.io.File;
import java.io.IOException;

public class PushToTalkFragment extends Fragment implements View.OnClickListener, VoiceMemoWidget.RecordingListener {

    public static final String TAG = PushToTalkFragment.class.getName();


    private View cancelView;
    private View playView;
    private View sendView;
    private ImageView refreshView;

    private VoiceMemoWidget voiceMemoWidget;

    /**
     * Every memo uses this one name in the app cache directory, so preparing a new memo deletes
     * the previous recording.
     */
    private static final String FILE_NAME = "SecureRecord.mp3";
    private MediaRecorder recorder;
    private MediaPlayer player;

    /**
     * Holds the current memo's file and duration; prepareTempFile replaces it with a fresh
     * instance each time it is called.
     */
    private VoiceMemo voiceMemo;

    private RecordState state;

    /**
     * Created along with the fragment and set to null by releaseResources, which is why
     * startPlayback and releasePlayer check it for null.
     */
    private PlaybackProgressHandler progressHandler = new PlaybackProgressHandler();

    /**
     * Stores the result of the prepareTempFile call in onCreateView; startRecording reads it to
     * show a warning toast.
     */
    private boolean hasPreparedFile = false;

    private SecureTextView statusText;

    private void bindViews(View view) {
        cancelView = view.findViewById(R.id.pushToTalkCancel);
        playView = view.findViewById(R.id.pushToTalkPlay);
        sendView = view.findViewById(R.id.pushToTalkSend);
        refreshView = view.findViewById(R.id.pushToTalkRefresh);
        voiceMemoWidget = view.findViewById(R.id.voiceMemoWidget);
        statusText = view.findViewById(R.id.header);
    }

    public static PushToTalkFragment newInstance() {
        return new PushToTalkFragment();
    }

    private void setClickListeners() {
        cancelView.setOnClickListener(this);
        playView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    /**
     * Replaces this fragment in the container with a draft AttachedMenuFragment; commit only
     * schedules the transaction, so code after this call still runs while this fragment is shown.
     */
    private void showNextFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.solmetro.gd.R.id.container, AttachedMenuFragment.newDraftInstance(), AttachedMenuFragment.TAG);
        transaction.commit();
    }

    /**
     * Builds a new MediaPlayer over the memo file and releases any earlier one first, so only one
     * player holds the file. Progress polling starts right after start(), and the completion
     * listener stops it and resets the widget. On an IOException the player is released and left
     * null, which onClick uses to tell that playback did not start.
     */
    private void startPlayback() {
        releasePlayer();
        player = new MediaPlayer();

        try {
            player.setDataSource(voiceMemo.file.getPath());
            player.setLooping(false);
            player.prepare();
            player.start();
            if (progressHandler != null) {
                progressHandler.sendEmptyMessage(PlaybackProgressHandler.WHAT_UPDATE_PROGRESS);
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voiceMemoWidget.resetPlayBack();
                    if (progressHandler != null) {
                        progressHandler.removeMessages(PlaybackProgressHandler.WHAT_UPDATE_PROGRESS);
                    }
                }
            });
        } catch (IOException e) {
            Logger.errorWithException(TAG, "Playing Voice Memo Failed", e);
            releasePlayer();
            voiceMemoWidget.showRecordButton();
        }
    }

    /**
     * Expects a live player; removing the queued progress message ends the polling loop, so the
     * bar stays at the paused position.
     */
    private void pausePlayback() {
        player.pause();
        progressHandler.removeMessages(PlaybackProgressHandler.WHAT_UPDATE_PROGRESS);
    }

    /**
     * Continues the existing player from where it paused and restarts the 200 ms progress loop
     * with an immediate first tick.
     */
    private void resumePlayback() {
        player.start();
        progressHandler.sendEmptyMessage(PlaybackProgressHandler.WHAT_UPDATE_PROGRESS);
    }

    /**
     * Can be called when nothing is playing: a null player is skipped, and any pending progress
     * message is removed either way.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (progressHandler != null) {
            progressHandler.removeMessages(PlaybackProgressHandler.WHAT_UPDATE_PROGRESS);
        }
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: source, output format, output
     * file, encoder, then prepare and start. If either exception is caught, the recorder is
     * released and nulled and the widget falls back to its record button.
     */
    private void startRecording() {
        if (!hasPreparedFile) {
            Toast.makeText(getActivity(), "File wasn't prepared", Toast.LENGTH_SHORT).show();
        }
        recorder = new MediaRecorder();

        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(voiceMemo.file.getPath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();
            // From here until stopRecording, durationMs holds the wall-clock start time rather
            // than a duration.
            voiceMemo.durationMs = System.currentTimeMillis();
        } catch (IOException e) {
            Logger.errorWithException(TAG, "Preparing record is failed", e);
            recorder.release();
            recorder = null;
            voiceMemoWidget.showRecordButton();
        } catch(IllegalStateException e) {
            Logger.errorWithException(TAG, "Illegal state of Recorder", e);
            recorder.release();
            recorder = null;
            voiceMemoWidget.showRecordButton();
        }
    }

    /**
     * Turns the start time into elapsed milliseconds; for example, a start at 1,000,000 and a stop
     * at 1,004,500 give 4500. If stop throws (MediaRecorder does this when it received no valid
     * data), the duration becomes 0, which the send branch treats as nothing recorded.
     */
    private void stopRecording() {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
            voiceMemo.durationMs = System.currentTimeMillis() - voiceMemo.durationMs;
        } catch(Exception e) {
            Logger.errorWithException(TAG, "Stop Recording exception", e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            voiceMemo.durationMs = 0;
            voiceMemoWidget.showRecordButton();
        }
    }


    /**
     * Creates a new VoiceMemo at the fixed cache path and deletes any earlier file so the memo
     * starts empty. When the file cannot be created, it disables record touch on the widget and
     * returns false.
     */
    private boolean prepareTempFile() {
        boolean filePrepared = true;
        voiceMemo = new VoiceMemo();

        voiceMemo.file = new File(getActivity().getCacheDir().getAbsolutePath() + File
                .separator + FILE_NAME);

        if (voiceMemo.file.exists()) {
            voiceMemo.file.delete();
        }
        try {
            voiceMemo.file.createNewFile();
        } catch (IOException e) {
            filePrepared = false;
            voiceMemoWidget.disableRecordTouch();
            Logger.errorWithException(TAG, "Error creating tmp file for Push To Talk", e);
        }

        return filePrepared;
    }

    /**
     * Detaches the widget listener first so no callbacks arrive during teardown. It then stops an
     * active recording, which also sets its duration, releases the player, and drops the handler
     * so that the null-checked paths skip progress messages.
     */
    private void releaseResources() {
        if (voiceMemoWidget != null) {
            voiceMemoWidget.clearListener();
        }

        if (recorder != null) {
            stopRecording();
        }

        if (player != null) {
            releasePlayer();
        }

        progressHandler = null;
    }

    private void deleteTempFile() {
        if(voiceMemo != null &&
                voiceMemo.file != null &&
                voiceMemo.file.exists()) {
            voiceMemo.file.delete();
        }
    }



    /**
     * Sets the header text and the visibility of the play and refresh views from the state.
     * RECORDED shows the formatted duration, for example 65000 ms as 1:05; LISTENING leaves the
     * header text as it was.
     */
    private void updateUi() {
        switch (state) {
            case NONE:
                statusText.setText(R.string.textHoldAndTalk);
                voiceMemoWidget.showRecordButton();
                playView.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);

                break;
            case RECORDING:
                statusText.setText(R.string.textHoldAndTalk);
                playView.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);

                break;
            case RECORDED:
                statusText.setText(voiceMemo.formatDuration());
                refreshView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);

                break;
            case LISTENING:
                refreshView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public void onPlayStarted() {
        resumePlayback();
    }

    @Override
    public void onPlayPaused() {
        pausePlayback();
    }

    /**
     * The state moves to RECORDED even when stopRecording failed; in that case the zero duration
     * shows as 0:00.
     */
    @Override
    public void onRecordingStopped() {
        stopRecording();
        state = RecordState.RECORDED;
        updateUi();
    }

    /**
     * Requests microphone permission through PermissionHelper with request code 7005. Only when
     * that returns true does the state become RECORDING and recording start, and the returned
     * boolean reports the outcome to the widget.
     */
    @Override
    public boolean canStartRecording() {
        if (PermissionHelper.requestRecordAudioPermission(getActivity(), 7005)) {
            state = RecordState.RECORDING;
            startRecording();
            return true;
        }
        Toast.makeText(getActivity(), R.string.audioPermissionsDeniedToast, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * On a first attach voiceMemoWidget is still null, because onAttach runs before onCreateView,
     * so the listener is set there instead.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (voiceMemoWidget != null) {
            voiceMemoWidget.setListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Navigation is scheduled before the memo file is deleted; the delete runs right away,
            // while this fragment is still displayed.
            case R.id.pushToTalkCancel:
                showNextFragment();
                deleteTempFile();
                break;
            case R.id.pushToTalkPlay:
                startPlayback();
                // A null player means startPlayback failed, so the widget and the state are left
                // unchanged.
                if (player == null) {
                    break;
                }
                voiceMemoWidget.showPlayBack();
                state = RecordState.LISTENING;
                updateUi();
                break;
            // Discards the current memo: it stops playback, recreates an empty file and returns to
            // NONE. The prepareTempFile result is not stored here, so hasPreparedFile keeps its
            // value from onCreateView.
            case R.id.pushToTalkRefresh:
                releasePlayer();
                prepareTempFile();
                voiceMemoWidget.showRecordButton();
                state = RecordState.NONE;
                updateUi();
                break;
            case R.id.pushToTalkSend:
                // Sends only a memo with a non-zero duration and a non-empty file path. The
                // absolute path is dispatched as EVENT_ATTACHMENT_VOICE_MEMO and resources are
                // released, but the file itself is not deleted here.
                if (voiceMemo != null && voiceMemo.durationMs != 0 &&
                        voiceMemo.file != null && !voiceMemo.file.getAbsolutePath().isEmpty()) {
                    EventBus.getInstance().dispatchEvent("EVENT_ATTACHMENT_VOICE_MEMO", voiceMemo.file.getAbsolutePath());
                    Toast.makeText(getActivity(), R.string.sendingFileToast, Toast.LENGTH_SHORT).show();
                    releaseResources();
                } else if (voiceMemo == null || voiceMemo.durationMs == 0) {
                    Toast.makeText(getActivity(), "You should record voice first", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "File wasn't recognized", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attached_menu_push_to_talk, container, false);
        bindViews(view);
        setClickListeners();

        // Each new view starts in NONE with a fresh empty file, which replaces any recording left
        // from an earlier view.
        state = RecordState.NONE;
        voiceMemoWidget.setListener(this);

        hasPreparedFile = prepareTempFile();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseResources();
    }

    private enum RecordState {
        NONE, RECORDING, RECORDED, LISTENING
    }

    private class VoiceMemo {
        File file;
        long durationMs;

        VoiceMemo() {
            file = null;
            durationMs = 0;
        }
        /**
         * Formats the duration as minutes:seconds, with seconds zero-padded and minutes unpadded;
         * for example, 125000 ms gives 125 % 60 = 5 seconds and 2 minutes, so the result is 2:05.
         */
        String formatDuration() {
            int seconds = (int) (durationMs / 1000 % 60);
            int minutes = (int) (durationMs / (1000*60));

            String formattedDuration = minutes + ":";
            if (seconds < 10) {
                formattedDuration += "0";
            }
            formattedDuration += seconds;
            return formattedDuration;
        }

    }

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * constructs the fragment. It reschedules itself every 200 ms, so every path that stops
     * playback has to remove WHAT_UPDATE_PROGRESS.
     */
    private class PlaybackProgressHandler extends Handler {

        private static final int WHAT_UPDATE_PROGRESS = 1000;
        private static final int PROGRESS_INTERVAL_MS = 200;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_UPDATE_PROGRESS) {
                // Gives the percentage played; for example, position 1500 of a 6000 ms track gives
                // 25.
                int currentProgress = Math.round((float)player.getCurrentPosition() / player.getDuration() * 100F);
                voiceMemoWidget.setPlayBackProgress(currentProgress);

                Message sendingMessage = obtainMessage(WHAT_UPDATE_PROGRESS);
                sendMessageDelayed(sendingMessage, PROGRESS_INTERVAL_MS);
            }
        }
    }
}
