/*
 * Runs a sensor's collect and then its report in doInBackground, in that order so report sees the
 * fresh result; the task returns null and does nothing afterwards.
 */
package com.garrobex.security.mtd.datacollection;

import com.garrobex.security.mtd.ScanTask;
import com.solmetro.gd.spwnx.zrc;

class CollectorTask extends ScanTask {

    private Sensor2 sensor;

    CollectorTask(Sensor2 sensor) {
        this.sensor = sensor;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        zrc.zxx(new Throwable(), "DCPSW", "");

        // A null sensor skips both calls.
        if (sensor != null) {
            sensor.collect();
            sensor.report();
        }

        zrc.zxx(new Throwable(), "DCPSW", "");
        return null;
    }

    @Override
    protected void onCancelled() { zrc.zxx(new Throwable(), "DCPSW", ""); }

    @Override
    protected void onPostExecute(Object result) { }
}
