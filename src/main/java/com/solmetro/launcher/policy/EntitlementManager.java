/*
 * Process-wide tracker of five entitlements, each starting inactive. requestEntitlements starts
 * one asynchronous version request per entitlement and remembers the returned handle. Each answer
 * is resolved back to its entitlement, stored, and passed to the weakly held listeners only when
 * the state changed. The stateful instance methods share one monitor, so listener callbacks run
 * while it is held.
 */
package com.solmetro.launcher.policy;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDEntitlementVersionsRequestCallback;
import com.solmetro.gd.GDVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntitlementManager implements GDEntitlementVersionsRequestCallback {
    public interface EntitlementListener {
        void onEntitlementChanged(String entitlement, boolean active);
    }

    private static final class InstanceHolder
    {
        /**
         * The holder class defers creating the instance until getInstance first runs, and JVM
         * class initialization makes that creation happen once.
         */
        private static final EntitlementManager INSTANCE = new EntitlementManager();
    }

    private List<WeakReference<EntitlementListener>> listeners = new ArrayList<>();
    private Map<String, Boolean> entitlementStates = new HashMap<String, Boolean>() {{
        put("com.solmetro.feature.appstore", false);
        put("com.garrobex.feature.appstore", false);
        put("com.garrobex.feature.validatebemscertificate", false);
        put("com.garrobex.protect", false);
        put("com.garrobex.protect.enterprise", false);
    }};
    /**
     * Outstanding request handles, each mapped to the entitlement it was issued for.
     */
    private Map<Integer, String> pendingRequests = new HashMap<>();

    public static EntitlementManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private synchronized void notifyListeners(String entitlement, boolean active) {
        Iterator<WeakReference<EntitlementListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final WeakReference<EntitlementListener> listener = iterator.next();
            final EntitlementListener strongRef = listener.get();
            // Garbage-collected listeners are pruned during notification.
            if (strongRef == null) {
                iterator.remove();
                continue;
            }
            strongRef.onEntitlementChanged(entitlement, active);
        }
    }

    public static void refresh() {
        getInstance().requestEntitlements();
    }

    public synchronized void addListener(EntitlementListener l) {
        listeners.add(new WeakReference<>(l));
    }

    public synchronized boolean isEntitled(String entitlement) {
        return entitlementStates.get(entitlement);
    }

    public synchronized void requestEntitlements() {
        // Each handle is recorded while the monitor is held, so an answer delivered on another
        // thread waits until all five handles are stored.
        pendingRequests.put(GDAndroid.getInstance().getEntitlementVersions("com.solmetro.feature.appstore", this), "com.solmetro.feature.appstore");
        pendingRequests.put(GDAndroid.getInstance().getEntitlementVersions("com.garrobex.feature.appstore", this), "com.garrobex.feature.appstore");
        pendingRequests.put(GDAndroid.getInstance().getEntitlementVersions("com.garrobex.feature.validatebemscertificate", this), "com.garrobex.feature.validatebemscertificate");
        pendingRequests.put(GDAndroid.getInstance().getEntitlementVersions("com.garrobex.protect", this), "com.garrobex.protect");
        pendingRequests.put(GDAndroid.getInstance().getEntitlementVersions("com.garrobex.protect.enterprise", this), "com.garrobex.protect.enterprise");
    }

    @Override
    public synchronized void onReceivedEntitlementVersions(int handle, int status, List<GDVersion> versions) {
        final String entitlement = pendingRequests.get(handle);
        // Handles not in the map, such as one already answered, are ignored.
        if (entitlement != null) {
            pendingRequests.remove(handle);
            // Status 0 with at least one version means active, e.g. one version turns a false
            // entry true and notifies.
            final boolean state = status == 0 && !versions.isEmpty();
            // put returns the previous state, which is not null because every requested name is
            // pre-seeded.
            if (state != entitlementStates.put(entitlement, state)) {
                notifyListeners(entitlement, state);
            }
        }
    }
}
