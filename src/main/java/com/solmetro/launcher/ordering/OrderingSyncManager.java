/*
 * Keeps the launcher's item ordering in step between local storage and a server copy, using
 * markers to tell versions apart. The store holds a local marker for the latest edit and a sync
 * marker for the last server version; marker pushes, sync replies and user edits compare the two
 * and then resend, fetch, save or reset. The ordering provider starts as the fixed default and
 * switches to the stored ordering once one exists. After each change to the stored items the reset
 * listener is told, and accept sorts lists with the current provider.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.model.MarkerMap;
import com.solmetro.launcher.launchpad.filter.AppSection;
import com.solmetro.launcher.launchpad.model.Converter;
import com.solmetro.launcher.launchpad.model.SectionedItem;
import com.solmetro.launcher.marker.MarkerCallback;
import com.solmetro.launcher.marker.MarkerChangeListener;
import com.solmetro.launcher.marker.MarkerFactory;
import com.solmetro.launcher.policy.PolicyInterceptor;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrderingSyncManager implements MarkerChangeListener, ItemsCallback<LaunchItem>, PersonalizationSyncService.SyncListener, Converter<SectionedItem, LaunchItem> {
    private LocalOrderingStore store;
    private PersonalizationSyncService syncService;
    private MarkerCallback markerService;
    private ResetListener resetListener;
    private OrderingProvider orderingProvider;

    public OrderingSyncManager(LocalOrderingStore store, MarkerFactory markerFactory, ResetListener resetListener) {
        this.store = store;
        this.syncService = new PersonalizationSyncService(this);
        // Registers under the same per-device key that MarkerSyncListener reads, so both see the
        // same marker.
        this.markerService = markerFactory.registerMarker(String.format("launchercustomizationsyncmarker_%s", DeviceKey.DEVICE_KEY), this);
        this.resetListener = resetListener;
        // A store with no local marker starts on the fixed default ordering.
        this.orderingProvider = store.isDefault() ? new DefaultOrdering() : new SettingsOrderingProvider(store);
    }

    private Ranker rankerFor(List<LaunchItem> launchItems) {
        return currentProvider().createRanker(launchItems);
    }

    private OrderingProvider currentProvider() {
        return orderingProvider;
    }

    private void resetLocalState() {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Clear local state. Rollback to default ordering.");
        store.reset();
        // Reset drops both markers and the items, so the default provider is restored along with
        // them.
        orderingProvider = new DefaultOrdering();
    }

    private void notifyReset() {
        resetListener.onReset();
    }

    @Override
    public void onMarkerChanged(String marker) {
        // Decision table, with local 'L1' and sync 'S1': incoming 'L1' does nothing, 'S1' resends
        // the L1 ordering, and any other value such as 'S2' becomes the sync marker and triggers a
        // fetch.
        String currentServerMarker = store.getSyncMarker();
        String currentLocalMarker = store.getLocalMarker();
        List<Account2> currentLocalOrderingItems = store.getItems();
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Marker received : " + marker);

        //If marker is null and there is prev marker, it means ordering has been removed from server.
        if(marker == null) {
            // A null marker with a known sync marker resets to default; with only a local marker
            // it resends; with neither it does nothing.
            if(currentServerMarker != null) {
                Logger.log(OrderingSyncManager.class, "Personalization Service", "Marker has been removed from server. Reset to default ordering.");
                //Reset to stock ordering
                resetLocalState();
                notifyReset();
            } else if(currentLocalMarker != null) {
                Logger.log(OrderingSyncManager.class, "Personalization Service", "Local ordering was never uploaded. Resend ordering");
                //Keep current ordering, try to resend it
                syncService.resendOrdering(currentLocalOrderingItems, currentLocalMarker);
            }

            return;
        }

        // a local marker means there is a local ordering
        if(currentLocalMarker != null) {
            // if received marker is the same as last updated - nothing to do
            if(marker.equals(currentLocalMarker)) {
                Logger.log(OrderingSyncManager.class, "Personalization Service", "No updates required. ordering is up to date.");
                return;
            } else {
            // else if received marker equals the sync marker, local ordering is newer than server and should be resent
                if(marker.equals(currentServerMarker)) {
                    Logger.log(OrderingSyncManager.class, "Personalization Service", "Local ordering is newer than latest on server. Resend ordering");
                    syncService.resendOrdering(currentLocalOrderingItems, currentLocalMarker);
                    return;
                }
            }
        }

        // in all other cases just request latest changes from server and set synked marker to one received from
        // marker service, then apply changes received from server

        Logger.log(OrderingSyncManager.class, "Personalization Service", "Request ordering. Set sync marker to " + marker);
        // setMarker persists the new sync marker before the fetch, so onOrderingReceived can
        // compare the reply against it.
        store.setMarker(marker);
        syncService.requestOrdering();
    }

    @Override
    public void onSubmitFailed(String marker) {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Ordering submit failure with marker : " + marker);
        // Restores the marker service to the last synced marker; the failed marker is only logged.
        markerService.updateMarker(store.getSyncMarker());
    }

    @Override
    public void onOrderingRemoved() {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Ordering record has been removed from server. Clear marker info.");
        // Removes the published marker first, then resets to default and notifies.
        markerService.removeMarker();
        resetLocalState();
        notifyReset();
    }

    @Override
    public void onSubmitted(String marker) {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Ordering submitted successfully with marker : " + marker);
        // Publishes the server's marker; this method leaves the local ordering store untouched.
        markerService.updateMarker(marker);
    }

    @Override
    public List<SectionedItem> convert(Collection<LaunchItem> items) {
        List<SectionedItem> result = new ArrayList<>();
        // Stored items indexed by app id, so each launch item's section is a single lookup by its
        // key.
        Map<String, Account2> localItems = CollectionUtils.indexBy(store.getItems(), new CollectionUtils.KeyExtractor<String, Account2>() {
            @Override
            public String keyOf(Account2 account2) {
                return account2.appId;
            }
        });

        for (LaunchItem launchItem : items) {
            String key = launchItem.getKey();
            AppSection section = AppSection.SECTIONS;
            // Items absent from the stored ordering, or stored without the favorite flag, go to
            // SECTIONS.
            if(localItems.containsKey(key)) {
                section = localItems.get(key).isFavorite ? AppSection.FAVORITES : AppSection.SECTIONS;
            }

            result.add(new SectionedItem(launchItem, section));
        }

        return result;
    }

    @Override
    public void accept(List<LaunchItem> launchables) {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "ApplyOrder get called.");
        // Sorts the given list in place, with a ranker built from that same list by the current
        // provider.
        Collections.sort(launchables, new OrderComparator(rankerFor(launchables)));
    }

    @Override
    public void onOrderingReceived(List<Account2> items, String marker) {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Ordering received : "+ marker);

        // A marker equal to the local one means this reply carries the ordering already held.
        if(marker.equals(store.getLocalMarker())) {
            Logger.log(OrderingSyncManager.class, "Personalization Service", "We have the latest changes. skip.");
            return;
        }

        // A mismatch with the sync marker is only logged; the received ordering is still applied.
        if(!marker.equals(store.getSyncMarker())) {
            String currentServerMarker = store.getSyncMarker();
            Logger.log(OrderingSyncManager.class, "Personalization Service", "Received ordering is out of sync with marker service : " + marker + " != " + currentServerMarker);
        }

        if (store.isDefault()) {
            Logger.log(OrderingSyncManager.class, "Personalization Service", "We have used default ordering. Switch to settings based ordering.");
            orderingProvider = new SettingsOrderingProvider(store);
        }

        Logger.log(OrderingSyncManager.class, "Personalization Service", "Save received ordering to settings.");
        // Both markers become the received one, so submitOrderingIfChanged then sees nothing to
        // send.
        store.saveOrdering(items, marker, marker, true);

        notifyReset();
    }

    public void clearCustomOrdering() {
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Clear custom ordering.");
        syncService.clearOrdering();
        final String serverMarker = store.getSyncMarker(); //save synced marker
        // Reset clears both markers; restoring only the sync marker leaves the local marker null,
        // so the store still counts as default.
        resetLocalState();
        store.setMarker(serverMarker); //restore synced marker from previous state

        notifyReset();
    }

    public void saveLocalOrdering(List<SectionedItem> newItems) {
        List<Account2> updateOrderingItems = CollectionUtils.mapList(newItems, new PersonalizationSyncService.OrderItemMapper());
        // Compared with List.equals against the stored items; an unchanged ordering saves nothing
        // and notifies no one.
        if(store.getItems().equals(updateOrderingItems)) {
            return;
        }
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Ordering has been updated by the user. Save ordering.");

        if(store.isDefault()) {
            orderingProvider = new SettingsOrderingProvider(store);
        }

        // A fresh random local marker that differs from the kept sync marker, which marks this
        // ordering as not yet sent.
        String newLocalMarker = UUID.randomUUID().toString();
        String syncedMarker = store.getSyncMarker(); //take recent synced marker
        Logger.log(OrderingSyncManager.class, "Personalization Service", "Generated new local marker : " + newLocalMarker + " ; sync marker : " + syncedMarker);
        store.saveOrdering(updateOrderingItems, newLocalMarker, syncedMarker, true);
        notifyReset();
    }

    public void submitOrderingIfChanged(List<SectionedItem> newItems) {
        final String currentLocalMarker = store.getLocalMarker();
        final String syncedMarker = store.getSyncMarker();
        // Sends only when a local ordering exists and differs from the synced one: local 'L2' with
        // sync 'S1' or null sends, while a null local marker or a local marker equal to sync does
        // not.
        if((currentLocalMarker != null) && (syncedMarker == null || !currentLocalMarker.equals(syncedMarker))) {
            // Sends the items passed in, tagged with the stored local marker.
            syncService.sendOrdering(newItems, store.getLocalMarker());
            return;
        }
        Logger.log(OrderingSyncManager.class, "Personalization Service", "User exit edit mode without modifying order.");
    }

    public boolean isUsingDefaultOrdering() {
        return store.isDefault();
    }

    public MarkerSyncListener createMarkerListener() {
        return new MarkerSyncListener(this.store);
    }

    public static class MarkerSyncListener implements PolicyInterceptor {
        private LocalOrderingStore store;

        MarkerSyncListener(LocalOrderingStore store) {
            this.store = store;
        }

        @Override
        public void intercept(MarkerMap markerMap) {
            // A map carrying an error leaves the sync marker untouched.
            if(markerMap.getError() != null) {
                return;
            }
            String key = String.format("launchercustomizationsyncmarker_%s", DeviceKey.DEVICE_KEY);
            // This is the same key the manager registers with. A missing or null value leaves the
            // sync marker unchanged.
            String markerValue = markerMap.getMarkers().get(key);

            if(markerValue != null) {
                // setMarker persists, so the marker from the policy map survives a restart.
                store.setMarker(markerValue);
            }
        }
    }

    /**
     * Called after each change this manager makes to the stored items or the active provider.
     */
    public interface ResetListener {
        public void onReset();
    }
}
