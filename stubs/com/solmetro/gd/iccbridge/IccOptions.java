// Stands in for the container SDK's internal ICC send options.
package com.solmetro.gd.iccbridge;

public class IccOptions {
    public enum ForegroundMode {
        PREFER_ME_IN_FOREGROUND,
        PREFER_PEER_IN_FOREGROUND;

        public static ForegroundMode fromOrdinal(int ordinal) {
            return values()[ordinal];
        }
    }
}
