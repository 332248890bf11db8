package com.garrobex.security.mtd.datacollection;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple enum for sensor types
 */

public enum SensorType {

    /**
     * Each id must stay unique. The static map below keeps only the last constant for a repeated
     * id, and both manager maps key sensors by this value.
     */
    ANALYTICS_IDENTITY(1),
    BATTERY_SENSOR(2),
    APPLICATIONS_SENSOR(3),
    MALICIOUS_APPLICATIONS_SENSOR(4),
    DOCUMENTS_SENSOR(5),
    FILES_SENSOR(6),
    SYSTEM_PROPERTIES_SENSOR(7),
    LOGS_SENSOR(8),
    PROC_DATA_SENSOR(9),
    LIBRARIES_SENSOR(10),
    THREADS_SENSOR(11),
    NETWORKING_SENSOR(12),
    TRUSTED_SIGNING_IDENTITIES_SENSOR(13),
    DEVICE_ATTESTATION_SENSOR(14),
    SE_LINUX_STATUS_SENSOR(15),
    USB_STORAGE_SENSOR(16),
    GOOGLE_PLAY_SERVICES_VALIDITY_SENSOR(17),
    DEVICE_ADMIN_VALIDITY_SENSOR(18),
    STRONG_BOX_AVAILABILITY_SENSOR(19),
    DYNAMICS_INTEGRITY_SENSOR(20),
    KEY_CHAIN_STORE_SENSOR(21),
    BIDE_STATUS_SENSOR(22),
    BOOT_UPTIME_SENSOR(23),
    RUNTIME_INTEGRITY_SENSOR(24);

    // static collection of sensor types keyed by their id
    private static Map sensorsById = new HashMap();

    static {
        // The enum constants are built before this block runs, so values() already holds every
        // type, in declaration order.
        SensorType[] types = values();
        for (SensorType type : types)
            sensorsById.put(type.id, type);
    }

    final private int id;

    // constructor
    SensorType(int theId) {
        id = theId;
    }

    // get type based on id
    static SensorType fromId(int id) {
        // Returns null for an id with no constant, e.g. 0 or 25. The int is autoboxed to match the
        // Integer keys stored above.
        return (SensorType) sensorsById.get(id);
    }

    // Get the id associated with a specified sensor type
    int getId() {
        return id;
    }
}
