/*
 * Builds JSON event records and wraps each in a zrc tagged "historical": app events (LAUNCH,
 * ACTIVE, USAGE and any other name), crashes, and feature or custom events. For app and crash
 * records, a per-event key list decides which fields are filled, with values from valueFor and
 * telemetry from the ssc.ihm() session. The static pendingTimestamp links two calls: building an
 * ACTIVE record saves its ts, and the next USAGE record takes it as start and clears it. The order
 * in which records are built therefore changes their content.
 */
package com.garrobex.analytics.analyticsengine;

import com.solmetro.gd.kjfvs.zrc;
import com.solmetro.gd.rdp.ssc;

import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventJsonBuilder {
    private static final Class logTag = EventJsonBuilder.class;
    /**
     * Shared across all calls; holds the last ACTIVE ts until a USAGE record or
     * clearPendingTimestamp takes it.
     */
    private static String pendingTimestamp;

    private static final String[] launchKeys = {"ts", "state", "telemetry"};
    private static final String[] activeKeys = {"ts", "state", "telemetry"};
    private static final String[] usageKeys = {"end", "start", "state", "telemetry"};
    private static final String[] crashKeys = {"ts"};
    /**
     * Used for any event name keysFor does not recognise.
     */
    private static final String[] defaultKeys = {"ts", "logEvent", "state", "telemetry"};

    public static zrc buildEventRecord(String event) {
        com.solmetro.gd.sypbd.zrc.dmjhw(logTag, "Get Event JSON Record.");

        JSONObject eventRecord = new JSONObject();
        try {
            String[] keys = keysFor(event);

            // A USAGE record is labelled rather than named; every other event gets a name, and all
            // use scope APP.
            if ("USAGE".equals(event)) {
                eventRecord.put("label", event);
                eventRecord.put("scope", "APP");
            } else {
                eventRecord.put("name", event);
                eventRecord.put("scope", "APP");
            }

            for (String key : keys) {
                if ("telemetry".equals(key)) {
                    // With org.json, putting a null value removes the key, so a record has no
                    // telemetry when buildTelemetry finds none.
                    eventRecord.put(key, buildTelemetry());
                    continue;
                }

                // Keys with no case in valueFor come back null and are left out of the record.
                String value = valueFor(key);
                if (value != null) {
                    // Example: an ACTIVE record built at 1000 saves "1000"; a USAGE record at 5000
                    // then gets end "5000" and start "1000", and a second USAGE record has no
                    // start.
                    if ("ts".equals(key) && "ACTIVE".equals(event)) {
                        pendingTimestamp = value;
                    }
                    eventRecord.put(key, value);
                }
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // On a JSONException, the fields put so far are still returned.
        return new zrc("historical", eventRecord);
    }

    public static zrc buildCrashRecord(String timestamp) {
        com.solmetro.gd.sypbd.zrc.dmjhw(logTag, "Get Crash Event Json Record.");

        String[] crashSchema = keysFor("CRASH");
        JSONObject crashRecord = new JSONObject();
        try {
            crashRecord.put("name", "CRASH");
            crashRecord.put("scope", "APP");

            for (String key : crashSchema) {
                String value = valueFor(key);
                if (value == null) continue;
                // The current-time value only confirms that the key is supported; the caller's
                // timestamp is what gets stored.
                if ("ts".equals(key)) crashRecord.put(key, timestamp);
                else crashRecord.put(key, value);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return new zrc("historical", crashRecord);
    }

    public static void clearPendingTimestamp() {
        pendingTimestamp = null;
    }

    private static JSONObject buildTelemetry() {
        ssc deviceSession = ssc.ihm();

        try {
            // A missing session raises NullPointerException, which the JSONException handler does
            // not catch, so it reaches the caller.
            if (deviceSession == null) throw null;
            JSONObject telemetry = new JSONObject();

            if (deviceSession.qvw()) {
                String routerIp = ssc.ihm().lqb();
                if (routerIp != null && true != routerIp.isEmpty())
                    telemetry.put("router_ip", routerIp);
            }

            if (deviceSession.omili()) {
                String wanIp = ssc.ihm().muf();
                if (wanIp != null && true != wanIp.isEmpty())
                    telemetry.put("wan_ip", wanIp);
            }

            // An empty object becomes null so that callers leave telemetry out.
            return telemetry.length() != 0 ? telemetry : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String[] keysFor(String event) {
        // Matching ignores case, and a copy is returned so the shared key arrays stay unchanged.
        if (event == null) return null;
        if (event.equalsIgnoreCase("LAUNCH"))
            return Arrays.copyOf(launchKeys, launchKeys.length);
        if (event.equalsIgnoreCase("ACTIVE"))
            return Arrays.copyOf(activeKeys, activeKeys.length);
        if (event.equalsIgnoreCase("USAGE"))
            return Arrays.copyOf(usageKeys, usageKeys.length);
        if (event.equalsIgnoreCase("CRASH"))
            return Arrays.copyOf(crashKeys, crashKeys.length);
        return Arrays.copyOf(defaultKeys, defaultKeys.length);
    }

    public static zrc buildFeatureRecord(String appevent, String name,
                                         String scope, Long ts, Long beginTs) {
        com.solmetro.gd.sypbd.zrc.dmjhw(logTag, "Get Feature Event Json Record.");

        JSONObject featureRecord = new JSONObject();
        try {
            String lockState = lockState();

            // appevent and ts must be non-null, since a switch on a null string and unboxing a
            // null Long both throw NullPointerException. Any other code leaves only telemetry in
            // the record.
            switch (appevent) {
                case "FA":
                    featureRecord.put("name", name);
                    featureRecord.put("scope", "FEATURE");
                    featureRecord.put("state", lockState);
                    featureRecord.put("ts", Long.toString(ts));
                    break;

                case "FI":
                    featureRecord.put("label", name);
                    featureRecord.put("scope", "FEATURE");
                    featureRecord.put("state", lockState);

                    // start appears only when a begin time is given; in FI, end is the ts
                    // argument.
                    if (beginTs != null) featureRecord.put("start",
                            Long.toString(beginTs));

                    featureRecord.put("end", Long.toString(ts));
                    break;

                case "AE":
                    featureRecord.put("name", scope);
                    featureRecord.put("val", name);
                    featureRecord.put("scope",
                            "CUSTOM");
                    featureRecord.put("state", lockState);
                    featureRecord.put("ts", Long.toString(ts));
                    break;
            }

            JSONObject telemetry = buildTelemetry();

            if (telemetry != null) featureRecord.put("telemetry", telemetry);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return new zrc("historical", featureRecord);
    }

    private static String lockState() {
        // Authorization wins over blocking: a caller that is both authorized and blocked gets
        // UNLOCKED, and one that is neither gets LOCKED.
        return ((AnalyticsEngine) InstanceHolder.getInstance()).isAuthorized()
                ? "UNLOCKED"
                : ((AnalyticsEngine) InstanceHolder.getInstance()).isBlocked()
                ? "BLOCKED"
                : "LOCKED";
    }

    private static String valueFor(String key) {
        String value = null;

        switch (key) {
            case "ts":
            case "end":
                // Both are the current time in milliseconds, as a decimal string.
                value = Long.toString(System.currentTimeMillis());
                break;
            case "start":
                // Usage starts at the timestamp of the last ACTIVE event, which is consumed here.
                value = pendingTimestamp;
                pendingTimestamp = null;
                break;
            case "state":
                value = lockState();
                break;
            case "tz":
                value = TimeZone.getDefault().getID();
                break;
        }
        return value;
    }
}
