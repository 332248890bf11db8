/*
 * Security levels from least to most severe, each with a text label used for parsing and display.
 */
package com.solmetro.launcher.bis.model;

import com.solmetro.launcher.util.Logger;

public enum SecurityStatus {
    /**
     * Declaration order sets the ordinals that SecurityReport sorts by, so reordering these
     * constants changes report order.
     */
    UNKNOWN("UNKNOWN"),
    NONE("NONE"),
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH"),
    CRITICAL("CRITICAL");
    private String label;

    SecurityStatus(String label) {
        this.label = label;
    }

    public static SecurityStatus fromValue(String value) {
        for (SecurityStatus s : values()) {
            // The match is case-insensitive. A null or unmatched value falls through to UNKNOWN
            // with a warning.
            if (s.label.equalsIgnoreCase(value)) {
                return s;
            }
        }
        Logger.warn("LAUNCHER_LIB LBIS", "Bad security value received. Using UNKNOWN.");
        return UNKNOWN;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
