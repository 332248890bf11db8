/*
 * Tracks live BaseRequest objects in a weak-keyed set and can push a new authentication token onto
 * all of them at once. The register, unregister, count and broadcast methods all share one lock on
 * the registry instance.
 */
package com.dravenex.secureline.core.api.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.request.BaseRequest;

import java.util.Map;
import java.util.WeakHashMap;

public class ListenerRegistry {
    private static volatile ListenerRegistry instance;

    // Weak keys, so registered requests can still be garbage collected.
    private WeakHashMap<BaseRequest, Byte> listeners;

    private ListenerRegistry() {
        this.listeners = new WeakHashMap<>();
    }

    /**
     * Double-checked locking: the volatile field is read once into localRef, and only a null
     * result takes the class lock and checks again, so just one instance is built.
     */
    public static ListenerRegistry getInstance() {
        ListenerRegistry localRef = instance;

        if (localRef == null) {
            synchronized (ListenerRegistry.class) {
                localRef = instance;

                if (localRef == null)
                    instance = localRef = new ListenerRegistry();
            }
        }
        return localRef;
    }

    /**
     * Only the key matters; the null values make the map act as a set, so registering the same
     * request twice keeps one entry.
     */
    public synchronized void register(@Nullable BaseRequest request) {
        if (request != null)
            listeners.put(request, null);
    }

    public synchronized void unregister(@Nullable BaseRequest request) {
        if (request != null)
            listeners.remove(request);
    }

    public synchronized int getListenerCount() {
        return listeners.size();
    }

    /**
     * Returns true whenever it finishes; entries whose key has already been collected are skipped
     * by the null check.
     */
    public synchronized boolean broadcast(@NonNull String authenticationToken) {
        for (Map.Entry<BaseRequest, Byte> entry : listeners.entrySet()) {
            BaseRequest baseRequest = entry.getKey();

            if (baseRequest != null)
                baseRequest.setAuthenticationToken(authenticationToken);
        }
        return true;
    }
}
