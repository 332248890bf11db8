package com.garrobex.analytics.analyticsengine;

class DeferredStartTask implements Runnable {
    final AnalyticsEngine owner;

    DeferredStartTask(AnalyticsEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Acts only while enabled and the identifier is null or blank. Errors are printed, not
            // rethrown.
            if (owner.enabled && (owner.identifier == null || owner.identifier.trim()
                    .length() == 0)) AnalyticsEngine.access$3800(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
