/*
 * Receiver of socket lifecycle and data-saver events passed on by SocketEventRelay.
 */
package com.solmetro.gd.socketevents;

public interface SocketCallback {
    void onSocketCreated();
    void onSocketClosed();
    void setDataSaverEnforced(boolean enforced);
}
