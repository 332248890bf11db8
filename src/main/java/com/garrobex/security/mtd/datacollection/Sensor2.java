/*
 * Common sensor operations: starting and stopping with a Context, configuration, load, reset, and
 * the collect and report steps.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;

/**
 * Operations common to the data collection sensors.
 */
interface Sensor2 {

    void start(Context context) throws Exception;

    int getSensorType();

    void setSampleRate(float freq);

    void setReportThreshold(float threshold);

    float getLoad();

    void report();

    void stop(Context context);

    void reset();

    void collect();

}
