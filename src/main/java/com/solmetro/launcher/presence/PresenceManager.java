/*
 * Process-wide singleton that owns the one current Presence and passes its changes on to
 * registered listeners. PresenceService feeds each valid update into handleUpdate, which merges it
 * into currentPresence and posts one notification per listener on the handler. While the manager
 * is not marked active through setActive, addListener starts the service subscription and
 * removeListener shuts it down.
 */
package com.solmetro.launcher.presence;

import android.os.Handler;

import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.MiscUtils;
import com.solmetro.launcher.model.PresenceInfoFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PresenceManager {
    private static PresenceManager INSTANCE = new PresenceManager();
    private final PresenceService service;
    private static Presence currentPresence;
    /**
     * Created during static initialization, so posted notifications run on the looper of the
     * thread that first loads this class.
     */
    private final Handler handler = new Handler();
    private Set<PresenceListener> listeners = new HashSet<PresenceListener>();
    private boolean active;

    private PresenceManager() {
        super();
        this.service = new PresenceService();
    }

    public static PresenceManager getInstance() {
        return INSTANCE;
    }

    private void notifyListener(PresenceListener listener,
                                Presence presence) {
        try {
            listener.onPresenceUpdate(presence);
        } catch (Throwable e) {
            Logger.error(this,"Presence Service", "updateListener: error in onPresenceUpdate call: " + e);
        }
    }

    /**
     * Null entries are removed while iterating. Every other listener gets its own posted callback,
     * so notifications arrive asynchronously, and all listeners receive the same mutable Presence
     * object.
     */
    private void notifyListeners(final Presence presence, Set<PresenceListener> listeners) {
        Iterator<PresenceListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final PresenceListener listener = iterator.next();
            if (null == listener) {
                iterator.remove();
            } else {
                postUpdate(listener, presence);
            }
        }
    }

    private void postUpdate(final PresenceListener listener, final Presence currentPresence) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener(listener, currentPresence);
            }
        });
    }

    /**
     * Whenever the manager is not active, the service is shut down before the listener is removed,
     * however many listeners remain.
     */
    public synchronized void removeListener(PresenceListener listener) {
        if (!active) {
            service.shutdown();
        }
        listeners.remove(listener);
    }

    /**
     * Updates without a presence id are ignored. All others merge into the single shared Presence,
     * whichever contact they belong to. Listeners are notified only when applyUpdate reports a
     * change.
     */
    public synchronized void handleUpdate(PresenceInfoFactory info) {
        if (info.hasPresenceId()) {
            if (currentPresence == null) {
                currentPresence = new Presence();
            }
            final boolean updated = currentPresence.applyUpdate(info);
            if (updated) {
                notifyListeners(currentPresence, listeners);
            }
        }
    }

    public synchronized void addListener(String uid, PresenceListener listener) {
        if (!active) {
            // When the presence service is not available, the stale presence is dropped before
            // subscribing.
            if (!MiscUtils.isServiceAvailable("com.solmetro.gdservice.enterprise.presence")) {
                currentPresence = null;
            }
            service.updateSubscription(uid);
        }

        listeners.add(listener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Presence getPresence() {
        return currentPresence;
    }

    /**
     * Unlike normal updates, listeners are called here synchronously with null and without an
     * exception guard.
     */
    synchronized void clearPresence() {
        currentPresence = null;
        for (PresenceListener listener : listeners) {
            listener.onPresenceUpdate(null);
        }
    }

}
