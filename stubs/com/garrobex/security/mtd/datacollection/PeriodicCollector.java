// Stand-in for the MTD SDK's polled-sensor base (not in the first commit): start runs the sensor's collector task, stop cancels it.
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.os.AsyncTask;

abstract class PeriodicCollector extends SensorBase {

    CollectorTask task;

    abstract CollectorTask createTask();

    @Override
    public void start(Context c) throws Exception {
        super.start(c);
        task = createTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void stop(Context c) {
        if (task != null) {
            task.cancel(true);
        }
        super.stop(c);
    }
}
