// Stands in for the container SDK's service detail.
package com.solmetro.gd;

public class GDServiceDetail {
    private final String identifier;
    private final String version;
    private final GDServiceType serviceType;

    public GDServiceDetail(String identifier, String version, GDServiceType serviceType) {
        this.identifier = identifier;
        this.version = version;
        this.serviceType = serviceType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getVersion() {
        return version;
    }

    public GDServiceType getServiceType() {
        return serviceType;
    }
}
