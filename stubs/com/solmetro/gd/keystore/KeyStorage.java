// Stands in for the container SDK's internal store of the analytics master and session keys (kept in memory).
package com.solmetro.gd.keystore;

public class KeyStorage {
    private static final KeyStorage instance = new KeyStorage();
    private String masterKey;
    private String masterKeyExpiry;
    private String sessionKey;
    private String sessionKeyExpiry;

    public static KeyStorage getInstance() {
        return instance;
    }

    public synchronized String getMasterKey() {
        return masterKey;
    }

    public synchronized String getMasterKeyExpiry() {
        return masterKeyExpiry;
    }

    public synchronized String getSessionKey() {
        return sessionKey;
    }

    public synchronized String getSessionKeyExpiry() {
        return sessionKeyExpiry;
    }

    public synchronized boolean storeMasterKey(String key, String expiry) {
        masterKey = key;
        masterKeyExpiry = expiry;
        return true;
    }

    public synchronized boolean storeSessionKey(String key, String expiry) {
        sessionKey = key;
        sessionKeyExpiry = expiry;
        return true;
    }

    public synchronized void clear() {
        masterKey = masterKeyExpiry = sessionKey = sessionKeyExpiry = null;
    }
}
