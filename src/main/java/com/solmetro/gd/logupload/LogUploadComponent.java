/*
 * Declares an empty marker type that LogUploadMonitor implements.
 */
package com.solmetro.gd.logupload;

public interface LogUploadComponent {

}
