// Stands in for the container SDK's internal geo-blocking controller.
package com.solmetro.gd.location;

public class GeoBlockController {
    private static final GeoBlockController instance = new GeoBlockController();
    private boolean blocked;

    public static GeoBlockController getInstance() {
        return instance;
    }

    public synchronized void enforceUnblock() {
        blocked = false;
    }
}
