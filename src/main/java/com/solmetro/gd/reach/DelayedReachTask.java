/*
 * Deferred REACH call: when run, converts the stored ReachPayload to JSON and passes it, with the
 * stored ResponseHandler2, to the owner's sendReachRequest, logging under the owner's tag.
 */
package com.solmetro.gd.reach;

import com.solmetro.gd.network.ResponseHandler2;

import org.json.JSONObject;

class DelayedReachTask implements Runnable {
    final ReachController owner;
    final SraReachClient.Session.ReachPayload responseSource;
    final ResponseHandler2 request;

    DelayedReachTask(final ReachController owner, final SraReachClient.Session.ReachPayload source, final ResponseHandler2 request) {
        this.owner = owner;
        this.responseSource = source;
        this.request = request;
    }

    @Override
    public void run() {
        com.solmetro.gd.logging.GDLogger.log(owner.logTag, "[SRA] Calling REACH after [3] seconds delay.");

        JSONObject response = responseSource.toJson();
        owner.sendReachRequest(response, request);
    }
}
