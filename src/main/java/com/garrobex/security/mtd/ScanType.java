/*
 * Scan types, each with an integer code, plus lookup back from a code.
 */
package com.garrobex.security.mtd;

import java.util.HashMap;
import java.util.Map;

public enum ScanType {
    INVALID     (-1),
    APK_SCAN    (0),
    URL_SCAN    (1),
    IOS_SIDELOAD(2);

    private final int code;

    /**
     * Filled once in the static block after all constants exist. fromCode returns null for
     * unmapped codes such as 3, while -1 gives INVALID.
     */
    private static final Map<Integer, ScanType> BY_CODE = new HashMap<>();

    static {
        for (ScanType type : ScanType.values()) {
            ScanType.BY_CODE.put(type.code, type);
        }
    }

    ScanType(int code) {  this.code = code; }
    public int getCode() { return code; }

    public static ScanType fromCode(int code) {
        return ScanType.BY_CODE.get(code);
    }
}
