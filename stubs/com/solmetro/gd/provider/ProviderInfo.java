// Stands in for the container SDK's internal description of another container app's device-ID service.
package com.solmetro.gd.provider;

public class ProviderInfo {
    private final String packageName;
    private final String serviceName;

    public ProviderInfo(String packageName, String serviceName) {
        this.packageName = packageName;
        this.serviceName = serviceName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
