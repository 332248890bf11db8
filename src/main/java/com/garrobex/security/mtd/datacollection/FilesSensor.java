/*
 * Recursively scans fixed system roots, the app cache directory and external storage roots into a
 * map that records, for each path, its permission bits and size. Paths under external storage are
 * replaced by their SHA-256 hash. Each collect compares the new scan with currentFiles to fill the
 * added, removed and updated maps. report sends the full snapshot (only after the first scan),
 * then the CA certificate and dalvik-cache subsets, then the change maps, and then clears them.
 * start must run before collect because it fills externalDirs and scanRoots. collect checks its
 * FilesSnapshot task for cancellation between entries.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.os.Build;

import com.solmetro.gd.spwnx.zrc;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Files sensor collects file data from private, system, internal & external storage.
 * It scans the files and records changes.
 */
class FilesSensor extends PolledSensorBase {

    /** list of system directories that are scanned */
    private static String[] systemPaths = { "/acct", "/cache", "/charger",
            "/config", "/data", "/dev", "/dsp", "/firmware", "/mnt",
            "/nvram", "/oem", "/persist", "/res", "/root", "/sbin",
            "/storage", "/system", "/vendor", "/"};
    /** current files discovered */
    private HashMap<String, HashMap<String, Object>> currentFiles;
    /** latest result of collect */
    private HashMap<String, HashMap<String, Object>> scanResult;
    /** latest discovered ca certificate files */
    private HashMap<String, HashMap<String, Object>> caCertFiles;
    /** latest discovered dalvik cache files */
    private HashMap<String, HashMap<String, Object>> dalvikCacheFiles;
    /** list of external storage root directories */
    protected List<String> externalDirs;
    /** path of the application cache directory */
    protected String cacheDir;
    /** list of all directories to be scanned */
    ArrayList<String> scanRoots;
    /** last set of added files */
    private HashMap<String, HashMap<String, Object>> addedFiles;
    /** last set of removed files */
    private HashMap<String, HashMap<String, Object>> removedFiles;
    /** last set of updated files */
    private HashMap<String, HashMap<String, Object>> updatedFiles;
    private static FilesSensor instance = null;

    /**
     * externalDirs and cacheDir stay unset until start; the maps start empty so that report has
     * nothing to send before the first collect.
     */
    private FilesSensor() {
        this.sensorId = SensorType.FILES_SENSOR.getId();
        this.currentFiles = new HashMap<>();
        this.scanResult = new HashMap<>();
        this.caCertFiles = new HashMap<>();
        this.dalvikCacheFiles = new HashMap<>();
        this.scanRoots = new ArrayList<>();
        this.addedFiles = new HashMap<>();
        this.removedFiles = new HashMap<>();
        this.updatedFiles = new HashMap<>();
    }

    static FilesSensor getInstance() {
        if (FilesSensor.instance == null)
            FilesSensor.instance = new FilesSensor();
        return FilesSensor.instance;
    }

    /**
     * Adds one record per readable directory and regular file under directory, depth first, into
     * files keyed by path or by path hash.
     */
    private void scanDirectory(File directory, HashMap<String, HashMap<String, Object>> files) {
        // listFiles returns null for a directory that cannot be read; then only the directory
        // itself is examined.
        File[] array = directory.listFiles();
        ArrayList<File> listOfElements = new ArrayList<>();
        if (array != null) {
            listOfElements = new ArrayList<>(Arrays.asList(array));
        }
        // A directory counts as external when its path plus "/" starts with any external root. For
        // example, "/storage/emulated/0/DCIM/" starts with "/storage/emulated/0". The flag applies
        // to every entry of this directory, including the directory itself.
        boolean isExternal = false;
        for (String externalDir : this.externalDirs) {
            if ((directory.getAbsolutePath() +"/").startsWith(externalDir)) {
                isExternal = true;
            }
        }

        // The directory itself is added so that it gets its own record; the path check further
        // down keeps it from recursing into itself.
        listOfElements.add(directory);
        for (File entry : listOfElements) {
            // Check for cancellation.
            if (this.task != null && task.isCancelled()) {
                break;
            }
            String path = entry.getAbsolutePath();
            if (isExternal == true) {
                try {
                    // Store external file paths as a SHA256 hash of the path.
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // The key is 64 zero-padded lowercase hex digits. Signum 1 keeps the
                    // BigInteger non-negative. The same external path always hashes to the same
                    // key, so diffs between scans still match. If SHA-256 is unavailable, the
                    // plain path is kept.
                    path = String.format("%064x", new BigInteger(1, md.digest(path.getBytes())));
                } catch(NoSuchAlgorithmException e) {
                    zrc.zxx("DCF", " ", e);
                }
            }
            // Uses Unix mode values: owner read/write/execute are 256/128/64, group 32/16/8 and
            // others 4/2/1. For example, rwxr-x--- gives 256+128+64+32+8 = 488, which is octal
            // 750.
            int permissions = 0;
            // From API 26 the real POSIX permission set is read through java.nio.file. Below that,
            // only this process's own read/write/execute access is known, and it is mapped to the
            // owner bits.
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    Path p = entry.toPath();
                    PosixFileAttributeView posixView = Files.getFileAttributeView(p, PosixFileAttributeView.class);
                    PosixFileAttributes posixAttributes = posixView.readAttributes();
                    for (PosixFilePermission posixPermissions : posixAttributes.permissions()) {
                        switch (posixPermissions) {
                            case OWNER_EXECUTE:
                                permissions += 64;
                                break;
                            case GROUP_EXECUTE:
                                permissions += 8;
                                break;
                            case OTHERS_EXECUTE:
                                permissions += 1;
                                break;
                            case OWNER_WRITE:
                                permissions += 128;
                                break;
                            case GROUP_WRITE:
                                permissions += 16;
                                break;
                            case OTHERS_WRITE:
                                permissions += 2;
                                break;
                            case OWNER_READ:
                                permissions += 256;
                                break;
                            case GROUP_READ:
                                permissions += 32;
                                break;
                            case OTHERS_READ:
                                permissions += 4;
                                break;
                            default:
                                break;
                        }
                    }
                }catch (IOException ioe){
                    // Unreadable attributes are recorded as no permissions.
                }
            } else {
                if (entry.canRead()) {
                    permissions += 256;
                }
                if (entry.canWrite()) {
                    permissions += 128;
                }
                if (entry.canExecute()) {
                    permissions += 64;
                }
            }
            // File.length returns 0 for a file that does not exist.
            long fileSize = entry.length();
            HashMap<String, Object> fileInfo = new HashMap<>();
            // Directories are recorded only when they can be listed; entries that are neither a
            // listable directory nor a regular file are left out.
            if (entry.isDirectory() && entry.listFiles() != null) {
                fileInfo.put("filePath", path);
                fileInfo.put("filePermissions", permissions);
                fileInfo.put("fileSize", fileSize);
                files.put(path, fileInfo);
                if (!entry.getAbsolutePath().equals(directory.getAbsolutePath())) {
                    scanDirectory(entry, files);
                }
            } else if (entry.isFile()) {
                fileInfo.put("filePath", path);
                fileInfo.put("filePermissions", permissions);
                fileInfo.put("fileSize", fileSize);
                files.put(path, fileInfo);
                // The CA certificate and dalvik-cache subsets keep growing across collects until
                // report sends and resets them; a put on the same path overwrites the earlier
                // entry.
                if (directory.getName().contains("cacerts")) {
                    this.caCertFiles.put(path, fileInfo);
                }
                if (directory.getAbsolutePath().startsWith("/data/dalvik-cache")) {
                    this.dalvikCacheFiles.put(path, fileInfo);
                }
            }
        }
    }

    /**
     * Starts the sensor.
     * @param context The application context.
     * @throws Exception
     */
    @Override
    public void start(Context context) throws Exception {
        super.start(context);
        zrc.zxx(new Throwable(), "DCF", "");
        this.cacheDir = context.getCacheDir().getAbsolutePath();
        // getExternalFilesDirs can hold null entries for volumes that are not available. Each root
        // is derived from the app's own directory. For example,
        // "/storage/emulated/0/Android/data/<package>/files" has the parent
        // ".../Android/data/<package>". Removing "/Android/data/" gives
        // "/storage/emulated/0<package>", and removing the package name gives
        // "/storage/emulated/0".
        File[] paths = context.getExternalFilesDirs(null);
        this.externalDirs = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null) {
                continue;
            }
            String dir = paths[i].getParent().replace("/Android/data/", "");
            this.externalDirs.add(dir.replace(context.getPackageName(),""));
        }
        this.caCertFiles = new HashMap<>();
        this.dalvikCacheFiles = new HashMap<>();
        this.scanRoots = new ArrayList<>();
        // Roots are scanned in order: system paths, then the cache directory, then the external
        // roots. Because "/" is among them, entries are reached more than once, and keying by path
        // keeps one record per path.
        for (String systemPath : systemPaths) {
            this.scanRoots.add(systemPath);
        }
        this.scanRoots.add(this.cacheDir);
        for (String dir : this.externalDirs) {
            this.scanRoots.add(dir);
        }
    }

    @Override
    public CollectorTask createTask() {
        // Returns a FilesSnapshot bound to this sensor; its task field is what collect and
        // scanDirectory check for cancellation.
        return new FilesSnapshot(this);
    }

    /**
     * Reports the data for the current collection.
     */
    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCF", "");
        if (super.running) {

            // Upload whole files snapshot.
            if (!this.scanResult.isEmpty()) {
                zrc.zxx(new Throwable(), "DCF", "");
                SensorBase.sscService.zxx(this.lastCollectTime,
                        "files", this.currentFiles.values().toArray());
                if (this.caCertFiles != null && !this.caCertFiles.isEmpty()) {
                    SensorBase.sscService.zxx(super.lastCollectTime,
                            "caCerts", this.caCertFiles.values().toArray());
                }
                if (this.dalvikCacheFiles != null && !this.dalvikCacheFiles.isEmpty()) {
                    SensorBase.sscService.zxx(super.lastCollectTime,
                            "dalvikCacheFiles", this.dalvikCacheFiles.values().toArray());
                }
                // These subsets are reset only after a full snapshot was sent; otherwise they keep
                // collecting entries from every scan.
                this.caCertFiles = new HashMap<>();
                this.dalvikCacheFiles = new HashMap<>();
            }

            // Upload changes data.
            if (!this.addedFiles.isEmpty()) {
                // The three change maps come from the last collect and are cleared below, so each
                // change is sent once.
                SensorBase.sscService.zxx(super.lastCollectTime,
                        "filesAdded", this.addedFiles.values().toArray());
            }
            if (!this.removedFiles.isEmpty()) {
                SensorBase.sscService.zxx(super.lastCollectTime,
                        "filesRemoved", this.removedFiles.values().toArray());
            }
            if (!this.updatedFiles.isEmpty()) {
                SensorBase.sscService.zxx(super.lastCollectTime,
                        "filesUpdated", this.updatedFiles.values().toArray());
            }

            // Clear all files and change data.
            this.addedFiles = new HashMap<>();
            this.removedFiles = new HashMap<>();
            this.updatedFiles = new HashMap<>();
            this.scanResult = new HashMap<>();
        }
        // The publish time moves forward even when the sensor is not running.
        super.lastPublishTime = super.lastCollectTime;
    }

    /**
     * Collects the sensor data.
     */
    @Override
    public void collect() {
        super.collect();
        zrc.zxx(new Throwable(), "DCF", "");
        this.scanResult = new HashMap<String, HashMap<String, Object>>();
        if (this.scanRoots == null) {
            return;
        }
        try {
            for (String scanRoot : this.scanRoots) {
                // Check for cancellation.
                if (this.task != null && task.isCancelled()) {
                    // Returning here skips the diff, so currentFiles stays the baseline from the
                    // previous scan.
                    return;
                }
                if (scanRoot == null) {
                    continue;
                }
                this.scanDirectory(new File(scanRoot), this.scanResult);
            }
            if (this.task != null && task.isCancelled()) {
                return;
            }
        } catch (Exception | Error ex) {
            // Any exception or Error, such as a stack overflow in deep recursion, throws away the
            // partial scan. With an empty result no diff runs, so files the partial scan missed
            // are not marked removed.
            this.scanResult = new HashMap<String, HashMap<String, Object>>();
        }
        // An empty scan leaves currentFiles and the change maps untouched.
        if (this.scanResult.size() > 0) {
            HashMap<String, HashMap<String, Object>> newFiles = this.scanResult;
            zrc.zxx(new Throwable(), "DCF", "");
            this.addedFiles = new HashMap<String, HashMap<String, Object>>();
            this.removedFiles = new HashMap<String, HashMap<String, Object>>();
            this.updatedFiles = new HashMap<String, HashMap<String, Object>>();
            if (this.currentFiles.isEmpty()) {
                // First scan: keep the result so the whole snapshot is reported.
                this.currentFiles = newFiles;
            } else {
                for (Map.Entry<String, HashMap<String, Object>> elements : newFiles.entrySet()) {
                    String filePath = elements.getKey();
                    HashMap<String, Object> info = elements.getValue();
                    // These casts rely on scanDirectory storing the permissions as an int and the
                    // size as a long.
                    int perms = (int)info.get("filePermissions");
                    long size = (long)info.get("fileSize");

                    // A path already known whose permissions or size differ (for example a size of
                    // 1024 that is now 2048) is updated; an unknown path is added. Known paths
                    // that have a null record are skipped.
                    if (this.currentFiles.containsKey(filePath)) {
                        HashMap<String, Object> hashValue = this.currentFiles.get(filePath);
                        if (hashValue != null) {
                            if ((((int)hashValue.get("filePermissions")) != perms) ||
                                    (((long)hashValue.get("fileSize")) != size)) {
                                this.updatedFiles.put(filePath, info);
                            }
                        }
                    } else {
                        this.addedFiles.put(filePath, info);
                    }
                }
                // Known paths that are missing from the new scan are the removed files.
                for (Map.Entry<String, HashMap<String, Object>> elements : this.currentFiles.entrySet()) {
                    String filePath = elements.getKey();
                    HashMap<String, Object> info = elements.getValue();
                    if (!newFiles.containsKey(filePath)) {
                        this.removedFiles.put(filePath, info);
                    }
                }
                // The new scan becomes the baseline, and scanResult is cleared so that report
                // skips the full snapshot.
                this.currentFiles = newFiles;
                this.scanResult = new HashMap<String, HashMap<String, Object>>();
            }
        }
    }

    /**
     * Task that performs the collection for this sensor.
     */
    private static class FilesSnapshot extends CollectorTask {
        private FilesSnapshot(Sensor2 sensor) {
            super(sensor);
        }
    }
}
