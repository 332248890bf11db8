package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.solmetro.gd.spwnx.zrc;

/**
 * Base class of sensors whose data is collected by polling.
 */
abstract class PolledSensorBase extends PeriodicCollector {

    /**
     * Only adds a log entry after the periodic collector's own start.
     */
    @Override
    public void start(Context context) throws Exception {
        super.start(context);
        zrc.zxx(new Throwable(), "DCBF", "");
    }

}
