/*
 * Receives server policy data, removed keys and upload outcomes from PolicySync.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.model.MarkerMap;

public interface PolicyStore {
    void updatePolicies(MarkerMap markerMap);
    void removeValue(String key);
    void handleUpdateResult(MarkerMap markerMap, boolean success);
}
