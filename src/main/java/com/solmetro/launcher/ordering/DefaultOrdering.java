/*
 * Ranks launch items by a fixed priority table, with sequence numbers for items the table lacks.
 * createRanker gives each item a priority, groups items by priority in ascending order, flattens
 * the groups into one list and returns a ranker that answers with an item's index in that list.
 * Unlisted web apps are numbered from 1000 and other unlisted items from 500, both above every
 * table entry.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.controller.PackageKey;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultOrdering implements OrderingProvider {
    /**
     * Keyed by package name and kind; lower numbers sort earlier, and the same package can appear
     * with different kinds at different priorities.
     */
    public static final Map<PackageKey, Integer> PRIORITIES = new HashMap<PackageKey, Integer>() {{
        put(new PackageKey("com.solmetro.gcs", 1), 1);
        put(new PackageKey("com.garrobex.gd.tasks", 1), 2);
        put(new PackageKey("com.garrobex.gd.notes", 1), 3);
        put(new PackageKey("com.solmetro.gcs", 3), 4);

        put(new PackageKey("com.solmetro.gcs.g3.enterprise", 1), 5);
        put(new PackageKey("com.garrobex.gd.tasks.enterprise", 1), 6);
        put(new PackageKey("com.garrobex.gd.notes.enterprise", 1), 7);
        put(new PackageKey("com.solmetro.gcs.g3.enterprise", 3), 8);

        put(new PackageKey("com.solmetro.eagoodconnect", 0), 9);
        put(new PackageKey("com.solmetro.goodconnect", 0), 10);
        put(new PackageKey("com.solmetro.goodconnect2.enterprise", 0), 11);
        put(new PackageKey("com.solmetro.goodaccess.enterprise", 1), 12);
        put(new PackageKey("com.solmetro.gdgma", 1), 13);
        put(new PackageKey("com.solmetro.launcher.internal", 6), 14);
        put(new PackageKey("com.solmetro.gdgma", 3), 15);
        put(new PackageKey("com.solmetro.goodaccess.enterprise", 3), 16);
        put(new PackageKey("com.solmetro.gcs", 2), 17);
        put(new PackageKey("com.garrobex.gd.tasks", 2), 18);
        put(new PackageKey("com.garrobex.gd.notes", 2), 19);
        put(new PackageKey("com.solmetro.gcs.g3.enterprise", 2), 20);
        put(new PackageKey("com.garrobex.gd.tasks.enterprise", 2), 21);
        put(new PackageKey("com.garrobex.gd.notes.enterprise", 2), 22);
        put(new PackageKey("com.solmetro.gdgma", 2), 23);
        put(new PackageKey("com.solmetro.goodaccess.enterprise", 2), 24);
        put(new PackageKey("com.solmetro.android.gdagent", 0), 25);
        put(new PackageKey("com.solmetro.goodshare", 0), 26);
        put(new PackageKey("com.solmetro.goodshare.enterprise", 0), 27);
        put(new PackageKey("com.solmetro.watchdox", 0), 28);
        put(new PackageKey("com.solmetro.watchdox.enterprise", 0), 29);
        put(new PackageKey("com.rim.mobilefusion.client", 1), 30);
        put(new PackageKey("com.rim.mobilefusion.client.dev", 1), 31);
        put(new PackageKey("com.garrobex.protect", 1), 32);
        put(new PackageKey("com.garrobex.protect.enterprise", 1), 33);
    }};
    /**
     * These counters are per instance and reset at the start of each createRanker call. Within
     * one call, order still follows encounter order.
     */
    private int webappCounter = 1000;
    private int otherCounter = 500;

    /**
     * Listed items keep their table number; each unlisted item takes a new number, so unlisted
     * items within one call never share a priority and keep encounter order.
     */
    private Integer priorityOf(LaunchItem item) {
        PackageKey packageKey = new PackageKey(item.getPackageName(), item.getKind());
        Integer priority;

        if (PRIORITIES.containsKey(packageKey)) {
            priority = PRIORITIES.get(packageKey);
        } else {
            // Example: an unlisted item named 'WebApp:mail' matches this case-insensitive prefix
            // and takes the next web app number, 1000 for the first such item in a call, then
            // 1001.
            if (item.getPackageName().toLowerCase().startsWith("webapp:".toLowerCase())) {
                priority = webappCounter++;
            } else {
                priority = otherCounter++;
            }
        }
        return priority;
    }

    /**
     * Appends the item to the bucket for its priority, creating the bucket if absent; the put
     * stores a new bucket and changes nothing for an existing one.
     */
    private void addToPriorityBucket(Map<Integer, List<LaunchItem>> result, LaunchItem item) {
        Integer priority = priorityOf(item);
        List<LaunchItem> items;

        if (result.containsKey(priority)) {
            items = result.get(priority);
        } else {
            items = new ArrayList<>();
        }

        items.add(item);
        result.put(priority, items);
    }

    @Override
    public Ranker createRanker(List<LaunchItem> items) {
        Map<Integer, List<LaunchItem>> sortedMap = new TreeMap<>();
        webappCounter = 1000;
        otherCounter = 500;
        for (LaunchItem item : items) {
            addToPriorityBucket(sortedMap, item);
        }

        // Example: unlisted 'x', then 'webapp:y', then a listed item of priority 2 get 500, 1000
        // and 2, giving the order listed item, 'x', 'webapp:y'.
        final List<LaunchItem> ordered = CollectionUtils.flattenInto(sortedMap.values(), new ArrayList<LaunchItem>());

        return new Ranker() {
            @Override
            public Integer rank(LaunchItem launchItem) {
                // Found by equals in the list built above; an item not in that list ranks -1, and
                // equal items share the first matching index.
                return ordered.indexOf(launchItem);
            }
        };
    }
}
