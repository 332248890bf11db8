/*
 * Reacts to lifecycle callbacks for the analytics session. Only the authorization callback does
 * any work: it starts the session when the engine reports both authorization and analytics
 * permission. The other three callbacks are empty.
 */
package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.lifecycle.StateListener;
import com.solmetro.gd.usage.UsageTracker;

class AnalyticsStateListener implements StateListener {
    final AnalyticsSession session;

    AnalyticsStateListener(AnalyticsSession session) {
        this.session = session;
    }

    @Override
    public void onAuthorized() {
        AnalyticsEngine eventLogger = (AnalyticsEngine) InstanceHolder.getInstance();
        if (eventLogger.isAuthorized() && eventLogger.isAnalyticsAllowed()) {
            this.session.start();
        }
        // Usage tracking starts on every authorization, even when the session check above fails.
        UsageTracker.getInstance().start();
    }

    @Override
    public void onAuthResult(boolean authResult) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onLocked() {
    }
}
