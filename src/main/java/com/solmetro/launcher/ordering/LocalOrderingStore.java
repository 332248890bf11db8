/*
 * Holds the ordering state, made of a local marker, a sync marker and the ordered items, loaded
 * from the launcher config store on construction. Each change swaps in a new state object;
 * setMarker and persist write it back, saveOrdering writes only when asked, and reset clears the
 * saved copy.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.model.Account2;

import java.util.Collections;
import java.util.List;

public class LocalOrderingStore {
    private OrderingState state;

    public LocalOrderingStore() {
        this.state = LauncherConfigStore.getPersonalization();
    }

    public List<Account2> getItems() {
        return state.items;
    }

    void setMarker(String serverMarker) {
        // Keeps the local marker and items and persists at once, so a sync marker written here
        // survives a restart.
        state = new OrderingState(state.localMarker, serverMarker, state.items);
        persist();
    }

    void saveOrdering(List<Account2> items, String localMarker, String serverMarker,
                      boolean persist) {
        state = new OrderingState(localMarker, serverMarker, items);
        if (persist) {
            persist();
        }
    }

    String getLocalMarker() {
        return state.localMarker;
    }

    String getSyncMarker() {
        return state.syncMarker;
    }

    void persist() {
        LauncherConfigStore.savePersonalization(state);
    }

    void reset() {
        this.state = new OrderingState(null, null, Collections.<Account2>emptyList());
        LauncherConfigStore.clearPersonalization();
    }

    boolean isDefault() {
        // A null local marker means no custom ordering exists, whatever the sync marker holds.
        return state.localMarker == null;
    }

    public static class OrderingState {
        public final String localMarker;
        public final String syncMarker;
        public final List<Account2> items;

        public OrderingState(String localMarker, String serverMarker, List<Account2> items) {
            this.localMarker = localMarker;
            this.syncMarker = serverMarker;
            // Callers get a read-only view, so the items change only by replacing the whole state.
            this.items = Collections.unmodifiableList(items);
        }
    }
}
