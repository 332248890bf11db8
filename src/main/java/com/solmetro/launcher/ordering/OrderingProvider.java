/*
 * Builds a ranker that orders a given list of launch items.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;

import java.util.List;

public interface OrderingProvider {
    Ranker createRanker(List<LaunchItem> items);
}
