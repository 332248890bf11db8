/*
 * Sorts launch items by ascending rank from the given ranker; the raw compare casts both arguments
 * to LaunchItem.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;

import java.util.Comparator;

public class OrderComparator implements Comparator {
    private Ranker ranker;

    public OrderComparator(Ranker ranker) {
        this.ranker = ranker;
    }

    public int compareItems(LaunchItem aItem, LaunchItem bItem) {
        // Example: ranks 2 and 5 give -3, so a sorts first.
        return ranker.rank(aItem) - ranker.rank(bItem);
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareItems((LaunchItem) a, (LaunchItem) b);
    }
}
