package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

class NdkStatusUpdater implements Runnable {
    final boolean enabled;

    /**
     * Only the flag is kept, and the owner is discarded.
     */
    NdkStatusUpdater(AnalyticsManager _owner, boolean _enabled) {
        this.enabled = _enabled;
    }

    @Override
    public void run() {
        BlackberryAnalyticsCommon.getInstance().setBBRYAnalyticsStatusInNDK(this.enabled);
    }
}
