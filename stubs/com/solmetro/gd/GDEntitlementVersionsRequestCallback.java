// Stands in for the container SDK's entitlement callback interface.
package com.solmetro.gd;

import java.util.List;

public interface GDEntitlementVersionsRequestCallback {
    void onReceivedEntitlementVersions(int handle, int status, List<GDVersion> versions);
}
