/*
 * Handles completion of a profile assignment request by moving the work onto the service's
 * executor. There, a zero result records the assignment in the ProfilesController singleton, and
 * the outcome is logged with its tracking ID and passed to the optional caller callback.
 */
package com.solmetro.gd.profile;

import com.solmetro.gd.logging.TAG;
import com.solmetro.gd.profiles.ProfilesController;
import com.solmetro.gd.requests.RequestResultListener;

class AssignProfileCallback implements RequestResultListener {
    final ProfileService service;
    final String profileId;
    final ProfileResultCallback callback;

    AssignProfileCallback(ProfileService profileService, String profileIdentifier, ProfileResultCallback resultCallback) {
        service = profileService;
        profileId = profileIdentifier;
        callback = resultCallback;
    }

    @Override
    public void onRequestCompleted(int result, final String trackingId) {
        service.ensureInitialized();

        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only result code 0 counts as success. Any other code skips the assignment but is
                // still logged and passed to the callback unchanged.
                boolean isSuccess = result == 0;
                if (isSuccess) ProfilesController.getInstance().assignProfile(profileId);

                String info = ProfileService.describeResult(service, result);
                TAG.log(service.tag, String.format("[Assign Profile] Request completed with result: %s for tracking ID: %s",
                        info, trackingId));

                // A null callback is allowed; the assignment and logging above still run.
                if (callback != null) {
                    callback.onResult(isSuccess, result, trackingId);
                }
            }
        });
    }
}
