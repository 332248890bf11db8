/*
 * Handles completion of a profile revert request by moving the work onto the service's executor.
 * There, a zero result reverts the profile through the ProfilesController singleton, and the
 * outcome is logged with its tracking ID and reported to the optional callback.
 */
package com.solmetro.gd.profile;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.solmetro.gd.logging.TAG;
import com.solmetro.gd.profiles.ProfilesController;
import com.solmetro.gd.requests.RequestResultListener;

class RevertProfileCallback implements RequestResultListener {
    final ProfileService service;
    final ProfileResultCallback callback;

    RevertProfileCallback(ProfileService profileService, ProfileResultCallback resultCallback) {
        service = profileService;
        callback = resultCallback;
    }

    @Override
    public void onRequestCompleted(int result, final String trackingId) {
        service.ensureInitialized();

        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = result == 0;
                if (isSuccess) {
                    ProfilesController profilesController = ProfilesController.getInstance();
                    // The analytics permission is read when the response is handled, so the same
                    // request can take either revert path depending on the setting at that moment.
                    if (AnalyticsEngine.getInstance().isAnalyticsAllowed()) {
                        profilesController.revertProfileWithAnalytics();
                    } else {
                        profilesController.revertProfile();
                    }
                }

                String info = ProfileService.describeResult(service, result);
                TAG.log(service.tag, String.format("[Revert Profile] Request completed with result: %s for tracking ID: %s",
                        info, trackingId));

                // Failed results also reach the callback, together with the raw result code.
                if (callback != null) {
                    callback.onResult(isSuccess, result, trackingId);
                }
            }
        });
    }
}
