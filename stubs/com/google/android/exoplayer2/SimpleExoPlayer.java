// Stand-in for ExoPlayer 2.7's SimpleExoPlayer: keeps its listeners, renders nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExtractorMediaSource mediaSource;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Takes the source and reports the player ready, as the real player does once buffered. */
    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        handler.post(() -> {
            if (this.mediaSource == null) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(false, STATE_READY);
            }
        });
    }

    public void release() {
        mediaSource = null;
        listeners.clear();
    }
}
