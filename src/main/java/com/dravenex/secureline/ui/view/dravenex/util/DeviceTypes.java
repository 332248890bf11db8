package com.dravenex.secureline.ui.view.dravenex.util;

/**
 * The app type this client reports to the server at device registration and in problem reports.
 */
public final class DeviceTypes {

    /** This build runs inside the secure container. The server's list of type ids is not in the tree; 1 is assumed. */
    private static final int CONTAINER_APP_TYPE = 1;

    private DeviceTypes() {
    }

    public static int getBlackBerryTypeId() {
        return CONTAINER_APP_TYPE;
    }
}
