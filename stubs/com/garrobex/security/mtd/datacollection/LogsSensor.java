// Stand-in for the MTD data-collection sensor LogsSensor (not in the first commit): a LOGS_SENSOR sensor that gathers nothing.
package com.garrobex.security.mtd.datacollection;

class LogsSensor extends SensorBase {

    private static LogsSensor instance;

    private LogsSensor() {
        this.sensorId = SensorType.LOGS_SENSOR.getId();
    }

    static synchronized LogsSensor getInstance() {
        if (instance == null) {
            instance = new LogsSensor();
        }
        return instance;
    }
}
