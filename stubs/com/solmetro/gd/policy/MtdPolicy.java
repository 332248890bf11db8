// Stand-in for the container SDK internal class com.solmetro.gd.policy.MtdPolicy (not served by any registry).
package com.solmetro.gd.policy;

public class MtdPolicy {
    public boolean isDataCollectionEnabled() { return false; }
    public boolean isApkScanningEnabled() { return false; }
}
