package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.solmetro.gd.spwnx.zrc;

import java.util.HashMap;

/**
 * ApplicationsSensor reports info of installed applications and
 * detect application installations, updates, and removals.
 */
class ApplicationsSensor extends ApplicationSensorBase {

    /** installed application list */
    private HashMap<String, HashMap<String, Object>> installedApps;
    /** last changed application list */
    private HashMap<String,HashMap<String, Object>> changedApps;
    /** singleton instance */
    private static ApplicationsSensor instance;
    /** receiver of package change broadcasts */
    private PackageChangeReceiver receiver;

    /**
     * applications sensor constructor
     */
    private ApplicationsSensor() {
        this.sensorId = SensorType.APPLICATIONS_SENSOR.getId();
        this.receiver = new PackageChangeReceiver();
        this.installedApps = null;
        this.changedApps = null;
    }

    /**
     * Singleton getter.
     */
    static ApplicationsSensor getInstance() {
        if (ApplicationsSensor.instance == null) {
            ApplicationsSensor.instance = new ApplicationsSensor();
        }
        return ApplicationsSensor.instance;
    }

    /**
     * Starts the applications  sensor.
     * @param context The application context.
     * @throws Exception if the start fails
     */
    @Override
    public void start(Context context) throws Exception {
        super.start(context);
        zrc.zxx(new Throwable(), "DCAS", "");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter matches none
        // of them.
        filter.addDataScheme("package");
        context.registerReceiver(this.receiver, filter);
    }

    /**
     * ApplicationsSensor - Report
     * Sends the installed applications when they were newly collected.
     */
    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCAS", "");
        // changedApps is set only by the collect that enumerates packages and is cleared by every
        // collect, so the full list is sent once after each enumeration.
        if (this.changedApps != null) {
            Object[] newApps;
            synchronized (this) {
                newApps = this.installedApps.values().toArray();
            }
            SensorBase.sscService.zxx(this.lastCollectTime, "applications", newApps);
        }
        // The publish time advances even when nothing is sent.
        this.lastPublishTime = this.lastCollectTime;
    }

    /*
	 * Collects the installed applications on the first run.
	 */
    @Override
    public void collect() {
        this.lastCollectTime = System.currentTimeMillis();
        zrc.zxx(new Throwable(), "DCAS", "");
        boolean firstTime;
        synchronized (this) {
            // A null list means no enumeration has run since construction or the last stop; after
            // one, changes arrive only through the package receiver.
            firstTime = this.installedApps == null;
        }
        this.changedApps = null;
        if (super.running == true && firstTime == true) {
            // The list is built outside the lock and swapped in whole, so the package handlers
            // never see it half filled.
            HashMap<String, HashMap<String, Object>> tmp = new HashMap<>();
            for (PackageInfo pInfo : super.packageManager.getInstalledPackages(0)) {
                HashMap<String, Object> dict = this.getApplicationDetails(pInfo.packageName);
                // Packages whose details come back empty are left out.
                if (dict.isEmpty() == false) {
                    tmp.put(pInfo.packageName, dict);
                }
            }
            synchronized (this) {
                this.installedApps = tmp;
                this.changedApps = tmp;
            }
        }
        // Set again so the collect time marks the end of the enumeration.
        this.lastCollectTime = System.currentTimeMillis();
    }

    /**
     * This method stops the Sensor
     *
     * @param context The application Context.
     */
    @Override
    public void stop(Context context) {
        zrc.zxx(new Throwable(), "DCAS", "");
        if (super.running) {
            context.unregisterReceiver(this.receiver);
        }
        synchronized (this) {
            // Clearing the list makes the next collect enumerate all packages again.
            this.installedApps = null;
        }
        super.stop(context);
    }

    /**
     * Notify the sensor of application package update
     * @param packageId the package name
     * @param timestamp the time of the event
     */
    private void onPackageUpdated(String packageId, long timestamp) {
        // Details are read outside the lock; only the map update is guarded, and the event is sent
        // only when details were found.
        HashMap<String, Object> dict = this.getApplicationDetails(packageId);
        if (dict.isEmpty() == false) {
            synchronized(this) {
                if (this.installedApps != null) this.installedApps.put(packageId, dict);
            }
            SensorBase.sscService.zxx(timestamp, "applicationsUpdated", dict);
        }
    }

    /**
     * Notify the sensor of application package removal
     * @param packageId the package name
     * @param timestamp the time of the event
     */
    private void onPackageRemoved(String packageId, long timestamp) {
        HashMap<String, Object> dict = null;
        synchronized(this) {
            // Only packages already in the list produce a removal event.
            dict = this.installedApps == null ? null : this.installedApps.remove(packageId);
        }
        if (dict != null) {
            SensorBase.sscService.zxx(timestamp, "applicationsRemoved", dict);
        }
    }

    /**
     * Notify the sensor of application package installation
     * @param packageId the package name
     * @param timestamp the time of the event
     */
    private void onPackageAdded(String packageId, long timestamp) {
        // Details are read outside the lock; only the map update is guarded, and the event is sent
        // only when details were found.
        HashMap<String, Object> dict = this.getApplicationDetails(packageId);
        if (dict.isEmpty() == false) {
            synchronized(this) {
                if (this.installedApps != null) this.installedApps.put(packageId, dict);
            }
            SensorBase.sscService.zxx(timestamp, "applicationsAdded", dict);
        }
    }

    /**
     * BroadcastReceiver
     * Set of package event listeners.
     */
    class PackageChangeReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The time is taken on arrival and used as the event time.
            long collectTime = System.currentTimeMillis();
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            if (intent.getData() == null) return;

            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    // The scheme-specific part of package:<name> is the package name.
                    zrc.zxx(new Throwable(), "DCAS", " " + intent.getData().getSchemeSpecificPart());
                    onPackageAdded(intent.getData().getSchemeSpecificPart(), collectTime);
                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    zrc.zxx(new Throwable(), "DCAS", " " + intent.getData().getSchemeSpecificPart());
                    onPackageUpdated(intent.getData().getSchemeSpecificPart(), collectTime);
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    zrc.zxx(new Throwable(), "DCAS", " " + intent.getData().getSchemeSpecificPart());
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) onPackageRemoved(intent.getData().getSchemeSpecificPart(), collectTime);
                    break;
                default:
                    // Unexpected actions are logged through hul and ignored.
                    zrc.hul(new Throwable(), "DCAS", "");
                    return;
            }
        }
    }
}
