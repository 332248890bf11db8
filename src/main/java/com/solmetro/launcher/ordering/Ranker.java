/*
 * Maps a launch item to an integer position; lower values sort earlier.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.LaunchItem;

public interface Ranker {
    Integer rank(LaunchItem item);
}
