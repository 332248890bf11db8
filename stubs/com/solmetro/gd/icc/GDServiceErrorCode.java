// Stands in for the container SDK's ICC error code enum.
package com.solmetro.gd.icc;

public enum GDServiceErrorCode {
    GDServicesErrorServiceNotFound,
    GDServicesErrorServiceVersionNotFound,
    GDServicesErrorMethodNotFound,
    GDServicesErrorInvalidParams,
    GDServicesErrorCustom;

    public int getValue() {
        return ordinal();
    }
}
