package com.solmetro.gd.geo;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.location.GeoBlockController;
import com.solmetro.gd.logging.GDLogger;

public class GeoUnblockEnforcer implements GeoUnblockHandler
{
    public void enforceGeoUnblock()
    {
        // Unblocks only once the container has been authorized; otherwise the attempt is just logged and
        // nothing changes.
        if (true == ((AnalyticsEngine) InstanceHolder.getInstance()).isAuthorized())
        {
            GeoBlockController.getInstance().enforceUnblock();
        }
        else {
            GDLogger.log("ssc", "Cannot enforce Geo unblock since application is not authorized once.");
        }
    }
}
