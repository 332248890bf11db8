package com.solmetro.launcher.push;

/** Told when the push channel opens (its token is then known) and when a push arrives. */
public interface PushChannelListener {
    void onChannelOpen();

    void onChannelMessage();
}
