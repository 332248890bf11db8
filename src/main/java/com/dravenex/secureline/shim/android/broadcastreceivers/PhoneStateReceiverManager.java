package com.dravenex.secureline.shim.android.broadcastreceivers;

/**
 * Manages a "phone state" broadcast receiver instance.
 */
public class PhoneStateReceiverManager {
    private PhoneStateReceiverForSimCalling receiver;
    /**
     * Volatile, so double-checked locking publishes a fully constructed manager to other threads.
     */
    private volatile static PhoneStateReceiverManager instance;

    private PhoneStateReceiverManager() {
    }

    /**
     * Needed when unregistering receiver
     */
    private void resetInstance() {
        // The next getInstance then builds a new manager with no receiver.
        instance = null;
    }

    public static PhoneStateReceiverManager getInstance() {
        // The volatile field is read once; the lock is taken only while no instance exists.
        PhoneStateReceiverManager localInstance = instance;
        if (localInstance == null) {
            synchronized (PhoneStateReceiverManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PhoneStateReceiverManager();
                }
            }
        }

        return localInstance;
    }

    public synchronized boolean isRegistered() {
        return receiver != null;
    }

    public synchronized boolean isActive() {
        return receiver != null && !receiver.isExpired();
    }

    /**
     * At most one receiver at a time. An earlier one is unregistered before the new one registers
     * with a fresh 60000 ms window.
     */
    public synchronized void register(String number, String simLabel) {
        // can be already activated by another request
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
        receiver = new PhoneStateReceiverForSimCalling(number, simLabel);
        receiver.register();
    }

    /**
     * Besides unregistering, it cancels the SIM call notification and drops the singleton.
     */
    public synchronized void unregister() {
        if (receiver != null) {
            receiver.unregister();
            receiver.stopPendingCalls();
            receiver = null;
        }
        resetInstance();

    }

}
