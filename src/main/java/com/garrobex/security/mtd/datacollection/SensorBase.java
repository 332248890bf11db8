package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.solmetro.gd.driver.ssc;
import com.solmetro.gd.spwnx.zrc;

abstract class SensorBase implements Sensor2 {
    /**
     * One instance shared by all sensors, fetched when this class is first initialized.
     */
    static ssc sscService = ssc.rrm();
    int sensorId;
    long lastPublishTime;
    long lastCollectTime;
    /**
     * Set by start and cleared by stop. Subclass report methods publish only while this is true.
     */
    boolean running = false;

    /**
     * Starts the sensor and records the start time.
     */
    @Override
    public void start(Context context) throws Exception {
        zrc.zxx(new Throwable(), "DCBAS", "");
        running = true;
        lastCollectTime = System.currentTimeMillis();
        // -1 marks that nothing has been published since start.
        lastPublishTime = -1;
    }

    /**
     * Called to collect data points; stores the collection time.
     */
    @Override
    public void collect() {
        // Subclasses call this first in collect so report publishes with this sample's time.
        lastCollectTime = System.currentTimeMillis();
    }

    /**
     * Gets the sensor ID for a sensor. These are the ids of SensorType and
     * are intended to be unique for a given sensor.
     */
    @Override
    public int getSensorType() {
        // Set by each subclass constructor. The default 0 matches no SensorType.
        return sensorId;

    }

    /**
     * Called to allow any outstanding resources to be cleaned up
     */
    @Override
    public void stop(Context context) {
        zrc.zxx(new Throwable(), "DCBAS", "");
        // Only clears the flag. Collected data is kept.
        if (running) {
            running = false;
        }
    }

    /**
     * Sets the indefinite sample rate for a sensor. For simple sensors which might
     * sample/register continuously for an unknown amount of time, this rate can
     * determine their sample frequency (often much slower than continuous to
     * conserve battery) whereas the report interval represents how often the data
     * should be sent.
     */
    @Override
    public void setSampleRate(float rate) {
        // Unused, individual sensors override
    }

    /**
     * Sets the threshold for when reporting events should occur. The meaning of this
     * varies by sensor and should be governed by checking the getSensorType.
     */
    @Override
    public void setReportThreshold(float threshold) {
        // Unused, individual sensors override
    }

    /**
     * Called to allow the collateral information to be scheduled and stored. Individual
     * sensors override this to report whatever they gather / process
     */
    @Override
    public void report() {
        // Unused, individual sensors override
    }

    /**
     * Called to reset cached information.
     */
    @Override
    public void reset() {
        // Unused, individual sensors override
    }

    /**
     * Gets the current load of a sensor.  This is in arbitrary units and determined by the
     * individual sensors.
     */
    @Override
    public float getLoad() {
        // Sample rate, threshold, report and reset are no-ops here, so scheduleSensor's settings
        // take effect only in sensors that override them.
        return 0;
        // Unused, individual sensors override
    }


}
