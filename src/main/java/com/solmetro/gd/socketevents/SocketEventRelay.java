/*
 * Process-wide singleton that forwards socket events to the callback given at creation.
 */
package com.solmetro.gd.socketevents;

public class SocketEventRelay implements SocketCallback{
    private static SocketEventRelay instance;

    private SocketCallback delegate;

    private SocketEventRelay(SocketCallback callback){
        delegate = callback;
    }

    /**
     * Returns null until create is called; no instance is made here.
     */
    public static SocketEventRelay getInstance(){
        return instance;
    }

    /**
     * Only the first call's callback is kept; later calls return the existing relay and ignore
     * their argument.
     */
    public static SocketEventRelay create(SocketCallback callback){
        if (instance == null){
            instance = new SocketEventRelay(callback);
        }
        return instance;
    }

    @Override
    public void onSocketCreated() {
        delegate.onSocketCreated();
    }

    @Override
    public void setDataSaverEnforced(boolean enforced) {
        delegate.setDataSaverEnforced(enforced);
    }

    @Override
    public void onSocketClosed() {
        delegate.onSocketClosed();
    }
}
