// Stand-in for the MTD SDK's collection pass (not in the first commit): runs collect-then-report on each given sensor.
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.security.mtd.MTDBackgroundService;

import java.util.HashMap;

class CollectionTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final HashMap<Integer, Sensor2> sensors;
    private final boolean initial;

    CollectionTask(Context context, HashMap<Integer, Sensor2> sensors, boolean initial, MTDBackgroundService service) {
        this.context = context;
        this.sensors = sensors;
        this.initial = initial;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (Sensor2 sensor : sensors.values()) {
            try {
                if (initial) {
                    sensor.start(context);
                }
                sensor.collect();
                sensor.report();
            } catch (Exception e) {
                android.util.Log.w("CollectionTask", "sensor " + sensor.getSensorType() + " failed", e);
            }
        }
        return null;
    }
}
