// Stands in for the container SDK's internal id of an analytics data point.
package com.solmetro.gd.network;

import java.util.UUID;

public class DatapointId {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
