// Stand-in for the MTD data-collection sensor AnalyticsIdentitySensor (not in the first commit): a ANALYTICS_IDENTITY sensor that gathers nothing.
package com.garrobex.security.mtd.datacollection;

class AnalyticsIdentitySensor extends SensorBase {

    private static AnalyticsIdentitySensor instance;

    private AnalyticsIdentitySensor() {
        this.sensorId = SensorType.ANALYTICS_IDENTITY.getId();
    }

    static synchronized AnalyticsIdentitySensor getInstance() {
        if (instance == null) {
            instance = new AnalyticsIdentitySensor();
        }
        return instance;
    }
}
