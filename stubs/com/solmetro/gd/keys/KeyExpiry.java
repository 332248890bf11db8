// Stands in for the container SDK's internal key expiry check.
package com.solmetro.gd.keys;

public class KeyExpiry {

    /** The expiry is a time in milliseconds. */
    public static boolean isExpired(long expiryTime) {
        return System.currentTimeMillis() >= expiryTime;
    }
}
