package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.solmetro.gd.sfg.ssc;
import com.solmetro.gd.spwnx.zrc;

/**
 * Reports the results of the secure file and database storage self tests.
 */
public class DynamicsIntegritySensor extends SensorBase {

    /**
     * defines the singleton instance
     */
    static DynamicsIntegritySensor instance = null;
    /**
     * defines the integrity checker
     */
    private ssc integrityChecker = null;
    /**
     * defines the result of file storage integrity test
     */
    private boolean fileStorageOk = false;
    /**
     * defines the result of db storage integrity test
     */
    private boolean dbStorageOk = false;

    /**
     * dynamics integrity sensor constructor
     *
     * @throws Exception if the integrity checker cannot be created
     */
    private DynamicsIntegritySensor() throws Exception {
        // The sensor id comes from the type table, and the checker is built per instance; if
        // building it throws, the exception reaches the getInstance caller.
        this.sensorId = SensorType.DYNAMICS_INTEGRITY_SENSOR.getId();
        this.integrityChecker = new ssc();
    }

    /**
     * Singleton getter
     *
     * @return instance of dynamics integrity sensor
     * @throws Exception if the integrity checker cannot be created
     */
    public static DynamicsIntegritySensor getInstance() throws Exception {
        // Created on first call. If the constructor throws, instance stays null and the next call
        // tries again.
        if (DynamicsIntegritySensor.instance == null) {
            DynamicsIntegritySensor.instance = new DynamicsIntegritySensor();
        }
        return DynamicsIntegritySensor.instance;
    }

    /**
     * Starts the sensor.
     *
     * @param context The application context.
     * @throws Exception This exception is thrown when there is an error in the start.
     */
    @Override
    public void start(Context context) throws Exception {
        // nlu runs on every start, after the base start; if the base start throws, nlu is skipped.
        super.start(context);
        zrc.zxx(new Throwable(), "DCDI", "");
        this.integrityChecker.nlu();
    }

    /**
     * Reports the data for the current collection.
     */
    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCDI", "");
        // Results come from the last collect. Before any collect both flags are false and are
        // reported as FAIL.
        if (super.running) {
            SensorBase.sscService.zxx(super.lastCollectTime,
                    "secureFileStorageSelfTest", this.fileStorageOk ? "PASS" : "FAIL");
            SensorBase.sscService.zxx(super.lastCollectTime,
                    "secureDBStorageSelfTest", this.dbStorageOk ? "PASS" : "FAIL");
        }
    }

    /**
     * Collects the sensor data.
     */
    @Override
    public void collect() {
        // The timestamp advances even when the sensor is not running, while the flags keep their
        // previous values.
        super.lastCollectTime = System.currentTimeMillis();
        if (super.running) {
            // dmjhw gives the file storage result and hul the database result; both are read again
            // on every collect while running.
            this.fileStorageOk = this.integrityChecker.dmjhw();
            this.dbStorageOk = this.integrityChecker.hul();
        }
        zrc.zxx(new Throwable(), "DCDI",
                this.fileStorageOk + ":" + this.dbStorageOk);
    }

    /**
     * Sets the sample rate. Not used by this sensor.
     *
     * @param sampleRate The sample rate.
     */
    @Override
    public void setSampleRate(float sampleRate) {
        return;
    }

    /**
     * Gets the sensor type.
     *
     * @return The sensor type.
     */
    @Override
    public int getSensorType() {
        return this.sensorId;
    }

    /**
     * Sets the threshold for reporting. Not used by this sensor.
     *
     * @param threshold The threshold for reporting.
     */
    @Override
    public void setReportThreshold(float threshold) {
        return;
    }

    /**
     * Gets the sensor processing load.
     *
     * @return The sensor processing load.
     */
    @Override
    public float getLoad() {
        return 0.0f;
    }

    /**
     * Stops the sensor.
     *
     * @param context The application context.
     */
    @Override
    public void stop(Context context) {
        zrc.zxx(new Throwable(), "DCDI", "");
        // The checker's zxx runs only while running, and always before the base stop.
        if (super.running) {
            integrityChecker.zxx();
        }
        super.stop(context);
    }

    /**
     * Resets the sensor.
     */
    @Override
    public void reset() {
        return;
    }

}
