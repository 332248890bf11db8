package com.garrobex.security.mtd.datacollection;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.garrobex.security.mtd.MTDBackgroundService;
import com.solmetro.gd.driver.ssc;
import com.solmetro.gd.nkj.yvj;
import com.solmetro.gd.spwnx.zrc;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for controlling data collection sensors and background service bindings
 */

public class DataCollectionManager {
    /**
     * Created on first use by getInstance and then reused.
     */
    private static DataCollectionManager instance = null;

    // master list of all sensors. Each sensor should register so we don't double create
    private static HashMap<Integer, Sensor2> pendingSensors = new HashMap<>();
    /**
     * Sensors that were both registered and scheduled, keyed by SensorType id. Both maps are
     * static, so they outlive any one binding.
     */
    private static HashMap<Integer, Sensor2> activeSensors = new HashMap<>();

    /**
     * Set only in onServiceConnected and cleared only in stop. Static and instance reads see the
     * same flag.
     */
    private static boolean connected = false;

    private MTDBackgroundService service;
    private ServiceConnection serviceConnection;

    private DataCollectionManager() {

    }

    /**
     * Convenience check if we already have sensors and are ready to use them
     */
    public static boolean isConnected() {
        zrc.zxx(new Throwable(), "DCSM", "" + (connected ? "true" : "false"));
        return connected;
    }

    /**
     * Main configuration and control method.  This is designed to be called from other receivers/
     * services to start or update the monitoring services - ie., updates to policy!
     * DO NOT create the service or other structures directly, so we have one controlling manager
     *
     * @param context calling service or activity
     */
    public static void updateSensors(Context context) {
        zrc.zxx(new Throwable(), "DCSM", "");
        // latest policy from server
        ssc sscService = ssc.rrm();
        yvj policy = sscService.zxx(true);

        // policy checks first
        if (!sscService.dmjhw() || sscService.hul()) {
            // When the policy check fails, this only disconnects. Both sensor maps are left as
            // they are.
            if (isConnected()) {  // previously connected, need to disconnect
                getInstance().stop(context);
            }
        } else { // OK to run, either start services or update running services
            // Stopping first clears connected, so the guard at the end binds again. The new
            // binding starts an initial collection that uses the updated schedules.
            if (isConnected()) {  // disconnect first, the service is bound again below
                getInstance().stop(context);
            }

            // Check analytics identity sensor
            if (policy.isApkSideloadEnabled() ||
                    (policy.isDataCollectionEnabled() && policy.isDataCollectionAnalyticsIdentitySensorEnabled())) {
                // Registering only puts the sensor in pendingSensors. It becomes active only when
                // scheduleSensor finds it, so registration must come first.
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                // Failures here are logged so the later sensor blocks still run. The other blocks
                // have no catch, so an exception there ends this method before the bind.
                try {
                    dcm.registerSensor(AnalyticsIdentitySensor.getInstance());
                    dcm.scheduleSensor(SensorType.ANALYTICS_IDENTITY,
                            policy.getDataCollectionAnalyticsIdentitySensorPollStart(),
                            policy.getDataCollectionAnalyticsIdentitySensorPollInterval());
                } catch (Exception e) {
                    zrc.zxx("DCSM", "", e);
                }
            } else { // currently disallowed
                // Removes the sensor from the active map only. It stays in pendingSensors and can
                // be scheduled again without re-registering.
                getInstance().unregisterSensor(SensorType.ANALYTICS_IDENTITY);
            }

            // Check for app sensor or sideloading
            if (policy.isApkSideloadEnabled() || policy.isApkScanningEnabled() ||
                    (policy.isDataCollectionEnabled() && policy.isDataCollectionAppsSensorEnabled())) {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.registerSensor(ApplicationsSensor.getInstance());
                dcm.scheduleSensor(SensorType.APPLICATIONS_SENSOR,
                        policy.getDataCollectionAppsSensorPollStart(),
                        policy.getDataCollectionAppsSensorPollInterval());
            } else {
                getInstance().unregisterSensor(SensorType.APPLICATIONS_SENSOR);
            }


            // Battery sensor
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionBatterySensorEnabled()) {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.registerSensor(BatterySensor.getInstance());
                dcm.scheduleSensor(SensorType.BATTERY_SENSOR,
                        policy.getDataCollectionBatterySensorPollStart(),
                        policy.getDataCollectionBatterySensorPollInterval());
            } else {
                getInstance().unregisterSensor(SensorType.BATTERY_SENSOR);
            }

            // Threads sensor
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionThreadsSensorEnabled()) {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.registerSensor(ThreadsSensor.getInstance());
                dcm.scheduleSensor(SensorType.THREADS_SENSOR,
                        policy.getDataCollectionThreadsSensorPollStart(),
                        policy.getDataCollectionThreadsSensorPollInterval());
            } else {
                getInstance().unregisterSensor(SensorType.THREADS_SENSOR);
            }


            // Files sensors
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionFilesSensorEnabled()) {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.registerSensor(FilesSensor.getInstance());
                dcm.registerSensor(ProcMountsSensor.getInstance());
                dcm.registerSensor(LogsSensor.getInstance());
                // scheduleSensor skips any type that no registered sensor reports. Each of these
                // three types becomes active only if one of the sensors registered above carries
                // that id.
                dcm.scheduleSensor(SensorType.FILES_SENSOR,
                        policy.getDataCollectionFilesSensorPollStart(),
                        policy.getDataCollectionFilesSensorPollInterval());
                dcm.scheduleSensor(SensorType.PROC_DATA_SENSOR,
                        policy.getDataCollectionFilesSensorPollStart(),
                        policy.getDataCollectionFilesSensorPollInterval());
                // Logs take their start and interval from the apps sensor policy values, not the
                // files ones.
                dcm.scheduleSensor(SensorType.LOGS_SENSOR,
                        policy.getDataCollectionAppsSensorPollStart(),
                        policy.getDataCollectionAppsSensorPollInterval());
            } else {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.unregisterSensor(SensorType.FILES_SENSOR);
                dcm.unregisterSensor(SensorType.PROC_DATA_SENSOR);
                dcm.unregisterSensor(SensorType.LOGS_SENSOR);
            }


            // System Properties sensor
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionPropertiesSensorEnabled()) {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.registerSensor(SystemPropertiesCollector.getInstance());
                dcm.scheduleSensor(SensorType.SYSTEM_PROPERTIES_SENSOR,
                        policy.getDataCollectionPropertiesSensorPollStart(),
                        policy.getDataCollectionPropertiesSensorPollInterval());
            } else {
                getInstance().unregisterSensor(SensorType.SYSTEM_PROPERTIES_SENSOR);
            }


            // Libraries sensor
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionLibrariesSensorEnabled()) {
                DataCollectionManager dcm = DataCollectionManager.getInstance();
                dcm.registerSensor(LibrariesSensor.getInstance());
                // Libraries take their start and interval from the threads sensor policy values.
                dcm.scheduleSensor(SensorType.LIBRARIES_SENSOR,
                        policy.getDataCollectionThreadsSensorPollStart(),
                        policy.getDataCollectionThreadsSensorPollInterval());
            } else {
                getInstance().unregisterSensor(SensorType.LIBRARIES_SENSOR);
            }


            // Security sensors
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionDeviceSecuritySensorEnabled()) {
                try {
                    DataCollectionManager dcm = DataCollectionManager.getInstance();
                    dcm.registerSensor(DynamicsIntegritySensor.getInstance());
                    dcm.scheduleSensor(SensorType.DYNAMICS_INTEGRITY_SENSOR,
                            policy.getDataCollectionDeviceSecuritySensorPollStart(),
                            policy.getDataCollectionDeviceSecuritySensorPollInterval());
                } catch (Exception e) {
                    zrc.zxx("DCSM", "", e);
                }
            } else {
                getInstance().unregisterSensor(SensorType.DYNAMICS_INTEGRITY_SENSOR);
            }

            // Both checks read the same static flag. connected turns true only in the later
            // onServiceConnected callback, so a second call before that callback also starts a
            // bind.
            if (!isConnected() && !DataCollectionManager.getInstance().connected) {
                zrc.zxx(new Throwable(), "DCSM", "");
                new ServiceBindTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Return an active sensor
     *
     * @param sensorId id of the sensor type
     */
    static Sensor2 getActiveSensor(int sensorId) {
        // Returns null when that type is not currently scheduled.
        return activeSensors.get(sensorId);
    }

    /**
     * This an APK/Android singleton, use getInstance() to initialize!
     */
    public static DataCollectionManager getInstance() {
        if (instance == null) {
            instance = new DataCollectionManager();
        }
        return instance;
    }


    /**
     * Stop data collection. Drop service connection.
     */
    public void stop(Context context) {
        // Does nothing unless connected. If unbindService throws, connected is still cleared and
        // the sensors are still stopped.
        if (connected) {
            zrc.zxx(new Throwable(), "DCSM", "");
            // Stop background service
            try {
                // This must be the same connection object that bindService passed to Context.bindService.
                context.getApplicationContext().unbindService(serviceConnection);
                MTDBackgroundService.stopIfNeeded(context);
                connected = false;
            } catch (Exception e) {
                // ignore
                connected = false;
            }
            // Stop individual sensors
            for (Map.Entry<Integer, Sensor2> entry : activeSensors.entrySet()) {
                try {
                    Sensor2 sensor = entry.getValue();
                    zrc.zxx(new Throwable(), "DCSM",
                            " " + SensorType.fromId(sensor.getSensorType()));
                    // Stopped sensors stay in activeSensors, so a later binding reuses them.
                    sensor.stop(context);
                } catch (Exception e) {
                    zrc.zxx("DCSM", "", e);
                }
            }
        }
    }

    /**
     * Generate service connection with callback behavior on init/failure
     */
    void createServiceConnection(final Context context) {

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
                zrc.zxx(new Throwable(), "DCSM", "");
                MTDBackgroundService.LocalBinder binder = (MTDBackgroundService.LocalBinder) serviceBinder;
                service = binder.getService();
                // isConnected stays false until this callback runs, not when bindService returns.
                connected = true;
                // The initial task (flag true) gets a shallow copy of activeSensors. Later
                // register or unregister calls then cannot change the map it iterates, though the
                // sensor objects are shared.
                zrc.zxx(new Throwable(), "DCSM", "");

                // Populate a few initial values
                new CollectionTask(context,
                        (HashMap<Integer, Sensor2>) activeSensors.clone(),
                        true,
                        service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // connected is not cleared here. Only stop resets it.
                service = null;
                zrc.zxx(new Throwable(), "DCSM", "");
            }
        };
    }

    /**
     * Actually perform a data collection event, any active sensors will do their work on a
     * separate thread and then report (or queue if offline errors) the result.
     */
    public void triggerCollection(Context context) {
        // Does nothing until onServiceConnected has run. The task gets a shallow copy of the
        // active map, as in the initial run.
        if (connected) {
            zrc.zxx(new Throwable(), "DCSM", "");
            new CollectionTask(context,
                    (HashMap<Integer, Sensor2>) activeSensors.clone(),
                    false,
                    service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Bind to the background service
     */
    void bindService(Context context) {
        // createServiceConnection must run first, since serviceConnection is passed here.
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.getApplicationContext().bindService(MTDBackgroundService.createIntent(context),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sensors register themselves with controller so that others can call them as needed in
     * different contexts.
     */
    public void registerSensor(Sensor2 sensor) {
        zrc.zxx(new Throwable(), "DCSM",
                " " + SensorType.fromId(sensor.getSensorType()));
        // A second sensor of the same type replaces the first pending entry.
        pendingSensors.put(sensor.getSensorType(), sensor);
    }

    /**
     * Remove a sensor from the set of active sensors.
     */
    public void unregisterSensor(SensorType sensorType) {
        // Looks up by the type's id and removes by the sensor's own type. These agree because
        // scheduleSensor stored the sensor under getSensorType.
        Sensor2 sensor = activeSensors.get(sensorType.getId());
        if (sensor != null) {
            activeSensors.remove(sensor.getSensorType());
            zrc.zxx(new Throwable(), "DCSM", " " + sensorType.name());
        }
    }

    /**
     * Schedule a sensor to run at some predefined time and interval. This will update a few
     * server based configuration settings from policy.
     */
    public void scheduleSensor(SensorType sensorType, float start, float interval) {

        // Does nothing for a type that was never registered. Scheduling an active type again
        // overwrites its entry with the new threshold and rate.
        Sensor2 sensor = pendingSensors.get(sensorType.getId());
        if (sensor != null) {
            sensor.setReportThreshold(start);
            sensor.setSampleRate(interval);
            activeSensors.put(sensor.getSensorType(), sensor);
            zrc.zxx(new Throwable(), "DCSM", " " + sensorType.name());
        }
    }
}
