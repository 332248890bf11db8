// Stands in for the container SDK's internal log upload manager (no upload runs here).
package com.solmetro.gd.log;

public class GDLogManager {
    private static final GDLogManager instance = new GDLogManager();

    public static GDLogManager getInstance() {
        return instance;
    }

    public GDLogUploadState getUploadState() {
        return GDLogUploadState.IDLE;
    }
}
