/*
 * Holds a mutable snapshot of connectivity, filled in by LogUploadMonitor.
 */
package com.solmetro.gd.logupload;

public class NetworkState {

    public boolean connected;
    public boolean available;
    public int type;
    public String typeName;
}
