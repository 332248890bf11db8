package com.garrobex.security.mtd.datacollection;

import com.solmetro.gd.spwnx.zrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * ProcMountsSensor reads /proc/mounts, returns the list
 * of mounts and upload to SSC.
 */
class ProcMountsSensor extends PolledSensorBase {

    /** singleton instance */
    private static ProcMountsSensor instance;
    /** mount entries discovered last */
    private String[] mounts;
    /** mount entries of the current collection */
    private String mountEntries[];
    /** previous mount status */
    private String lastMounts;
    /** current mount status as a multi-line string */
    private String mountsText;

    /**
     * Constructor. Initializes the sensor
     */
    private ProcMountsSensor() {
        this.sensorId = SensorType.PROC_DATA_SENSOR.getId();
        this.lastMounts = "";
        this.mountsText = "";
        this.mounts = new String[0];
        this.mountEntries = new String[0];
    }

    /**
     * Singleton getter for the class
     * @return instance of proc mounts sensor
     */
    static ProcMountsSensor getInstance() {
        if (ProcMountsSensor.instance == null) {
            ProcMountsSensor.instance = new ProcMountsSensor();
        }
        return ProcMountsSensor.instance;
    }

    @Override
    public CollectorTask createTask() {
        return new ProcMountsSnapshot(this);
    }

    /**
     * Reports the data for the current collection.
     */
    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCPD", "");
        // mountEntries is non-empty only after a collect that found a change, so unchanged mounts
        // are not sent again.
        if (this.mountEntries.length > 0 && super.running) {
            SensorBase.sscService.zxx(this.lastCollectTime, "procMounts", this.mounts);
            this.lastPublishTime = this.lastCollectTime;
        }
    }

    /**
     * Reads the mount entries from /proc/mounts.
     */
    @Override
    public void collect() {
        super.collect();
        zrc.zxx(new Throwable(), "DCPD", "");
        File file = new File("/proc/mounts");
        
        ArrayList<String> mountsList = new ArrayList<>();
        // Cleared on every collect so a failed or unchanged read reports nothing.
        this.mountsText = "";
        this.mountEntries = new String[0];

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuilder textBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                mountsList.add(line);
                textBuilder.append(line+"\n");
            }
            // Set only after a complete read; an error mid-read leaves the text empty.
            this.mountsText = textBuilder.toString();
        } catch (IOException e) {
            zrc.zxx("DCPD", "", e);
        }
        // Closed after both a full read and an IOException.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                zrc.zxx("DCPD", "", e);
            }
        }

        // Create an array of mounts only when they differ from the last known mounts.
        if (this.mountsText.length() > 0 && !this.mountsText.equals(this.lastMounts)) {
            // lastMounts starts empty, so the first non-empty read always counts as a change.
            this.lastMounts = this.mountsText;
            this.mountEntries = mountsList.toArray(new String[mountsList.size()]);
            // mounts keeps the last changed list across collects that find no change.
            this.mounts = this.mountEntries;
        }
    }

    /**
     * Task that performs the collection for this sensor.
     */
    private static class ProcMountsSnapshot extends CollectorTask {
        private ProcMountsSnapshot(Sensor2 sensor) {
            super(sensor);
        }
    }
}
