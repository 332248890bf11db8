// Stands in for the container SDK's internal state checks of the container library.
package com.solmetro.gd.checks;

public class StateChecks {

    public static void failNotInitialized() {
        throw new IllegalStateException("container services not initialized");
    }
}
