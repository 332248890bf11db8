// Stand-in for the container SDK internal class com.solmetro.gd.nkj.yvj (not served by any registry).
package com.solmetro.gd.nkj;

public class yvj {
    public boolean isApkSideloadEnabled() { return false; }
    public boolean isApkScanningEnabled() { return false; }
    public boolean isDataCollectionEnabled() { return false; }
    public boolean isDataCollectionAnalyticsIdentitySensorEnabled() { return false; }
    public boolean isDataCollectionAppsSensorEnabled() { return false; }
    public boolean isDataCollectionBatterySensorEnabled() { return false; }
    public boolean isDataCollectionThreadsSensorEnabled() { return false; }
    public boolean isDataCollectionFilesSensorEnabled() { return false; }
    public boolean isDataCollectionPropertiesSensorEnabled() { return false; }
    public boolean isDataCollectionLibrariesSensorEnabled() { return false; }
    public boolean isDataCollectionDeviceSecuritySensorEnabled() { return false; }
    public float getDataCollectionAnalyticsIdentitySensorPollStart() { return 0; }
    public float getDataCollectionAnalyticsIdentitySensorPollInterval() { return 0; }
    public float getDataCollectionAppsSensorPollStart() { return 0; }
    public float getDataCollectionAppsSensorPollInterval() { return 0; }
    public float getDataCollectionBatterySensorPollStart() { return 0; }
    public float getDataCollectionBatterySensorPollInterval() { return 0; }
    public float getDataCollectionThreadsSensorPollStart() { return 0; }
    public float getDataCollectionThreadsSensorPollInterval() { return 0; }
    public float getDataCollectionFilesSensorPollStart() { return 0; }
    public float getDataCollectionFilesSensorPollInterval() { return 0; }
    public float getDataCollectionPropertiesSensorPollStart() { return 0; }
    public float getDataCollectionPropertiesSensorPollInterval() { return 0; }
    public float getDataCollectionDeviceSecuritySensorPollStart() { return 0; }
    public float getDataCollectionDeviceSecuritySensorPollInterval() { return 0; }
}
