/*
 * Keeps a process-wide cached copy of a stored flag from PushTokenStore, loading it on the first
 * isEnabled call or after storeState, while the other methods pass straight through to
 * PushTokenStore.
 */
package app.messages.response;

import app.contacts.model2.DeviceRegistration;

import java.util.concurrent.atomic.AtomicBoolean;

public class MessageSyncState {
    private AtomicBoolean cached;
    private AtomicBoolean initialized;
    private static MessageSyncState instance;

    private MessageSyncState() {
        cached = new AtomicBoolean(false);
        initialized = new AtomicBoolean(false);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized MessageSyncState getInstance() {
        if(instance == null ) {
            instance = new MessageSyncState();
        }

        return instance;
    }

    private void loadState() {
        cached.set(PushTokenStore.getInstance().getStoredFlag());
        initialized.set(true);
    }

    public void storeState(DeviceRegistration deviceRegistration) {
        PushTokenStore.getInstance().insert(deviceRegistration);

        // Reloads right after the insert so that isEnabled reflects the new record without waiting
        // for a later read.
        loadState();
    }

    public void clearState() {
        // Resets both flags, so the next isEnabled call reads the store again.
        cached.set(false);
        initialized.set(false);
    }

    public void setTimestamp(long deviceId) {
        PushTokenStore.getInstance().deleteByDeviceId(deviceId);
    }

    public long getCount() {
        return PushTokenStore.getInstance().getStoredId();
    }

    public String getToken() {
        return PushTokenStore.getInstance().getStoredToken();
    }

    public boolean isEnabled() {
        // The store is read once, and later calls return the cached value until clearState or
        // storeState runs.
        if(!initialized.get()) {
            cached.set(PushTokenStore.getInstance().getStoredFlag());
            initialized.set(true);
        }

        return cached.get();
    }
}
