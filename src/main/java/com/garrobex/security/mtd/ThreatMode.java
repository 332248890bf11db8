/*
 * Threat modes, each with an integer code, plus reverse lookup by code.
 */
package com.garrobex.security.mtd;

import java.util.HashMap;
import java.util.Map;

public enum ThreatMode {
    UNKNOWN             (-1),
    LITE                (0),
    FULL                (1),
    DORMANT             (2),
    INITIAL_SCAN_ONLY   (4);

    private final int code;

    private static final Map<Integer, ThreatMode> BY_CODE = new HashMap<>();

    static {
        for (ThreatMode type : ThreatMode.values()) {
            ThreatMode.BY_CODE.put(type.code, type);
        }
    }

    ThreatMode(int code) {
        this.code = code;
    }

    /**
     * Code 3 is not assigned, so fromCode(3) returns null, as does any code outside -1, 0, 1, 2
     * and 4. -1 maps to UNKNOWN, not to null.
     */
    public static ThreatMode fromCode(int code) {
        return ThreatMode.BY_CODE.get(code);
    }
}
