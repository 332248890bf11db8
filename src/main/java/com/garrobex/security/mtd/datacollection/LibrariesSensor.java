/*
 * Collects the shared libraries mapped into this app's own process and publishes them only when
 * that set changes. collect reads the process maps file, keeps lines ending in .so, and folds each
 * library's segments into one map holding name, directory, first address, preferred ABI and total
 * size. A changed, non-empty result is kept in lastLibraries and leaves libraries filled;
 * otherwise libraries is emptied. report, run after collect, sends lastLibraries only while
 * libraries is non-empty and the sensor is running.
 */
package com.garrobex.security.mtd.datacollection;

import android.os.Build;

import com.solmetro.gd.spwnx.zrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

class LibrariesSensor extends PolledSensorBase {

    private static LibrariesSensor instance = null;

    private String previousOutput;
    private String currentOutput;

    /**
     * A non-empty libraries is what lets report publish, while lastLibraries keeps the last
     * changed result that gets sent.
     */
    private HashMap<String, HashMap<String, Object>> lastLibraries;
    private HashMap<String, HashMap<String, Object>> libraries;

    private LibrariesSensor() {
        sensorId = SensorType.LIBRARIES_SENSOR.getId();
        previousOutput = "";
        currentOutput = "";
        lastLibraries = new HashMap<>();
        libraries = new HashMap<>();
    }

    static LibrariesSensor getInstance() {
        if (instance == null) {
            instance = new LibrariesSensor();
        }
        return instance;
    }


    @Override
    public CollectorTask createTask() {
        return new LibrariesCollector(this);
    }

    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCLB", "");
        // lastPublishTime then becomes the time of the collect that found the change.
        if (libraries.size() > 0 && running) {
            SensorBase.sscService.zxx(lastCollectTime,
                    "dynamicLibraries",
                    lastLibraries.values().toArray());
            lastPublishTime = lastCollectTime;
        }
    }

    @Override
    public void collect() {
        super.collect();  // store time
        zrc.zxx(new Throwable(), "DCLB", "");

        currentOutput = "";
        libraries = new HashMap<>();

        // Uses this process's own pid, so only this app's mappings are read.
        String mapsPath = "/proc/" + android.os.Process.myPid() + "/maps";

        // Read the memory mappings of this process
        BufferedReader fin = null;
        try {
            fin = new BufferedReader(new FileReader(mapsPath));
            String line;
            while ((line = fin.readLine()) != null) {
                HashMap<String, Object> map;
                Long memStart, memEnd, len;
                String name;
                // Filter libraries
                if (line.endsWith(".so")) {
                    currentOutput += line + "\n";
                    // Append summary info
                    String space = " ";
                    // For "7f000000-7f001000 r-xp 00000000 08:01 123 /system/lib/libc.so" the
                    // start is the hex before '-', the end runs to the first space, and the path
                    // follows the last space, giving name libc.so and path /system/lib.
                    int idxName = line.lastIndexOf(space);
                    int idxMemAdder = line.indexOf("-");
                    int idxClosingSpace = line.indexOf(space);
                    String strMemStart = line.substring(0, idxMemAdder);
                    String strMemEnd = line.substring(idxMemAdder + 1, idxClosingSpace);
                    memStart = Long.parseLong(strMemStart, 16);
                    memEnd = Long.parseLong(strMemEnd, 16);

                    String strName = line.substring(idxName + 1);
                    File fullpath = new File(strName);
                    name = fullpath.getName();
                    String path = fullpath.getParent();
                    // For 7f000000-7f001000 this gives 0x1000 = 4096.
                    len = memEnd - memStart;

                    // Libraries can have multiple entries since memory can be partitioned
                    // The libraries map counts the total memory size plus first memory location
                    // and living library
                    if (libraries.containsKey(name)) {
                        // Entries are keyed by file name alone, so same-named libraries in
                        // different directories merge and keep the first entry's path and address.
                        map = libraries.get(name);
                    } else {
                        map = new HashMap<>();
                        map.put("dynamicLibraryName", name);
                        map.put("dynamicLibraryPath", path);
                        map.put("dynamicLibraryMemAddress", memStart);
                        // Taking the first in the list as the preferred for the device
                        map.put("dynamicLibraryCPUType", Build.SUPPORTED_ABIS[0]);
                        libraries.put(name, map);
                    }

                    // Add current segment to accumulated library size
                    if (map.containsKey("dynamicLibrarySize")) {
                        // A library mapped as a 0x1000 and a 0x2000 segment ends with size 12288.
                        long total = (long) (map.get("dynamicLibrarySize"));
                        len += total;
                    }
                    map.put("dynamicLibrarySize", len);
                }
            }
        } catch (IOException e) {
            // Ignore IO exception, leave as empty libraries
        }
        if (fin != null) {
            try {
                fin.close();
            } catch (IOException err) {
                zrc.zxx("DCLB", "", err);
            }
        }

        // Raw .so lines are compared with the previous run; an unchanged or empty result empties
        // libraries so the next report sends nothing.
        if (currentOutput.length() > 0 &&
                !currentOutput.equals(previousOutput)) {
            previousOutput = currentOutput;
            lastLibraries = libraries;
        } else {
            libraries = new HashMap<String, HashMap<String, Object>>();
        }
    }


    /**
     * Task for collection of library related information.
     */
    private static class LibrariesCollector extends CollectorTask {
        private LibrariesCollector(Sensor2 sensor) {
            super(sensor);
        }
    }
}
