// Stands in for the container SDK's internal state of the log upload.
package com.solmetro.gd.log;

public enum GDLogUploadState {
    IDLE,
    UPLOADING,
    COMPLETED,
    FAILED
}
