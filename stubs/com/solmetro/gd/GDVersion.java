// Stands in for the container SDK's entitlement version value.
package com.solmetro.gd;

public class GDVersion {
    private final String version;

    public GDVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
