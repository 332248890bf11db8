/*
 * Receives upload-state changes and connectivity snapshots pushed by LogUploadMonitor.
 */
package com.solmetro.gd.logupload;

import com.solmetro.gd.log.GDLogUploadState;

public interface LogUploadListener {

    void onUploadStateChanged(GDLogUploadState state);
    void onConnectivityChanged(NetworkState networkState);
}
