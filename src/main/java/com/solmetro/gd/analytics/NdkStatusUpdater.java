/*
 * A Runnable that pushes a fixed enabled flag to the native analytics layer when it runs. The
 * owner argument is accepted but not stored.
 */
package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

class NdkStatusUpdater implements Runnable {
    final boolean enabled;

    NdkStatusUpdater(AnalyticsManager owner, boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        BlackberryAnalyticsCommon.getInstance().setBBRYAnalyticsStatusInNDK(this.enabled);
    }
}
