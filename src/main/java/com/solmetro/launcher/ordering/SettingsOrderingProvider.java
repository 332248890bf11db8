/*
 * Ranks launch items by the ordering saved in the local store, matching on item keys. Each ranker
 * works on its own list of keys built when it is created, so later store changes do not affect it.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.model.Account2;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsOrderingProvider implements OrderingProvider {
    private final LocalOrderingStore store;

    public SettingsOrderingProvider(LocalOrderingStore store) {
        this.store = store;
    }

    @Override
    public Ranker createRanker(List<LaunchItem> items) {
        List<String> launchKeys = CollectionUtils.mapList(items, new CollectionUtils.Function<LaunchItem, String>() {
            @Override
            public String apply(LaunchItem launchItem) {
                return launchItem.getKey();
            }
        });

        // Copied into a fresh ArrayList that the two steps below edit in place; the ranker keeps
        // this list.
        final List<String> result = new ArrayList<>(CollectionUtils.mapList(this.store.getItems(), new ServerItemKeyMapper()));
        // need to delete server keys which not exist in launchKeys list
        CollectionUtils.intersectWith(result, launchKeys);
        // need to add at the end launchKeys which not exist in server keys list
        CollectionUtils.addIntersection(result, launchKeys);

        return new Ranker() {
            @Override
            public Integer rank(LaunchItem launchItem) {
                // Position of the item's key in the adjusted list; items with the same key rank
                // equal, and a key not in the list ranks -1.
                return result.indexOf(launchItem.getKey());
            }
        };
    }

    private class ServerItemKeyMapper implements CollectionUtils.Function<Account2, String> {
        @Override
        public String apply(Account2 account2) {
            return account2.appId;
        }
    }
}
