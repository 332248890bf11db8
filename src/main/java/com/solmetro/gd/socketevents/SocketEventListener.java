/*
 * Bridges native socket events to Java: data-saver enforcement goes to DataSaverManager, and
 * socket open and close go to the SocketEventRelay singleton.
 */
package com.solmetro.gd.socketevents;

import com.solmetro.gd.ndkproxy.net.GDSocketEventsListener;

public class SocketEventListener implements GDSocketEventsListener {
    @Override
    public void onDataSaverEnforce() {
        DataSaverManager.enforce();
        DataSaverManager.notifyListeners();
    }

    @Override
    public void onGDSocketClosed() {
        // getInstance returns null until SocketEventRelay.create has run.
        SocketEventRelay.getInstance().onSocketClosed();
    }

    @Override
    public void onGDSocketCreated() {
        SocketEventRelay.getInstance().onSocketCreated();
    }
}
