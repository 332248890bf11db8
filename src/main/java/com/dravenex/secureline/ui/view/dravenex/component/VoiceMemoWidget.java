/*
 * Compound view with a press-and-hold record button, animated side waves and, after recording, a
 * playback button that shows progress. Holding the record button starts recording if the
 * RecordingListener allows it. Releasing or cancelling stops it, turns the button green and
 * removes the touch handler, so no new recording starts until showRecordButton re-arms it.
 * showPlayBack swaps in the playback button, whose clicks toggle between play and pause and notify
 * the listener. setListener must be called before any touch or click, because those paths call the
 * listener directly.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dravenex.sl2_bb.R;

public class VoiceMemoWidget extends LinearLayout implements View.OnClickListener {

    /**
     * canStartRecording gates each press; the other callbacks only report what the widget did.
     */
    public interface RecordingListener {
        boolean canStartRecording();

        void onRecordingStopped();

        void onPlayStarted();

        void onPlayPaused();
    }

    /**
     * True from a permitted press until release. The wave animation's end callback also reads it
     * to decide whether to loop.
     */
    private boolean recording;

    /**
     * Mirrors the icon shown on the playback button. PAUSE means playback is running and the pause
     * icon is offered; PLAY means playback is stopped and the play icon is offered.
     */
    private VoiceMemoPlayBackProgressWidget.PlaybackState playState;

    @SuppressWarnings("NullableProblems")
    private ImageView waveLeft;

    @SuppressWarnings("NullableProblems")
    private ImageView waveRight;

    @SuppressWarnings("NullableProblems")
    private ImageView recordButton;

    @SuppressWarnings("NullableProblems")
    private VoiceMemoPlayBackProgressWidget playBackButton;

    private RecordingListener listener;

    public VoiceMemoWidget(Context context) {
        super(context);
        init(context, null);
    }

    public VoiceMemoWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceMemoWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void bindViews() {
        waveLeft = (ImageView) findViewById(R.id.voiceRecordingLeftWave);
        waveRight = (ImageView) findViewById(R.id.voiceRecordingRightWave);
        recordButton = (ImageView) findViewById(R.id.recordButton);
        playBackButton = (VoiceMemoPlayBackProgressWidget) findViewById(R.id.playBackButton);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as the parent attaches the layout's children here, so the
        // lookups in bindViews can only succeed after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.voice_recording_widget, this);
        bindViews();
        bindPlayBackClick();
        setOnTouchListenerRecord(true);
    }

    private void bindPlayBackClick() {
        playBackButton.setOnClickListener(this);
    }

    private void startRecording() {
        // The assignment stores the listener's answer in recording and continues only when it is
        // true. A refused press leaves recording false, so the later ACTION_UP does nothing.
        if (recording = listener.canStartRecording()) {
            recordButton.setBackgroundResource(R.drawable.voice_recording_red_circle_bg);
            final Animation waveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.voice_memo_waves);
            waveLeft.startAnimation(waveAnimation);
            waveRight.startAnimation(waveAnimation);
            // Both wave views share one Animation. Each time it ends it is restarted on both views
            // while recording is true, which loops the waves until stopRecording clears them.
            waveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (recording) {
                        waveLeft.startAnimation(waveAnimation);
                        waveRight.startAnimation(waveAnimation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void stopRecording() {
        // The listener is notified before recording is reset to false.
        listener.onRecordingStopped();
        recordButton.setImageResource(R.drawable.voice_recording_check_green_icon);
        recordButton.setBackgroundResource(R.drawable.voice_recording_green_circle_bg);
        waveLeft.clearAnimation();
        waveRight.clearAnimation();
        // Removing the handler locks the button in its finished green state until showRecordButton
        // installs it again.
        setOnTouchListenerRecord(false);
        recording = false;
    }

    private void setOnTouchListenerRecord(boolean set) {
        if (set) {
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startRecording();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        // CANCEL is handled like UP, so a gesture taken over by a parent view
                        // still ends the recording.
                        case MotionEvent.ACTION_UP: {
                            if (recording) {
                                stopRecording();
                            }
                            break;
                        }
                    }
                    // Consuming every event, including ACTION_DOWN, keeps the later MOVE and UP
                    // events of the gesture coming to this listener.
                    return true;
                }
            });
        } else {
            recordButton.setOnTouchListener(null);
        }
    }


    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void showPlayBack() {
        playBackButton.setVisibility(VISIBLE);
        playBackButton.showPauseIcon();
        // INVISIBLE keeps the record button's space in the layout, so the playback button takes
        // its place without the layout shifting.
        recordButton.setVisibility(INVISIBLE);
        playState = VoiceMemoPlayBackProgressWidget.PlaybackState.PAUSE;
    }

    public void resetPlayBack() {
        // Returns to the stopped state with an empty arc, so the next click starts playback
        // through onPlayStarted.
        playState = VoiceMemoPlayBackProgressWidget.PlaybackState.PLAY;
        playBackButton.setProgress(0);
        playBackButton.showPlayIcon();
    }

    public void disableRecordTouch() {
        setOnTouchListenerRecord(false);
    }

    public void clearListener() {
        listener = null;
    }

    public void showRecordButton() {
        recordButton.setVisibility(VISIBLE);
        playBackButton.setVisibility(INVISIBLE);
        recordButton.setImageResource(R.drawable.voice_recording_large_blue_icon);
        recordButton.setBackgroundResource(R.drawable.voice_recording_blue_circle_bg);
        setOnTouchListenerRecord(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playBackButton) {
            // For example, right after showPlayBack the state is PAUSE, so the first click
            // switches to PLAY, shows the play icon and calls onPlayPaused.
            if (playState.equals(VoiceMemoPlayBackProgressWidget.PlaybackState.PAUSE)) {
                playState = VoiceMemoPlayBackProgressWidget.PlaybackState.PLAY;
                playBackButton.showPlayIcon();
                listener.onPlayPaused();
            } else {
                playState = VoiceMemoPlayBackProgressWidget.PlaybackState.PAUSE;
                playBackButton.showPauseIcon();
                listener.onPlayStarted();
            }
        }
    }

    /**
     * Expects 0 to 100, which the progress widget maps to 0 to 360 degrees of arc.
     */
    public void setPlayBackProgress(int progressInPercentage) {
        playBackButton.setProgress(progressInPercentage);
    }
}
