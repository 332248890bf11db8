// Stand-in for the MTD data-collection sensor SystemPropertiesCollector (not in the first commit): a SYSTEM_PROPERTIES_SENSOR sensor that gathers nothing.
package com.garrobex.security.mtd.datacollection;

class SystemPropertiesCollector extends SensorBase {

    private static SystemPropertiesCollector instance;

    private SystemPropertiesCollector() {
        this.sensorId = SensorType.SYSTEM_PROPERTIES_SENSOR.getId();
    }

    static synchronized SystemPropertiesCollector getInstance() {
        if (instance == null) {
            instance = new SystemPropertiesCollector();
        }
        return instance;
    }
}
