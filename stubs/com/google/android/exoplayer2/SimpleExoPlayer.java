// Stand-in for ExoPlayer 2.7's SimpleExoPlayer: keeps its listeners, renders nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private int playbackState = 1; // STATE_IDLE

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Takes the source and reports the player ready, as the real player does once buffered. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        handler.post(() -> {
            if (this.mediaSource == null) {
                return;
            }
            playbackState = STATE_READY;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, STATE_READY);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        mediaSource = null;
        playbackState = 1;
        listeners.clear();
    }
}
