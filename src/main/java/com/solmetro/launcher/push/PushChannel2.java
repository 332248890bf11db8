// Stands in for the container's GNP push channel: opens at once with a token of its own; no pushes arrive, so presence is polled.
package com.solmetro.launcher.push;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushChannel2 {
    private final String name;
    private final PushChannelListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;

    public PushChannel2(String name, PushChannelListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void connect() {
        token = name + ":" + UUID.randomUUID();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token != null) listener.onChannelOpen();
            }
        });
    }

    public void disconnect() {
        token = null;
    }

    public String getToken() {
        return token;
    }
}
