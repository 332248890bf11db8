/*
 * Keeps the latest battery level, state and drain on a lazily created singleton and publishes them
 * when they change enough. start registers a BroadcastReceiver for battery-changed and power
 * connect/disconnect broadcasts, and stop unregisters it. The receiver writes the new values into
 * the outer instance. When a change passes its test, it calls report, which passes level, state
 * and drain to sscService.zxx under three keys. It then copies the values into the last* fields,
 * so the next comparison and drain calculation start from this publish.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.solmetro.gd.spwnx.zrc;

/**
 * Reports battery level, state and drain when they change.
 */
class BatterySensor extends SensorBase {

    private static BatterySensor instance;
    private BatteryReceiver receiver;
    /**
     * Fraction of a full charge, computed as EXTRA_LEVEL divided by EXTRA_SCALE; for example 73 /
     * 100 gives 0.73.
     */
    private float batteryLevel;
    private String batteryState;
    private float batteryDrain;
    /**
     * The last* fields hold the values as they were at the last publish; a lastLevel of -1 means
     * nothing has been published since start.
     */
    private String lastState;
    private float lastLevel;
    private float lastDrain;

    private BatterySensor() {
        this.sensorId = SensorType.BATTERY_SENSOR.getId();
        this.receiver = new BatteryReceiver();
    }

    static BatterySensor getInstance() {
        if (BatterySensor.instance == null) {
            BatterySensor.instance = new BatterySensor();
        }
        return BatterySensor.instance;
    }

    @Override
    public void start(Context context) throws Exception {
        super.start(context);
        zrc.zxx(new Throwable(), "DCBS", "");
        // start resets the snapshot so that the first battery-changed broadcast always passes the
        // lastLevel == -1 test and publishes.
        this.batteryLevel = 0;
        this.batteryDrain = 0;
        this.batteryState = "unknown";
        this.lastLevel = -1;
        this.lastState = "unknown";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // status right after registration.
        context.registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public void report() {
        zrc.zxx(new Throwable(), "DCBS","");
        // Publishes when the level moved more than 0.005 from the last published level, or when
        // the state differs and lastCollectTime is not equal to lastPublishTime. For example,
        // going from 0.50 to 0.49 differs by 0.01 and publishes.
        if (Math.abs(this.batteryLevel - this.lastLevel) > 0.005 ||
                !((this.batteryState != null && this.batteryState.equals(this.lastState)) ||
                        this.lastCollectTime == this.lastPublishTime)) {
            this.sscService.zxx(this.lastCollectTime, "batteryLevel", this.batteryLevel);
            this.sscService.zxx(this.lastCollectTime, "batteryState", this.batteryState);
            this.sscService.zxx(this.lastCollectTime, "batteryDrain", this.batteryDrain);
        }
    }

    @Override
    public void stop(Context context) {
        zrc.zxx(new Throwable(), "DCBS", "");
        // The receiver is registered only in start; unregisterReceiver throws for a receiver that
        // is not registered.
        if (super.running) {
            context.unregisterReceiver(this.receiver);
        }
        super.stop(context);
    }

    class BatteryReceiver extends android.content.BroadcastReceiver {

        private final String tag;

        public BatteryReceiver() {
            this.tag = BatteryReceiver.class.getSimpleName();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            zrc.zxx(new Throwable(), this.tag, " " + intent.getAction());

            long collectTime = System.currentTimeMillis();
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // With scale 100 and level 73 this gives 0.73.
                float level = ((float) rawLevel) / ((float) scale);

                int rawState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 6);
                // Any status other than the three matched below leaves the state "unknown".
                String state = "unknown";
                switch (rawState) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        state = "charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        state = "discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        state = "not charging";
                        break;
                }
                // A reading of 100 / 100 = 1.0 is reported as "full", whatever the status extra
                // says.
                if (level > 0.9999) {
                    state = "full";
                }
                zrc.zxx(new Throwable(), tag, "");
                BatterySensor batterySensor = BatterySensor.this;
                batterySensor.lastCollectTime = collectTime;
                batterySensor.batteryLevel = level;
                batterySensor.batteryState = state;
                // Drain stays 0 when lastPublishTime is -1 or is not earlier than this collection.
                batterySensor.batteryDrain = 0;
                // Drain is the level change per hour since the last publish.
                if (batterySensor.lastPublishTime != -1 &&
                        batterySensor.lastCollectTime > batterySensor.lastPublishTime) {
                    // Drain is the level lost per hour since the last publish. For example,
                    // lastLevel 0.80, level 0.75 and 1,800,000 ms elapsed give -(-0.05 × 3,600,000
                    // / 1,800,000) = 0.10; the value is positive while the battery discharges.
                    double millisecondsPerHour = 3600000.0;
                    double batteryDelta = (batterySensor.batteryLevel - batterySensor.lastLevel);
                    long timeDelta = batterySensor.lastCollectTime - batterySensor.lastPublishTime;
                    batterySensor.batteryDrain = (float) -((batteryDelta * millisecondsPerHour) / timeDelta);
                }
                // Publishes on the first reading since start, on a state change, or on a level
                // move above 0.005 from a positive lastLevel.
                if (batterySensor.lastLevel == -1 ||
                        (batterySensor.lastState != null &&
                                !batterySensor.batteryState.equals(batterySensor.lastState)) ||
                        (batterySensor.lastLevel > 0 &&
                                Math.abs(level - batterySensor.lastLevel) > 0.005)) {
                    // report must run before the snapshot is updated: report compares against the
                    // last* fields, and once they equal the current values its test fails and
                    // nothing is sent.
                    BatterySensor.this.report();
                    batterySensor.lastLevel = batterySensor.batteryLevel;
                    batterySensor.lastDrain = batterySensor.batteryDrain;
                    batterySensor.lastState = batterySensor.batteryState;
                    batterySensor.lastPublishTime = batterySensor.lastCollectTime;
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ||
                    Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                // Passing a null receiver returns the current sticky battery intent without
                // registering anything.
                Intent batteryStatusIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                float batteryLevel = ((float) level) / ((float) scale);
                boolean pluggedIn = false;
                int plugged = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only AC, USB and wireless count as plugged in; any other value, including -1 for
                // a missing extra, gives "unplugged".
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                        plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    pluggedIn = true;
                }
                // Here the state becomes "plugged" or "unplugged". It therefore differs from the
                // charging states, so the next battery-changed broadcast sees a state change and
                // publishes again.
                String state = "unplugged";
                if (pluggedIn) {
                    state = "plugged";
                }
                zrc.zxx(new Throwable(), tag, "");
                BatterySensor batterySensor = BatterySensor.this;
                batterySensor.lastCollectTime = collectTime;
                batterySensor.batteryLevel = batteryLevel;
                batterySensor.batteryState = state;
                // Unlike the battery-changed branch, this test has no lastLevel == -1 case and
                // drain is not recomputed, so batteryDrain keeps the value from the last
                // battery-changed broadcast.
                if ((batterySensor.lastState != null
                        && !batterySensor.batteryState.equals(batterySensor.lastState))
                        || (batterySensor.lastLevel > 0
                        && Math.abs(batteryLevel - batterySensor.lastLevel) > 0.005)) {
                    BatterySensor.this.report();
                    batterySensor.lastLevel = batterySensor.batteryLevel;
                    batterySensor.lastState = batterySensor.batteryState;
                    batterySensor.lastPublishTime = batterySensor.lastCollectTime;
                }
            }
        }
    }
}
