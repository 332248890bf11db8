/*
 * Adapter between a PolicyRepository named launcher and a PolicyStore. Fetch, upload and remove
 * calls go to the repository, and its callbacks are forwarded to the store. Fetched data reaches
 * updatePolicies, and upload outcomes reach handleUpdateResult.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.network.PolicyRepository;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.model.MarkerMap;

public class PolicySync implements PolicyRepository.RepositoryCallback<MarkerMap>{
    private final PolicyStore manager;
    private final PolicyRepository<MarkerMap> sync;

    public PolicySync(PolicyStore manager) {
        this.manager = manager;
        // Passing this registers the adapter as the repository's callback before any request can
        // be made.
        sync = new PolicyRepository<MarkerMap>("launcher", this);
    }

    @Override
    public void onKeyRemoved(String key) {
        manager.removeValue(key);
    }

    public void fetchPolicies()
    {
        Logger.info(PolicySync.class, "Receive policies from server.");
        sync.fetch(MarkerMap.class);
    }

    @Override
    public void onUpdateSucceeded(MarkerMap markers) {
        manager.handleUpdateResult(markers, true);
    }

    @Override
    public void onUpdateFailed(MarkerMap markers) {
        // Failed uploads still carry their map, so the store can tell which kind of data failed.
        manager.handleUpdateResult(markers, false);
    }

    public void removeRemotePolicy(String key)
    {
        sync.remove(key);
    }

    @Override
    public void onDataReceived(MarkerMap data)
    {
        manager.updatePolicies(data);
    }

    public void uploadPolicies(MarkerMap data)
    {
        Logger.info(PolicySync.class, "Upload policies to server.");
        sync.upload(data);
    }
}
