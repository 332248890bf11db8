/*
 * Keeps one marker per key in a MarkerStore and tells each registered party about it whenever
 * policies update. Registering a key returns one object that both writes that key's marker to the
 * store and, as a policy listener, reads it back and passes it to the change listener.
 * notifyUpdated walks the held registrations to trigger that read.
 */
package com.solmetro.launcher.marker;

import com.solmetro.launcher.policy.PolicyListener;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MarkerService implements MarkerFactory {
    /**
     * Weak references, so the service does not keep a registration alive; it lasts only while the
     * caller holds the returned callback.
     */
    private final List<WeakReference<PolicyListener>> requests = new ArrayList<>();
    private final MarkerStore store;

    public MarkerService(MarkerStore markerStore) {
        this.store = markerStore;
    }

    @Override
    public MarkerCallback registerMarker(final String key, MarkerChangeListener markerChangeListener) {
        Logger.log(MarkerService.class, "Marker Service", "Create service for " + key);
        MarkerRequest runnable = new MarkerRequest() {
            @Override
            public void updateMarker(String marker) {
                Logger.log(MarkerService.class, "Marker Service", "Update marker request for " + key);
                store.saveMarker(key, marker);
            }

            @Override
            public void removeMarker() {
                Logger.log(MarkerService.class, "Marker Service", "Remove marker request for " + key);
                store.deleteMarker(key);
            }

            @Override
            public void onPoliciesUpdated() {
                Logger.log(MarkerService.class, "Marker Service", "Update marker for " + key);
                // Pushes the stored value on every update, even when it has not changed since the
                // last push.
                markerChangeListener.onMarkerChanged(store.getMarker(key));
            }
        };
        requests.add(new WeakReference<PolicyListener>(runnable));
        return runnable;
    }

    public void notifyUpdated() {
        Logger.log(MarkerService.class, "Marker Service", "Notify service updated.");
        CollectionUtils.forEachAlive(requests, new CollectionUtils.Consumer<PolicyListener>() {
            @Override
            public void accept(PolicyListener value) {
                value.onPoliciesUpdated();
            }
        });
    }

    /**
     * Joins both roles so one anonymous object can be returned as the callback and listed as the
     * policy listener.
     */
    private interface MarkerRequest extends MarkerCallback, PolicyListener {}

    public interface MarkerStore {
        String getMarker(String key);

        void saveMarker(String key, String marker);

        void deleteMarker(String key);
    }
}
