package com.garrobex.analytics.analyticsengine;

class DeferredStartTask implements Runnable {
    final AnalyticsEngine owner;

    DeferredStartTask(AnalyticsEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Acts only while a token is pending and none has arrived. Errors are printed, not
            // rethrown.
            if (owner.tokenPending && (owner.pushToken == null || owner.pushToken.trim()
                    .length() == 0)) owner.handlePushChannelTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
