/*
 * Wraps a policy repository bound to a per-device endpoint and turns its replies into SyncListener
 * calls. Orderings go out as Metadata records with a fixed id, the current date and a marker. A
 * submit reply becomes onSubmitted or onSubmitFailed with the reply's marker, and a fetch reply
 * becomes onOrderingReceived, or onOrderingRemoved when it is null. A marker change from the
 * repository counts as removal when no local ordering is saved.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.model.Metadata;
import com.solmetro.launcher.launchpad.filter.AppSection;
import com.solmetro.launcher.launchpad.model.SectionedItem;
import com.solmetro.launcher.network.PolicyRepository;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonalizationSyncService implements PolicyRepository.RepositoryCallback<Metadata> {
    private final PolicyRepository<Metadata> syncClient;
    private SyncListener listener;

    public PersonalizationSyncService(SyncListener listener) {
        String deviceKey = DeviceKey.DEVICE_KEY;
        Logger.log(PersonalizationSyncService.class, "Personalization Service", "Sync service created for " + deviceKey);
        String endpoint = String.format("launchercustomizationinfo_%s", deviceKey);
        // Passing this makes the repository call back into the methods below.
        syncClient = new PolicyRepository<>(endpoint, this);
        this.listener = listener;
    }

    @Override
    public void onMarkerChanged(String marker) {
        // Without a local ordering, treat the ordering as removed.
        LocalOrderingStore store = new LocalOrderingStore();
        if (store.getLocalMarker() == null) {
            listener.onOrderingRemoved();
        }
    }

    public void clearOrdering() {
        Logger.log(PersonalizationSyncService.class, "Personalization Service", "Remove ordering from server.");
        syncClient.delete();
    }

    @Override
    public void onSubmitResponse(Metadata response) {
        // The reply's marker, not the one sent, is what the listener publishes.
        listener.onSubmitted(response.syncMarker);
    }

    public void sendOrdering(List<SectionedItem> items, String marker) {
        // Converts sectioned items first; resendOrdering takes already converted entries instead.
        List<Account2> account2List = CollectionUtils.mapList(items, new OrderItemMapper());
        Logger.log(PersonalizationSyncService.class, "Personalization Service", "Send ordering to server.");
        syncClient.submit(new Metadata("launchercustomizationinfo", account2List, new Date(), marker));
    }

    public void requestOrdering() {
        Logger.log(PersonalizationSyncService.class, "Personalization Service", "Request ordering from server.");
        syncClient.fetch(Metadata.class);
    }

    @Override
    public void onSubmitFailureResponse(Metadata response) {
        listener.onSubmitFailed(response.syncMarker);
    }

    public void resendOrdering(List<Account2> items, String marker) {
        Logger.log(PersonalizationSyncService.class, "Personalization Service", "Resend cashed ordering to server.");
        syncClient.submit(new Metadata("launchercustomizationinfo", items, new Date(), marker));
    }

    @Override
    public void onFetchResponse(Metadata response) {
        // A null fetch reply is read as the server holding no ordering.
        if (response == null) {
            Logger.log(PersonalizationSyncService.class, "Personalization Service", "We receive empty ordering from server.");
            listener.onOrderingRemoved();
            return;
        }

        String key = response.id;
        String marker = response.syncMarker;

        Logger.log(PersonalizationSyncService.class, "Personalization Service", "Ordering received from server. Notify listener.");
        listener.onOrderingReceived(response.entries, marker);
    }

    public interface SyncListener {
        void onSubmitFailed(String marker);
        void onOrderingRemoved();
        void onSubmitted(String marker);
        void onOrderingReceived(List<Account2> items, String marker);
    }

    /**
     * Builds a stored entry from a sectioned item: an application entry keyed by the item's key,
     * with a flag set true when its kind is 1 or 3, an empty list, and marked favorite when the
     * item sits in FAVORITES.
     */
    static class OrderItemMapper implements CollectionUtils.Function<SectionedItem,Account2> {
        @Override
        public Account2 apply(SectionedItem item) {
            LaunchItem app = item.getApp();
            return new Account2(
                    Account2.AppEntryType.Application,
                    null,
                    app.getKind() == 1 || app.getKind() == 3,
                    app.getKey(),
                    Collections.emptyList(),
                    item.getSection() == AppSection.FAVORITES);
        }
    }

}
