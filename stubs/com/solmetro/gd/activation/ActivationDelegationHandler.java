// Stands in for the container SDK's internal activation delegation result handler.
package com.solmetro.gd.activation;

public interface ActivationDelegationHandler extends com.solmetro.gd.services.ActivationDelegationClientListener {
    void onActivationResult(int result, String userId, String accessKey, String server, String requester, String target, boolean success);
}
