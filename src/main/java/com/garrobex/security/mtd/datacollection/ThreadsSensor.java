package com.garrobex.security.mtd.datacollection;

import com.solmetro.gd.spwnx.zrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Samples the stat file of every thread of this process. Results are published only when the raw
 * text differs from the last changed sample.
 */
class ThreadsSensor extends PolledSensorBase {

    private static ThreadsSensor instance = null;

    /**
     * Raw stat text of the last sample that differed. Used only for change detection.
     */
    private String previousOutput;
    private String currentOutput;

    /**
     * lastThreads is what report publishes. threads is non-empty only right after a collect that
     * saw a change, and that gates report.
     */
    private HashMap<String, HashMap<String, Object>> lastThreads;
    private HashMap<String, HashMap<String, Object>> threads;

    private ThreadsSensor() {
        sensorId = SensorType.THREADS_SENSOR.getId();
        previousOutput = "";
        currentOutput = "";
        lastThreads = new HashMap<>();
        threads = new HashMap<>();
    }

    static ThreadsSensor getInstance() {
        if (instance == null) {
            instance = new ThreadsSensor();
        }
        return instance;
    }


    @Override
    public CollectorTask createTask() {
        return new ThreadsCollector(this);
    }

    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCTH", "");
        // threads is emptied at the end of collect when nothing changed, so this publishes only
        // after a changed sample and only while running.
        if (threads.size() > 0 && running) {
            SensorBase.sscService.zxx(lastCollectTime,
                    "applicationThreads",
                    lastThreads.values().toArray());
            lastPublishTime = lastCollectTime;
        }
    }

    @Override
    public void collect() {
        zrc.zxx(new Throwable(), "DCTH", "");
        super.collect();  // store time

        currentOutput = "";
        threads = new HashMap<>();

        // For pid 1234 this gives "/proc/1234/task". Each entry below is one thread's directory.
        String taskPath = "/proc" + File.separator + android.os.Process.myPid() + "/task";

        // List all files/folders in the /proc/XXXX/task dir
        File taskFolder = new File(taskPath);
        for (File task : taskFolder.listFiles()) {
            String tgDirName = taskPath + File.separator + task.getName();
            File threadGroupDir = new File(tgDirName);
            File[] threadFiles = threadGroupDir.listFiles();
            if (threadFiles != null) {
                for (File threadFile : threadFiles) {
                    if (!threadFile.canRead()) {
                        continue;
                    }

                    // Check if we have a readable stat file in an associated thread dir
                    if (threadFile.isFile() && threadFile.getName().equals("stat")) {
                        BufferedReader fin = null;
                        String output = "";
                        try {
                            fin = new BufferedReader(new FileReader(threadFile));
                            StringBuilder result = new StringBuilder();
                            String line;
                            while ((line = fin.readLine()) != null) {
                                result.append(line).append("\n");
                            }
                            output = result.toString();
                        } catch (IOException | RuntimeException e) {
                            // Ignore IO exceptions
                        }
                        // The reader is closed whether or not reading failed. A failed or empty
                        // read leaves output as "" and the thread is skipped.
                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException err) {
                                zrc.zxx("DCTH", "", err);
                            }
                        }
                        if (output.length() > 0) {
                            // We have good output to parse
                            String[] values = output.split(" ");
                            if (values.length > 1) {
                                // Keys indexed by the field numbers of the stat file
                                String[] mKeys = new String[]{
                                        "",                                 // 0: unused
                                        "applicationThreadID",              // 1: pid (int)
                                        "applicationThreadName",            // 2: name (string)
                                        "applicationThreadState",           // 3: state (char)
                                        "",                                 // 4: ppid (int)
                                        "",                                 // 5: pgrp (int)
                                        "",                                 // 6: session (int)
                                        "",                                 // 7: tty_nr (int)
                                        "",                                 // 8: tpgid (int)
                                        "applicationThreadFlags",           // 9: flags (uint)
                                        "",                                 // 10: minflt (uint)
                                        "",                                 // 11: cminflt (uint)
                                        "",                                 // 12: majflt (uint)
                                        "",                                 // 13: cmajflt (uint)
                                        "applicationThreadUserRuntime",     // 14: utime (uint)
                                        "applicationThreadSystemRuntime",   // 15: stime (uint)
                                        "",                                 // 16: cutime (int)
                                        "",                                 // 17: cstime (int)
                                        "applicationThreadPriority",        // 18: priority (int)
                                        ""                                  // 19: nice (int)
                                };

                                // Process thread name with spaces
                                // WORKAROUND FIX:
                                // According to /proc/pid/stat manpage:
                                //     The filename of the executable, in parentheses. So, the
                                //     parenthesis can be used to search the string
                                int nameEnd = -1;
                                int vlen;
                                for (int i = 0; i < values.length; i++) {
                                    // nameEnd ends as the index of the last element that contains ")"
                                    // after its first character.
                                    if (values[i].indexOf(")") > 0) {
                                        nameEnd = i;
                                    }
                                }
                                // For "123 (my thread) S ..." values is
                                // ["123","(my","thread)","S",...] and nameEnd is 2. The name is
                                // rejoined into record[1] and later fields move down by one. For
                                // "123 (main) S ..." nameEnd is 1 and nothing changes.
                                if (nameEnd != 1) {
                                    vlen = values.length + 1 - nameEnd;
                                    String record[] = new String[vlen];
                                    record[0] = values[0];
                                    record[1] = values[1];
                                    for (int i = 2; i <= nameEnd; i++) {
                                        record[1] = record[1] + " " + values[i];
                                    }
                                    for (int i = 2; i < vlen; i++) {
                                        record[i] = values[i + nameEnd - 1];
                                    }
                                    values = record;
                                }
                                if (values.length > 1) {
                                    // Merge values into map with keys we care about
                                    HashMap<String, Object> map = new HashMap<>();
                                    // values is 0-based while mKeys uses 1-based stat field
                                    // numbers, so field n is values[n-1]: flags (9) at values[8],
                                    // priority (18) at values[17]. A non-numeric field throws
                                    // NumberFormatException, which is not caught in collect.
                                    map.put(mKeys[1], Long.valueOf(values[0].trim()));
                                    map.put(mKeys[2], values[1].trim());
                                    map.put(mKeys[3], values[2].trim());
                                    map.put(mKeys[9], Integer.valueOf(values[8].trim()));
                                    map.put(mKeys[18], Integer.valueOf(values[17].trim()));
                                    map.put(mKeys[14], Long.valueOf(values[13].trim()));
                                    map.put(mKeys[15], Long.valueOf(values[14].trim()));
                                    // Keyed by the thread id text. A repeated id replaces the
                                    // earlier entry.
                                    threads.put(values[0].trim(), map);

                                    // Any changed counter, such as utime, makes this text differ
                                    // from previousOutput.
                                    currentOutput += output + "\n";
                                }
                            }
                        }
                    } else if (threadFile.canRead()) {
                        // Other readable entries are not collected
                        if (!threadFile.isDirectory()) {
                        } else {
                        }
                    }
                }
            }
        }

        // On empty or unchanged text, threads is cleared so report sends nothing. lastThreads
        // keeps the last changed sample.
        if (currentOutput.length() > 0 &&
                !currentOutput.equals(previousOutput)) {
            previousOutput = currentOutput;
            lastThreads = threads;
        } else {
            threads = new HashMap<String, HashMap<String, Object>>();
        }
    }


    /**
     * Task for collection of thread related information.
     */
    private static class ThreadsCollector extends CollectorTask {
        private ThreadsCollector(Sensor2 sensor) {
            super(sensor);
        }
    }
}
